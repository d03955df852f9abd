/*
 * Contract for requesting scans of a set of resources at a given tier, with a given trigger and
 * licensed tool type, either blocking or through a future. A third variant ties the request to a
 * named configuration. It also reports the tool type and tier of the most recently requested scan.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;

import org.jetbrains.annotations.NotNull;

public interface ScanService {
    /**
     * Blocking form: the response is returned directly rather than through a future.
     */
    @NotNull
    RefreshResultsResponse requestScan(@NotNull ImmutableSet<Resource> resources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType);

    /**
     * Takes the same arguments as requestScan but returns a future.
     */
    @NotNull
    ListenableFuture<RefreshResultsResponse> requestScanAsync(@NotNull ImmutableSet<Resource> resources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type type);

    /**
     * Reports state recorded by earlier requests, so its value depends on which scan was requested
     * last.
     */
    LicensedToolsConfig.Type getLastRequestedScanToolType();

    RefreshResultsRequest.Tier getLastRequestedScanTier();

    /**
     * Same as requestScanAsync with a configuration name added as the first argument.
     */
    @NotNull
    ListenableFuture<RefreshResultsResponse> requestScanForConfigAsync(@NotNull String configName, @NotNull ImmutableSet<Resource> resources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType);
}
