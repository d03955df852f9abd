/*
 * Thin client for the controller's control gRPC service, built on a blocking stub over the given
 * channel. Every call waits for the server's reply, and only killServer swallows RPC errors. After
 * killServer the channel is shut down, so this client should not be used again.
 */
package com.telnovia.desktop.core.controller;

import com.telnovia.sig.desktop.controller.services.control.ControlServiceGrpc;
import com.telnovia.sig.desktop.controller.services.control.EchoRequest;
import com.telnovia.sig.desktop.controller.services.control.EchoResponse;
import com.telnovia.sig.desktop.controller.services.control.GetConfigRequest;
import com.telnovia.sig.desktop.controller.services.control.GetConfigResponse;
import com.telnovia.sig.desktop.controller.services.control.KillServerRequest;
import com.telnovia.sig.desktop.controller.services.control.ShutdownServerRequest;
import com.telnovia.sig.desktop.controller.services.control.ShutdownServerResponse;

import vendor.io.grpc.Channel;
import vendor.io.grpc.ManagedChannel;

class ControlServiceClient implements ControlService {
    private final ControlServiceGrpc.ControlServiceBlockingStub blockingStub;

    ControlServiceClient(ManagedChannel channel) {
        blockingStub = ControlServiceGrpc.newBlockingStub(channel);
    }

    @Override
    public void killServer() {
        try {
            // The request is the protobuf default instance, since the kill call carries no fields.
            KillServerRequest request = KillServerRequest.getDefaultInstance();
            blockingStub.killServer(request);
        } catch (Exception e) {
            // errors are ignored; the channel is shut down regardless
        }

        // getChannel is typed as plain Channel, so the instanceof check is needed before
        // ManagedChannel.shutdown can be reached.
        Channel mc = blockingStub.getChannel();
        if (mc instanceof ManagedChannel) {
            ((ManagedChannel) mc).shutdown();
        }
    }

    @Override
    public ShutdownServerResponse shutdownServer(ShutdownServerRequest request) {
        return blockingStub.shutdownServer(request);
    }

    @Override
    public GetConfigResponse getConfig(GetConfigRequest request) {
        return blockingStub.getConfig(request);
    }

    @Override
    public EchoResponse echo(EchoRequest request) {
        return blockingStub.echo(request);
    }
}
