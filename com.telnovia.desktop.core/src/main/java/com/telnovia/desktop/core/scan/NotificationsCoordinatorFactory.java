/*
 * Factory that builds a new NotificationsCoordinatorImpl for NotificationsCoordinator and answers
 * NotificationsPresenterProvider by looking up the registered NotificationsCoordinator service, so
 * both interfaces resolve to that object; other types yield null.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.NotificationsPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationsCoordinatorFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == NotificationsCoordinator.class) {
            return providerInterface.cast(new NotificationsCoordinatorImpl(serviceProvider));
        } else if (providerInterface == NotificationsPresenterProvider.class) {
            // The cast works only if the registered NotificationsCoordinator also implements
            // NotificationsPresenterProvider, as NotificationsCoordinatorImpl does; otherwise
            // Class.cast throws ClassCastException.
            return providerInterface.cast(serviceProvider.getService(NotificationsCoordinator.class));
        }

        return null;
    }
}
