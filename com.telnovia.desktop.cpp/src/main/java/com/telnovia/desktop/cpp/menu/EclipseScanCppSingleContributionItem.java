/*
 * Supplies the same C/C++ manual-scan command id as the project item, but for the single-selection
 * menu variant.
 */
package com.telnovia.desktop.cpp.menu;

import com.telnovia.desktop.cpp.handlers.EclipseTriggerManualScanExplorerCppHandler;
import com.telnovia.desktop.eclipse.menu.AbstractEclipseScanContributionItem;

public class EclipseScanCppSingleContributionItem extends AbstractEclipseScanContributionItem {
    @Override
    protected String getScanCommandId() {
        return EclipseTriggerManualScanExplorerCppHandler.commandId;
    }

    @Override
    protected SelectionType getScanSelectionType() {
        // Both items share one command, so the handler alone decides what a selected element maps
        // to.
        return SelectionType.SINGLE_SELECTION;
    }
}
