/*
 * Holds the ServiceProvider that provider implementations use to look up other services, and
 * exposes it through a getter that subclasses cannot override.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

public class ProviderBase {
    private final ServiceProvider serviceProvider;

    public ProviderBase(@NotNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    protected final ServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
