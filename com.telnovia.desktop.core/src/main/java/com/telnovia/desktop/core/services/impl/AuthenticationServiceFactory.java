/*
 * Factory that pairs the AuthenticationService interface with its implementation, building each
 * instance from the given service provider.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class AuthenticationServiceFactory extends AbstractProviderFactory<AuthenticationService, AuthenticationServiceImpl> {

    @Override
    protected AuthenticationServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new AuthenticationServiceImpl(serviceProvider);
    }

    @Override
    protected Class<AuthenticationService> getInterfaceType() {
        return AuthenticationService.class;
    }
}
