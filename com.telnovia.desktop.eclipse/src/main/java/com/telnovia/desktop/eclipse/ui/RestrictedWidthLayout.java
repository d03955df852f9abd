package com.telnovia.desktop.eclipse.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the first child of a composite as a column no wider than MAX_WIDTH, centred
 * horizontally, so that wrapping content reflows instead of growing sideways. Other children are
 * not laid out.
 */
public class RestrictedWidthLayout extends Layout {
    /**
     * Upper bound in pixels on the laid-out width of the first child.
     */
    private static final int MAX_WIDTH = 600;

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Control[] children = composite.getChildren();
        if (children.length == 0) {
            return new Point(0, 0);
        }
        // A width hint smaller than MAX_WIDTH narrows the column further; SWT.DEFAULT means no
        // hint, so only the cap applies.
        int widthLimit = wHint == SWT.DEFAULT ? MAX_WIDTH : Math.min(wHint, MAX_WIDTH);
        Point size = children[0].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
        // The child is measured again at the limit only when its natural width is too wide, so
        // narrow content keeps its own width.
        if (size.x > widthLimit) {
            size = children[0].computeSize(widthLimit, SWT.DEFAULT, flushCache);
        }
        return size;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Control[] children = composite.getChildren();
        if (children.length == 0) {
            return;
        }
        Rectangle area = composite.getClientArea();
        int width = Math.min(area.width, MAX_WIDTH);
        Point size = children[0].computeSize(width, SWT.DEFAULT, flushCache);
        // Centres the column: a client area 1000 wide gives width 600 at offset 200, and an area
        // narrower than 600 gets offset 0.
        children[0].setBounds(area.x + (area.width - width) / 2, area.y, width, size.y);
    }
}
