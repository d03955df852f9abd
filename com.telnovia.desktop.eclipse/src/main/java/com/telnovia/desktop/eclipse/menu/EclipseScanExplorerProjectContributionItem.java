/*
 * Explorer variant for project selections that fires the explorer manual-scan command and offers
 * the whole-project full-scan items.
 */
package com.telnovia.desktop.eclipse.menu;

public class EclipseScanExplorerProjectContributionItem extends AbstractEclipseScanContributionItem {
    @Override
    protected String getScanCommandId() {
        return "com.telnovia.desktop.eclipse.command.EclipseTriggerManualScanExplorer";
    }

    @Override
    protected SelectionType getScanSelectionType() {
        return SelectionType.PROJECT_SELECTION;
    }
}
