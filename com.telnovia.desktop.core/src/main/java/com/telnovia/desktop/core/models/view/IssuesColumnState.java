/*
 * Immutable record of one issues-table column: its name, width and order. The two-argument
 * constructor sets the order to 0, so every column built that way shares order 0.
 */
package com.telnovia.desktop.core.models.view;

public class IssuesColumnState {
    private final String name;
    private final int width;
    private final int order;

    public IssuesColumnState(String name, int width) {
        this(name, width, 0);
    }

    public IssuesColumnState(String name, int width, int order) {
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
