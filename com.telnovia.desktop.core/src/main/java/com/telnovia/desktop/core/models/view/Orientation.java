/*
 * Lists the two orientations, horizontal and vertical.
 */
package com.telnovia.desktop.core.models.view;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
