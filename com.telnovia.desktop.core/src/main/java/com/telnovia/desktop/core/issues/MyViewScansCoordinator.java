/*
 * Declares the contract for starting a scan of chosen resources with a given tool identifier,
 * tier, trigger and licence type, and for passing on a scan's refresh status, which is handled
 * asynchronously through the returned future.
 */
package com.telnovia.desktop.core.issues;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;

import org.jetbrains.annotations.NotNull;

public interface MyViewScansCoordinator {
    void startScan(@NotNull String selectedToolId, @NotNull ImmutableSet<Resource> selectedResources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type type);

    ListenableFuture<Void> notifyAboutScan(@NotNull RefreshStatus scanStatus);
}
