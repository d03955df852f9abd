package com.telnovia.desktop.eclipse.ui.views;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;

/**
 * Styled labels of the dependency tree, taken from a DependencyTreeCellRenderer. The views call
 * update with the styled text of their choice (normal or selected) while they paint the rows
 * themselves.
 */
public class DependencyTreeCellLabelProvider extends DelegatingStyledCellLabelProvider {

    public DependencyTreeCellLabelProvider(DependencyTreeCellRenderer renderer) {
        super(renderer);
    }

    /**
     * Shows the given styled text and the element's icon in the cell.
     */
    public void update(ViewerCell cell, StyledString styledString) {
        // The text and the style ranges come from one StyledString, so the ranges' offsets match
        // this text.
        cell.setText(styledString.getString());
        cell.setStyleRanges(styledString.getStyleRanges());
        // Only the icon comes from the delegated renderer; the text is always the one passed in.
        cell.setImage(getStyledStringProvider().getImage(cell.getElement()));
    }

    /**
     * Paints the background of the whole row of the erased item: the selection colour for a
     * selected row, the tree's background otherwise. The native selection and background are then
     * not drawn over it.
     */
    public void repaintItem(Event event, Object element) {
        Tree tree = (Tree) event.widget;
        GC gc = event.gc;
        // The GC is shared with the rest of this paint event, so its background is restored after
        // the fill.
        Color previousBackground = gc.getBackground();
        boolean selected = (event.detail & SWT.SELECTED) != 0;
        gc.setBackground(selected ? event.display.getSystemColor(SWT.COLOR_LIST_SELECTION) : tree.getBackground());
        // Filling from x 0 across the client-area width covers the whole row, not just this cell.
        gc.fillRectangle(0, event.y, tree.getClientArea().width, event.height);
        gc.setBackground(previousBackground);
        event.detail &= ~(SWT.SELECTED | SWT.BACKGROUND);
    }
}
