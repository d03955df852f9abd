/*
 * Asynchronous two-argument function that may throw and returns a listenable future.
 */
package com.telnovia.desktop.core.models.concurrent;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncBiFunction<T, U, R> {

    ListenableFuture<R> apply(T t, U u) throws Exception;
}
