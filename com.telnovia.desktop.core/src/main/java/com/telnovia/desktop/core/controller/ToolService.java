/*
 * Declares asynchronous calls for setting up, updating, listing and modifying installed tools,
 * each returning a ListenableFuture of its response.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolResponse;

public interface ToolService {
    ListenableFuture<SetupToolResponse> setupToolsAsync(SetupToolRequest request);

    /**
     * Takes and returns the same message types as setupToolsAsync; only the remote call it reaches
     * differs.
     */
    ListenableFuture<SetupToolResponse> updateToolsAsync(SetupToolRequest request);

    ListenableFuture<GetInstalledToolsResponse> getInstalledToolsAsync(GetInstalledToolsRequest request);

    ListenableFuture<ModifyToolInstallationsResponse> modifyToolInstallations(ModifyToolInstallationsRequest request);
}
