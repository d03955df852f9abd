/*
 * Two scan trigger modes, automatic and manual, with no attached values.
 */
package com.telnovia.desktop.core.models.scan;

public enum ScanModeV2 {
    AUTO,
    MANUAL
}
