/*
 * Holds one table column's settings: header text, identifier, visibility, width with a fixed-width
 * flag, and sorting support. All of them are fixed once in the constructor and only read through
 * getters.
 */
package com.telnovia.desktop.core.models.view;

public class ColumnModel {

    private final String headerValue;
    private final String identifier;
    private final boolean isFixedWidth;
    private final int width;
    private final boolean hidden;
    private final boolean supportsSorting;

    /**
     * Argument order differs from field order, with hidden and fixedWidth first, so swapping the
     * two leading booleans still compiles.
     */
    public ColumnModel(boolean hidden, boolean fixedWidth, int width, String headerValue, String identifier, boolean supportsSorting) {
        this.headerValue = headerValue;
        this.identifier = identifier;
        this.isFixedWidth = fixedWidth;
        this.width = width;
        this.hidden = hidden;
        this.supportsSorting = supportsSorting;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isFixedWidth() {
        return isFixedWidth;
    }

    public int getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean supportsSorting() {
        return supportsSorting;
    }
}
