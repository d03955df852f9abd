package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.PluginStatusPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for creating PluginStatusCoordinators
 */
public class PluginStatusCoordinatorFactory implements ProviderFactory {

  /**
   * Creates a provider for the interface specified
   *
   * @param providerInterface the interface the provider instance must implement
   * @param serviceProvider a reference to the {@link com.telnovia.desktop.core.services.ServiceProvider} to be passed to the created provider
   * @param <T> the provider type
   * @return an instance of the specified interface or null
   */
  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    // Only the coordinator type builds a new instance. The presenter provider type is answered
    // with the coordinator already registered, so both interfaces share one object.
    if (providerInterface == PluginStatusCoordinator.class) {
      return providerInterface.cast(new PluginStatusCoordinatorImpl(serviceProvider));
    } else if (providerInterface == PluginStatusPresenterProvider.class) {
      // Resolving through the service provider reuses the registered coordinator instead of
      // creating a second one with its own presenter state. The cast succeeds only if that
      // coordinator also implements the presenter provider interface.
      PluginStatusCoordinator pluginStatusPresenterProvider = serviceProvider.getService(PluginStatusCoordinator.class);
      return providerInterface.cast(pluginStatusPresenterProvider);
    } else {
      // Null tells the caller that this factory does not serve the requested interface.
      return null;
    }
  }
}
