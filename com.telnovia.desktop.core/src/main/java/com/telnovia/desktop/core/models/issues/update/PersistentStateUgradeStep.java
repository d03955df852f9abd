/*
 * Contract for one versioned upgrade step applied to issue persistent state, with a service
 * provider available.
 */
package com.telnovia.desktop.core.models.issues.update;

import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.services.ServiceProvider;

public interface PersistentStateUgradeStep {
    void run(PersistentState state, ServiceProvider services);
    int getTargetVersion();
}
