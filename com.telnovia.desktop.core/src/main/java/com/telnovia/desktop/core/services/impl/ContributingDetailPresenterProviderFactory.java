/*
 * Supplies AbstractProviderFactory with the interface it serves,
 * ContributingDetailPresenterProvider, and a way to build its implementation, a
 * ContributingDetailPresenterProviderImpl bound to the given service provider.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;

public class ContributingDetailPresenterProviderFactory extends AbstractProviderFactory<ContributingDetailPresenterProvider, ContributingDetailPresenterProviderImpl> {

  @Override
  protected ContributingDetailPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
    return new ContributingDetailPresenterProviderImpl(serviceProvider);
  }

  @Override
  protected Class<ContributingDetailPresenterProvider> getInterfaceType() {
    return ContributingDetailPresenterProvider.class;
  }
}
