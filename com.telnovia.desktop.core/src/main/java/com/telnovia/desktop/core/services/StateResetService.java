/*
 * Joins pending operations and resets state, both asynchronously; marked VisibleForTesting, so its
 * visibility is wider than production code needs.
 */
package com.telnovia.desktop.core.services;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ListenableFuture;

@VisibleForTesting
public interface StateResetService {
    ListenableFuture<Void> joinPendingOperationsAsync();

    ListenableFuture<Void> resetAsync();
}
