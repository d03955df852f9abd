/*
 * Supplies the Eclipse dialog service through the shared provider-factory base. getInterfaceType
 * names DialogService as the interface served, and createProvider builds a DialogServiceImpl bound
 * to the given service provider.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class DialogProviderFactory extends AbstractProviderFactory<DialogService, DialogServiceImpl> {

    @Override
    protected DialogServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new DialogServiceImpl(serviceProvider);
    }

    @Override
    protected Class<DialogService> getInterfaceType() {
        return DialogService.class;
    }
}
