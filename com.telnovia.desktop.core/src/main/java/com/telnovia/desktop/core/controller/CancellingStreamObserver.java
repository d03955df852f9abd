/*
 * Stream observer that can stop its own call: cancel passes the reason to a hook set in this
 * package, and does nothing until that hook exists.
 */
package com.telnovia.desktop.core.controller;

import java.util.function.Consumer;

import vendor.io.grpc.stub.StreamObserver;

public abstract class CancellingStreamObserver<T> implements StreamObserver<T> {

    private Consumer<String> cancellingFunc;

    void setCancellingFunc(Consumer<String> cancellingFunc) {
        this.cancellingFunc = cancellingFunc;
    }

    public void cancel(String reason) {
        if (cancellingFunc != null) {
            cancellingFunc.accept(reason);
        }
    }
}
