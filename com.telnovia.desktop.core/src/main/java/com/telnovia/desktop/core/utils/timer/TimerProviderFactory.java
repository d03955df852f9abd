/*
 * Supplies a new TimerProviderImpl only when the requested interface is exactly
 * TimerProvider.class, compared by identity; any other interface, including sub- or
 * super-interfaces, yields null.
 */
package com.telnovia.desktop.core.utils.timer;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimerProviderFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        return providerInterface == TimerProvider.class
                ? providerInterface.cast(new TimerProviderImpl())
                : null;
    }
}
