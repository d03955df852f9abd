package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels for tables whose rows are String arrays, one string per column. The columns have no
 * images.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Each row must be a String array with more than columnIndex entries. Any other element
        // fails the cast or the index.
        return ((String[]) element)[columnIndex];
    }
}
