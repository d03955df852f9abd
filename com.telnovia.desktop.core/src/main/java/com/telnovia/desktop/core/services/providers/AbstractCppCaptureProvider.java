/*
 * Turns a set of resources into a capture configuration, leaving all the real work to the subclass
 * hook createCaptureConfiguration. The synchronous and asynchronous entry points both call that
 * hook with the same input, so they differ only in which thread runs it.
 */
package com.telnovia.desktop.core.services.providers;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation for C/C++ capture.
 */
public abstract class AbstractCppCaptureProvider extends ProviderBase implements CaptureProvider {

	public AbstractCppCaptureProvider(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public CaptureConfiguration getCaptureConfiguration(@NotNull final ImmutableSet<Resource> toCapture) {
		return createCaptureConfiguration(toCapture);
	}

	@Override
	public CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(@NotNull final ImmutableSet<Resource> toCapture) {
		// supplyAsync without an executor runs the hook on the common fork-join pool, so a
		// subclass implementation must tolerate being called off the caller's thread.
		return CompletableFuture.supplyAsync(() -> createCaptureConfiguration(toCapture));
	}

	protected abstract CaptureConfiguration createCaptureConfiguration(@NotNull final ImmutableSet<Resource> toCapture);
}
