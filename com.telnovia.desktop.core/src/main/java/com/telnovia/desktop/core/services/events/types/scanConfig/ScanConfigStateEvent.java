/*
 * Has no fields; only the fact that it fired reaches listeners.
 */
package com.telnovia.desktop.core.services.events.types.scanConfig;

import com.telnovia.desktop.core.services.events.PluginEvent;

public class ScanConfigStateEvent implements PluginEvent {
}
