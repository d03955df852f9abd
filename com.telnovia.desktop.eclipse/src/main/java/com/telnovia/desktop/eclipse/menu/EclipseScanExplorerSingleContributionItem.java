/*
 * Explorer variant for single selections. It shares the explorer command id with the project
 * variant but offers only the single-file scan items.
 */
package com.telnovia.desktop.eclipse.menu;

public class EclipseScanExplorerSingleContributionItem extends AbstractEclipseScanContributionItem {
    @Override
    protected String getScanCommandId() {
        return "com.telnovia.desktop.eclipse.command.EclipseTriggerManualScanExplorer";
    }

    @Override
    protected SelectionType getScanSelectionType() {
        return SelectionType.SINGLE_SELECTION;
    }
}
