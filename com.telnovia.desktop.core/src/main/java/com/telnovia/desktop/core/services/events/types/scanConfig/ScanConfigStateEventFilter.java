/*
 * Offers a single flag, LIST_CHANGED, for scan configuration state events.
 */
package com.telnovia.desktop.core.services.events.types.scanConfig;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

public enum ScanConfigStateEventFilter implements PluginEventFilter {

    LIST_CHANGED
}
