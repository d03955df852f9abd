/*
 * Supplies AbstractProviderFactory with the interface it serves, CaptureConfigurationService, and
 * a way to build its implementation, a CaptureConfigurationServiceImpl bound to the given service
 * provider.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.CaptureConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class CaptureConfigurationServiceFactory extends AbstractProviderFactory<CaptureConfigurationService, CaptureConfigurationServiceImpl> {

  @Override
  protected CaptureConfigurationServiceImpl createProvider(ServiceProvider serviceProvider) {
    return new CaptureConfigurationServiceImpl(serviceProvider);
  }

  @Override
  protected Class<CaptureConfigurationService> getInterfaceType() {
    return CaptureConfigurationService.class;
  }
}
