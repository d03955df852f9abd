package com.telnovia.desktop.core.services.providers;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for capture.
 */
public interface CaptureProvider {

	/**
	 * Gets the capture configuration synchronously
	 */
	CaptureConfiguration getCaptureConfiguration(@NotNull final ImmutableSet<Resource> toCapture);

	/**
	 * Gets a future for retrieving the capture configuration
	 */
	CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(@NotNull final ImmutableSet<Resource> toCapture);
}
