/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.services.control.ControlServiceGrpc;
import com.telnovia.sig.desktop.controller.services.control.EchoRequest;
import com.telnovia.sig.desktop.controller.services.control.EchoResponse;

import vendor.io.grpc.stub.StreamObserver;

/** Echo, the plug-in's liveness check, answers the message verbatim. */
final class ControlServiceImpl extends ControlServiceGrpc.ControlServiceImplBase {
    @Override
    public void echo(final EchoRequest request, final StreamObserver<EchoResponse> observer) {
        Grpc.reply(observer, EchoResponse.newBuilder().setMessage(request.getMessage()).build());
    }
}
