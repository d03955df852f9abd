package com.telnovia.desktop.eclipse.ui.views;

/**
 * This enum describes the truncation style which should be applied to the table column
 */
public enum ColumnTruncationStyle {
	
	/** The column start will be truncated */
	LEFT, 
	
	/** The column end will be truncated */
	RIGHT,
	
	/** The column middle will be truncated */
	CENTER;
	
}
