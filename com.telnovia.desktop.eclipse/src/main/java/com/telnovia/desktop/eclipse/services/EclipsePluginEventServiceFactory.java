/*
 * Creates a new EclipsePluginEventService on each request whose class is exactly
 * PluginEventService, and returns null for every other interface. The serviceProvider argument is
 * unused.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.PluginEventService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipsePluginEventServiceFactory implements ProviderFactory {

   @Override
   public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
      if (providerInterface == PluginEventService.class) {
         return providerInterface.cast(new EclipsePluginEventService());
      } else {
         return null;
      }
   }
}
