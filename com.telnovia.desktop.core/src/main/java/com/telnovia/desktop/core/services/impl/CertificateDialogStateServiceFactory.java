/*
 * Creates the certificate dialog state service on request: for the CertificateDialogStateService
 * interface it returns a new CertificateDialogStateServiceImpl, which takes no service provider,
 * and for any other interface it returns null.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.CertificateDialogStateService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CertificateDialogStateServiceFactory implements ProviderFactory {

  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    if (providerInterface == CertificateDialogStateService.class) {
      return providerInterface.cast(new CertificateDialogStateServiceImpl());
    } else {
      return null;
    }
  }
}
