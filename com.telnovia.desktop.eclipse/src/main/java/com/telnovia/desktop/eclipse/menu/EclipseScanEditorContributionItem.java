/*
 * Editor menu variant that fires the editor manual-scan command and offers only the single-file
 * scan items.
 */
package com.telnovia.desktop.eclipse.menu;

public class EclipseScanEditorContributionItem extends AbstractEclipseScanContributionItem {
    @Override
    protected String getScanCommandId() {
        return "com.telnovia.desktop.eclipse.command.EclipseTriggerManualScanEditor";
    }

    @Override
    protected SelectionType getScanSelectionType() {
        return SelectionType.SINGLE_SELECTION;
    }
}
