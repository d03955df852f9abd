/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.services.tool.Error;

import vendor.io.grpc.stub.StreamObserver;

/** Small helpers shared by the services. */
final class Grpc {
    private Grpc() {
    }

    static <T> void reply(final StreamObserver<T> observer, final T response) {
        observer.onNext(response);
        observer.onCompleted();
    }

    static Error error(final String message) {
        return Error.newBuilder().setCode(1).setMessage(message).build();
    }

    static final String NO_SERVER = "No server is available: the stand-in controller reaches no %s server.";
}
