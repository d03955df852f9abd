/*
 * Plugs the Eclipse Maven provider into the core provider factory, building it from a
 * ServiceProvider and registering it under the BuildToolProvider interface type.
 */
package com.telnovia.desktop.eclipse.buildtool;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.providers.BuildToolProvider;

public class MavenBuildToolProviderFactory extends AbstractProviderFactory<BuildToolProvider, MavenBuildToolProvider> {

    @Override
    protected MavenBuildToolProvider createProvider(ServiceProvider serviceProvider) {
        return new MavenBuildToolProvider(serviceProvider);
    }

    @Override
    protected Class<BuildToolProvider> getInterfaceType() {
        // Shares the interface key with the Gradle factory, so both providers answer to the same
        // type.
        return BuildToolProvider.class;
    }
}
