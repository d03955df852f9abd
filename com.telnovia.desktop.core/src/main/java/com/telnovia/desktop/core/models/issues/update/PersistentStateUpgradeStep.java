package com.telnovia.desktop.core.models.issues.update;

import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.services.ServiceProvider;

/**
 * One migration of the persisted state, moving it to getTargetVersion.
 */
public interface PersistentStateUpgradeStep {
    /**
     * Changes the given state in place. The ServiceProvider gives access to services the step
     * needs.
     */
    void run(PersistentState persistentState, ServiceProvider serviceProvider);

    /**
     * The version number this step upgrades to.
     *
     * @return target persistent state runtime version for this step
     */
    int getTargetVersion();
}
