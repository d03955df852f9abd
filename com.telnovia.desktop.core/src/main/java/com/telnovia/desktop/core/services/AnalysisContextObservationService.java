package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

import java.util.ArrayList;

/**
 * Watches the current analysis context and reports the tools installed for it.
 */
public interface AnalysisContextObservationService {
    /**
     * Start observing the current context.
     */
    void observeCurrentContext();

    /**
     * Query the observation state
     *
     * @return {@code true} iff the current context is being observed
     */
    boolean isCurrentContextObserved();

    /**
     * Stops observing the context whose root path is given.
     */
    void stopObserving(String contextRoot);

    ArrayList<InstalledToolInfo> updateStateOfInstalledTools(AnalysisContext.Id contextId);
}
