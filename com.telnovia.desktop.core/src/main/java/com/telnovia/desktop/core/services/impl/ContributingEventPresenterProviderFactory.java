/*
 * Registers ContributingEventPresenterProviderImpl as the implementation of
 * ContributingEventPresenterProvider by filling in the two hooks that AbstractProviderFactory
 * leaves open.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ContributingEventPresenterProvider;

/**
 * Factory that binds ContributingEventPresenterProvider to a new
 * ContributingEventPresenterProviderImpl for the given service provider.
 */
public class ContributingEventPresenterProviderFactory extends AbstractProviderFactory<ContributingEventPresenterProvider, ContributingEventPresenterProviderImpl> {

  /**
   * Each call builds a fresh provider around the given service provider, and that provider creates
   * its own presenter lazily.
   */
  @Override
  protected ContributingEventPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
    return new ContributingEventPresenterProviderImpl(serviceProvider);
  }

  /**
   * The returned class has to match the first type argument, which the
   * Class<ContributingEventPresenterProvider> return type enforces.
   */
  @Override
  protected Class<ContributingEventPresenterProvider> getInterfaceType() {
    return ContributingEventPresenterProvider.class;
  }
}
