package com.telnovia.desktop.core.models.scans.update;

import com.telnovia.desktop.core.models.scans.PersistentState;

/**
 * Defines an upgrade step to be executed on {@link PersistentState} object.
 * Implementations should provide specific transformations to upgrade the state
 * to a newer version.
 */
public interface PersistentStateUpgradeStep {
    /**
     * Runs this upgrade step. Changes applied directly to the scanState if any.
     *
     * @param scanState the state to upgrade
     */
    void run(PersistentState scanState);

    /**
     * Version the state holds after run completes; a step runs only on state older than this
     * number.
     */
    int getTargetVersion();
}
