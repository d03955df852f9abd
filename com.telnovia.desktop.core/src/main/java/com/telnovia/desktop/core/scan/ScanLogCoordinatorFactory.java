package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ScanLogPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for creating ScanLogCoordinators
 */
public class ScanLogCoordinatorFactory implements ProviderFactory {

  /**
   * Creates a provider for the interface specified
   *
   * @param providerInterface the interface the provider instance must implement
   * @param serviceProvider   a reference to the {@link ServiceProvider} to be passed to the created provider
   * @param <T>               the provider type
   * @return an instance of the specified interface or null
   */
  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    // Only the coordinator type builds a new instance. The presenter, sort and filter interfaces
    // all resolve to that same registered coordinator, so they share one scan list and one
    // presenter.
    if (providerInterface == ScanLogCoordinator.class) {
      return providerInterface.cast(new ScanLogCoordinatorImpl(serviceProvider));
    } else if ((providerInterface == ScanLogPresenterProvider.class) ||
               (providerInterface == ScanLogSortService.class) ||
               (providerInterface == ScanLogFilterService.class)) {
      ScanLogCoordinator scanLogCoordinator = serviceProvider.getService(ScanLogCoordinator.class);
      return providerInterface.cast(scanLogCoordinator);
    } else {
      // Null means this factory does not serve the requested interface.
      return null;
    }
  }
}
