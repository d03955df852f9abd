/*
 * Three levels of selection an issue can have: none, soft and hard.
 */
package com.telnovia.desktop.core.models.issues;

public enum SelectionType {
    NONE,
    SOFT,
    HARD
}
