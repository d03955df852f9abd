/*
 * Draws each table cell from a ColumnInfo, which supplies the text, image, foreground and tooltip,
 * and shortens the text from the left when the column uses LEFT truncation and the text doesn't
 * fit.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.utils.PluginUtils;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The label provider for a table column described by a ColumnInfo
 * 
 */
public class ColumnInfoViewLabelProvider extends StyledCellLabelProvider {

	/**
	 * Set once by the constructor; every value shown in a cell comes from it.
	 */
	ColumnInfo column;

	public static final String SPINNER_KEY = "Spinner Key";
	public static final String EDITOR_KEY = "Editor Key";
	public static final String RETRY_CANCEL_IMAGE_KEY = "Retry Cancel Key";
	/**
	 * Subtracted on both sides of the column width; for example, a 120 px column leaves 110 px for
	 * text.
	 */
	public static final int CELL_TEXT_MARGIN = 5;

	/**
	 * Constructs a new ColumnInfoViewLabelProvider
	 * 
	 * @param column
	 *            a column definition
	 */
	public ColumnInfoViewLabelProvider(ColumnInfo column) {
		this.column = column;
	}

	/**
	 * The cell's item is cast to TableItem, so this provider works only in table viewers.
	 */
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		TableItem item = (TableItem) cell.getItem();
		Table table = item.getParent();
		
		String text = column.getColumnText(element);
		
		if(text != null) {
			// Only LEFT is handled here; RIGHT and CENTER columns get their text unchanged.
			if(getColumnTruncationStyle() == ColumnTruncationStyle.LEFT) {
				// The GC measures text in the control's font and is disposed right after the
				// measuring is done.
				GC gc = new GC(cell.getControl());
				TableColumn tableColumn = table.getColumn(cell.getColumnIndex());
				int cellWidth = tableColumn.getWidth() - (2 * CELL_TEXT_MARGIN);
				// Text of three characters or fewer is never shortened, and longer text is
				// shortened only when its measured width exceeds the space left after the margins.
				if(text.length() > 3 && gc.textExtent(text).x > cellWidth) {
					text = PluginUtils.leftDotShortenString(text, cellWidth, string -> gc.textExtent(string).x);
				}
				gc.dispose();
			}
		}

		// A null from getColumnText is passed to the cell as is.
		cell.setText(text);
		cell.setImage(column.getImage(element));
		cell.setForeground(column.getForeground(element));
	}
	
	@Override
	public String getToolTipText(Object element) {
		return this.column.getToolTipText(element);
	}
	
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change forces a cell to be relabeled.
		return false;
	}
	
	public ColumnTruncationStyle getColumnTruncationStyle() {
		return column.geTableTruncationStyle();
	}
}
