/*
 * Callback for scan state changes; each event it receives is marked non-null.
 */
package com.telnovia.desktop.core.scan.event;

import org.jetbrains.annotations.NotNull;

public interface ScanStateChangedListener {
    void notify(@NotNull ScanStateChangedEvent event);
}
