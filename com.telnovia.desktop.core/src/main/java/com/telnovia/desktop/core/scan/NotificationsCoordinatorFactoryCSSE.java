/*
 * Resolves notification providers: NotificationsCoordinator builds a new
 * NotificationsCoordinatorImplCSSE, NotificationsPresenterProvider is answered with the service
 * provider's coordinator instance, which must implement it for the cast to succeed, and anything
 * else gets null.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.NotificationsPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationsCoordinatorFactoryCSSE implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull final Class<T> providerInterface, @NotNull final ServiceProvider serviceProvider) {
        if (providerInterface == NotificationsCoordinator.class) {
            return providerInterface.cast(new NotificationsCoordinatorImplCSSE(serviceProvider));
        } else if (providerInterface == NotificationsPresenterProvider.class) {
            return providerInterface.cast(serviceProvider.getService(NotificationsCoordinator.class));
        } else {
            return null;
        }
    }
}
