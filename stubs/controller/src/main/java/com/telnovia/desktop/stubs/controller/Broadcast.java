/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vendor.io.grpc.stub.ServerCallStreamObserver;
import vendor.io.grpc.stub.StreamObserver;

/**
 * The open server streams of one kind, each kept open until its client cancels it, with the context id
 * it was opened for.
 */
final class Broadcast<T> {
    private final Map<ServerCallStreamObserver<T>, String> streams = new ConcurrentHashMap<>();

    void open(final String contextId, final StreamObserver<T> observer) {
        final ServerCallStreamObserver<T> stream = (ServerCallStreamObserver<T>) observer;
        stream.setOnCancelHandler(() -> streams.remove(stream));
        streams.put(stream, contextId);
    }

    /** Sends to the streams of the given context, or to every stream when the context is null. */
    void send(final String contextId, final T message) {
        streams.forEach((stream, streamContext) -> {
            if (contextId == null || contextId.equals(streamContext)) {
                synchronized (stream) {
                    try {
                        if (!stream.isCancelled()) {
                            stream.onNext(message);
                        }
                    } catch (RuntimeException e) {
                        streams.remove(stream);
                    }
                }
            }
        });
    }
}
