/*
 * Has no fields, so a listener learns only that the event fired.
 */
package com.telnovia.desktop.core.services.events.types.license;

import com.telnovia.desktop.core.services.events.PluginEvent;

public class LicenseStateEvent implements PluginEvent {

}
