/*
 * Menu contribution that offers the Java manual-scan command for a project selection, with the
 * same command id as the single-selection item.
 */
package com.telnovia.desktop.java.menu;

import com.telnovia.desktop.eclipse.menu.AbstractEclipseScanContributionItem;

public class EclipseScanJavaProjectContributionItem extends AbstractEclipseScanContributionItem {

	@Override
	protected String getScanCommandId() {
		return "com.telnovia.desktop.java.command.EclipseTriggerManualScanExplorerJava";
	}

	@Override
	protected SelectionType getScanSelectionType() {
		return SelectionType.PROJECT_SELECTION;
	}
}
