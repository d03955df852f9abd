/*
 * Asks the controller to collect its logs and delivers the answer through a future.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;

public interface DiagnosticService {
    ListenableFuture<CollectLogsResponse> collectLogs(CollectLogsRequest request);
}
