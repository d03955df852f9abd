/*
 * Serves only requests for StandardEditionLicenseService, creating a new
 * StandardEditionLicenseServiceImpl bound to the given service provider each time; any other
 * interface yields null.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;

import org.jetbrains.annotations.NotNull;

public class StandardEditionLicenseServiceFactory implements ProviderFactory {
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // The classes are compared by identity, so neither a subtype nor a supertype of the
        // service interface matches.
        if (providerInterface == StandardEditionLicenseService.class) {
            return providerInterface.cast(new StandardEditionLicenseServiceImpl(serviceProvider));
        }
        return null;
    }
}
