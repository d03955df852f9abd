package com.telnovia.desktop.core.models.scans;

/**
 * NONE means no selection; SOFT and HARD are the two degrees of selection kept by
 * IssueSelectionState.
 */
public enum SelectionType {
    NONE,
    SOFT,
    HARD
}
