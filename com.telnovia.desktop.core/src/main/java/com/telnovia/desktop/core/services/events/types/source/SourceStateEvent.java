/*
 * Has no fields; only the fact that it fired reaches listeners.
 */
package com.telnovia.desktop.core.services.events.types.source;

import com.telnovia.desktop.core.services.events.PluginEvent;

public class SourceStateEvent implements PluginEvent {
}
