/*
 * Factory for the scan state service: createProvider builds ScanStateServiceImpl from the given
 * service provider, and getInterfaceType names ScanStateService as the interface type handed to
 * the base factory.
 */
package com.telnovia.desktop.core.scan.service;

import com.telnovia.desktop.core.scan.service.internal.ScanStateServiceImpl;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class ScanStateServiceFactory extends AbstractProviderFactory<ScanStateService, ScanStateServiceImpl> {

  @Override
  protected ScanStateServiceImpl createProvider(ServiceProvider serviceProvider) {
    return new ScanStateServiceImpl(serviceProvider);
  }

  @Override
  protected Class<ScanStateService> getInterfaceType() {
    return ScanStateService.class;
  }
  
}
