/*
 * Collapses or restores a control in a grid layout by setting its visibility and its GridData
 * exclude flag together; a null control is ignored.
 */
package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class ControlUtils {

	public static void setControlCollapsed(Control control, boolean collapsed) {
		if (control != null) {
			control.setVisible(!collapsed);
			// The layout data must be a GridData, and the parent is not laid out again here.
			GridData data = (GridData) control.getLayoutData();
			data.exclude = collapsed;
		}
	}
}
