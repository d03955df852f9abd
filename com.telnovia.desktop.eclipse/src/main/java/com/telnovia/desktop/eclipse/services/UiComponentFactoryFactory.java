/*
 * Connects UiComponentFactory to its Eclipse implementation within AbstractProviderFactory:
 * getInterfaceType names the interface, and createProvider builds a new UiComponentFactoryImpl
 * from the ServiceProvider it receives on each call.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class UiComponentFactoryFactory extends AbstractProviderFactory<UiComponentFactory, UiComponentFactoryImpl> {
    @Override
    protected UiComponentFactoryImpl createProvider(ServiceProvider services) {
        return new UiComponentFactoryImpl(services);
    }

    @Override
    protected Class<UiComponentFactory> getInterfaceType() {
        return UiComponentFactory.class;
    }
}
