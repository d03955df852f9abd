/*
 * Immutable column descriptor for the scans tab holding name, width and order; all three fields
 * are final and set only by a constructor.
 */
package com.telnovia.desktop.core.models.view;

/**
 * Representation of the column in the scans tab.
 */
public class ScansTabColumnState {
    private final String name;
    private final int width;
    private final int order;

    /**
     * Delegates with order 0, so every column built this way shares order 0.
     */
    public ScansTabColumnState(String name, int width) {
        this(name, width, 0);
    }

    public ScansTabColumnState(String name, int width, int order) {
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
