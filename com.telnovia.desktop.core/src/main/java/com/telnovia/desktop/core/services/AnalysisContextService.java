/*
 * Exposes the current analysis context by id, reference, object and root path, plus a
 * configuration path, and lets callers mark its capture stale.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

public interface AnalysisContextService {
    AnalysisContext.Id getContextId();

    AnalysisContext.Ref getContextRef();

    AnalysisContext getAnalysisContext();

    String getContextRoot();

    String getProjectLevelCoverityConfPath();

    void markCaptureAsStale();
}
