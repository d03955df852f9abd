/*
 * Immutable record of a column's name, width and order, set once through a constructor and only
 * read back through getters.
 */
package com.telnovia.desktop.core.models.view;

public class ScanLogTableColumnState {

    private final String name;
    private final int    width;
    private final int    order;

    /**
     * Delegates with order 0, so columns made this way all report order 0.
     */
    public ScanLogTableColumnState(final String name, final int width) {
        this(name, width, 0);
    }

    public ScanLogTableColumnState(final String name, final int width, final int order) {
        this.name = name;
        this.width = width;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getOrder() {
        return order;
    }

}
