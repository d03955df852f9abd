/*
 * Declares one asynchronous call that fetches the log for an analysis context and returns it as a
 * ListenableFuture.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetLogResponse;

public interface SigmaService {
    ListenableFuture<GetLogResponse> GetLogFile(AnalysisContext.Id contextId);
}
