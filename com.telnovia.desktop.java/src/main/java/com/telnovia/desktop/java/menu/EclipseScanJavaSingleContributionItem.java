/*
 * Menu contribution that offers the Java manual-scan command for a single selected element, with
 * the same command id as the project item.
 */
package com.telnovia.desktop.java.menu;

import com.telnovia.desktop.eclipse.menu.AbstractEclipseScanContributionItem;

public class EclipseScanJavaSingleContributionItem extends AbstractEclipseScanContributionItem {

	@Override
	protected String getScanCommandId() {
		return "com.telnovia.desktop.java.command.EclipseTriggerManualScanExplorerJava";
	}

	@Override
	protected SelectionType getScanSelectionType() {
		return SelectionType.SINGLE_SELECTION;
	}
}
