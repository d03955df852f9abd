/*
 * Abstract column description that adds per-element text and tooltip, an optional image and
 * foreground color, and a truncation style to the label and width kept by IssuesColumnState.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.view.IssuesColumnState;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Provides metadata for table columns
 *
 */
public abstract class ColumnInfo extends IssuesColumnState{
	private final ColumnTruncationStyle truncationStyle;

	public ColumnInfo(String label, int width) {
		super(label, width);
		// Without an explicit style, the column truncates on the right.
		this.truncationStyle = ColumnTruncationStyle.RIGHT;
	}

	public ColumnInfo(String label, int width, ColumnTruncationStyle truncationStyle) {
		super(label, width);
		this.truncationStyle = truncationStyle;
	}

	public abstract String getColumnText(Object element);

	/**
	 * A null image means no icon; subclasses override this to supply one.
	 */
	public Image getImage(Object element) {
		return null;
	};

	public abstract String getToolTipText(Object element);

	public Color getForeground(Object element) {
		return null;
	};

	/**
	 * Read by ColumnInfoViewLabelProvider to decide whether to shorten the text from the left.
	 */
	public ColumnTruncationStyle geTableTruncationStyle() {
		return truncationStyle;
	}

}
