/*
 * Implements the tool calls by forwarding each request unchanged to the generated tool service
 * future stub and returning its ListenableFuture, so no method blocks or alters its input.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolResponse;
import com.telnovia.sig.desktop.controller.services.tool.ToolServiceGrpc;

import vendor.io.grpc.ManagedChannel;

public class ToolServiceClient implements ToolService {
    /**
     * Bound to the channel passed in. This client never shuts that channel down, so its owner
     * controls how long it lives.
     */
    private final ToolServiceGrpc.ToolServiceFutureStub futureStub;

    ToolServiceClient(ManagedChannel channel) {
        this.futureStub = ToolServiceGrpc.newFutureStub(channel);
    }

    @Override
    public ListenableFuture<SetupToolResponse> setupToolsAsync(SetupToolRequest request) {
        return this.futureStub.setupTool(request);
    }

    @Override
    public ListenableFuture<SetupToolResponse> updateToolsAsync(SetupToolRequest request) {
        // Reuses SetupToolRequest but targets the updateTool RPC. Swapping this call with
        // setupTool would silently change which remote operation runs, since the types would still
        // match.
        return this.futureStub.updateTool(request);
    }

    @Override
    public ListenableFuture<GetInstalledToolsResponse> getInstalledToolsAsync(GetInstalledToolsRequest request) {
        return this.futureStub.getInstalledTools(request);
    }

    @Override
    public ListenableFuture<ModifyToolInstallationsResponse> modifyToolInstallations(ModifyToolInstallationsRequest request) {
        return this.futureStub.modifyToolInstallations(request);
    }
}
