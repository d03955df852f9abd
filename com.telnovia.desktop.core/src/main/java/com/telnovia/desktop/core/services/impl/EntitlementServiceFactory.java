/*
 * Creates the entitlement service on request: for the EntitlementService interface it returns a
 * new EntitlementServiceImpl bound to the given service provider, and for any other interface it
 * returns null.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntitlementServiceFactory implements ProviderFactory {

  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    if (providerInterface == EntitlementService.class) {
      return providerInterface.cast(new EntitlementServiceImpl(serviceProvider));
    } else {
      return null;
    }
  }
}
