/*
 * Supplies the C/C++ manual-scan command id to the shared scan menu logic as the project-selection
 * variant.
 */
package com.telnovia.desktop.cpp.menu;

import com.telnovia.desktop.cpp.handlers.EclipseTriggerManualScanExplorerCppHandler;
import com.telnovia.desktop.eclipse.menu.AbstractEclipseScanContributionItem;

public class EclipseScanCppProjectContributionItem extends AbstractEclipseScanContributionItem {
    @Override
    protected String getScanCommandId() {
        return EclipseTriggerManualScanExplorerCppHandler.commandId;
    }

    @Override
    protected SelectionType getScanSelectionType() {
        // Only the selection type differs from the single-selection item; both route to the same
        // handler.
        return SelectionType.PROJECT_SELECTION;
    }
}
