/*
 * Carries a single Authentication value to listeners in a public final field that is set once by
 * the constructor.
 */
package com.telnovia.desktop.core.services.events.types.authentication;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.services.events.PluginEvent;

public class AuthenticationStateEvent implements PluginEvent {

    public final Authentication authentication;

    public AuthenticationStateEvent(Authentication authentication) {
        this.authentication = authentication;
    }
}
