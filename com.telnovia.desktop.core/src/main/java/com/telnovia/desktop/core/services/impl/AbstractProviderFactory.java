package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a provider only when asked for its own interface type; any other interface returns null
 * so other factories can answer.
 */
public abstract class AbstractProviderFactory<I, T extends ProviderBase> implements ProviderFactory {
    private static final CSLogger logger = Logger.getLogger(AbstractProviderFactory.class.getName());

    @Override
    @Nullable
    public <R> R create(@NotNull Class<R> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == getInterfaceType()) {
            return providerInterface.cast(tryCreate(serviceProvider));
        }

        return null;
    }

    /**
     * Returns null rather than throwing, so a provider whose optional dependencies are absent is
     * reported as missing. Errors other than NoClassDefFoundError still propagate.
     */
    public T tryCreate(ServiceProvider serviceProvider) {
        try {
            return createProvider(serviceProvider);
        } catch (NoClassDefFoundError | Exception e) {
            /*
             * When an optional dependency is missing, the provider is unusable.  We have
             * to report that there is no provider or else the provider that throws an ncdfe
             * may be considered good even when it isn't.
             *
             * This doesn't exactly eat exceptions (we log the exception), but what it does do is indicate to the caller
             * that the provider doesn't exist instead of having the exception percolate up the stack.
             */
            logger.warn(e);
            return null;
        }
    }

    /**
     * Creates an instance of the provider.  This may throw a NoClassDefFoundError or other exceptions if the
     * provider is not usable in this environment.  These exceptions are to be thrown so tryCreate can catch
     * them and report that there is no provider.
     */
    protected abstract T createProvider(ServiceProvider serviceProvider);

    protected abstract Class<I> getInterfaceType();
}
