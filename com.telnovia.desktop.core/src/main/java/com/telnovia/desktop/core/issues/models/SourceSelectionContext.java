/*
 * Three contexts in which a source is selected: scan, diff and remote.
 */
package com.telnovia.desktop.core.issues.models;

public enum SourceSelectionContext {
    SCAN,
    DIFF,
    REMOTE
}
