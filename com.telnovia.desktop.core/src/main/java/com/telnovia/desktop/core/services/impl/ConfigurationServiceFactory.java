/*
 * Creates the configuration service on request: for the ConfigurationService interface it returns
 * a new ConfigurationServiceImpl bound to the given service provider, and for any other interface
 * it returns null.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationServiceFactory implements ProviderFactory {

  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    if (providerInterface == ConfigurationService.class) {
      return providerInterface.cast(new ConfigurationServiceImpl(serviceProvider));
    } else {
      return null;
    }
  }
}
