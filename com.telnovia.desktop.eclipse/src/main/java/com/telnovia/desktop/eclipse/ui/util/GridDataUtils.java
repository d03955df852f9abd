/*
 * Shows or hides a control in a grid layout so that a hidden control also gives up its space.
 * Visibility and the GridData exclude flag are set together, and then the parent is asked to lay
 * out again. The two-argument form uses the control's own parent.
 */
package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GridDataUtils {

	public static final int TEXT_INPUT_BOX_LENGTH = 400;
	public static final int INDENT_BASE = 4;
	public static final int MAX_PROXY_WIDTH_WITH_LABELS = 230;

	public static void setVisibility(Control item, boolean visible) {
		setVisibility(item, visible, item.getParent());
	}

	public static void setVisibility(Control item, boolean visible, Composite parent) {
		item.setVisible(visible);
		excludeFromGridData(item, !visible, parent);
	}

	public static void excludeFromGridData(Control item, boolean exclude, Composite parent) {
		GridData gd = (GridData) item.getLayoutData();
		gd.exclude = exclude;
		item.setLayoutData(gd);
		parent.requestLayout();
	}
}
