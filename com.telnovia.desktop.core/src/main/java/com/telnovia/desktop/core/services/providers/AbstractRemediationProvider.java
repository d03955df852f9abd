/*
 * Adds no behaviour of its own; it only passes the service provider to ProviderBase and leaves
 * both RemediationProvider operations to subclasses.
 */
package com.telnovia.desktop.core.services.providers;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation of security fix service.
 */
public abstract class AbstractRemediationProvider extends ProviderBase implements RemediationProvider {


	public AbstractRemediationProvider(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

}
