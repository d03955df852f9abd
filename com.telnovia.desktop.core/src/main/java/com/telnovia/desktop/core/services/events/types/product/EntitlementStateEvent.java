/*
 * Carries one Entitlement value to listeners in a public final field assigned once by the
 * constructor.
 */
package com.telnovia.desktop.core.services.events.types.product;

import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.services.events.PluginEvent;

public class EntitlementStateEvent implements PluginEvent {

    public final Entitlement entitlement;

    public EntitlementStateEvent(Entitlement entitlement) {
        this.entitlement = entitlement;
    }
}
