package com.telnovia.desktop.core.services;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.concurrent.CompletableFuture;

/**
 * Two forms of the same operation: one asynchronous and one blocking. Both take an immutable set
 * of resources.
 */
public interface CaptureConfigurationService {
    /**
     * Create a capture configuration from the given resources.
     *
     * @param resources the resources to create a capture configuration from
     * @return the resulting capture configuration
     */
    CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(ImmutableSet<Resource> resources);

    /**
     * Create a capture configuration from the given resources.
     *
     * @param resources the resources to create a capture configuration from
     * @return the resulting capture configuration
     */
    CaptureConfiguration getCaptureConfiguration(ImmutableSet<Resource> resources);
}
