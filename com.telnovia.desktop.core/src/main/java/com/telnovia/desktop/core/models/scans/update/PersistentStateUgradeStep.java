/*
 * Scan-state upgrade step; unlike the issue variant, run receives no service provider.
 */
package com.telnovia.desktop.core.models.scans.update;

import com.telnovia.desktop.core.models.scans.PersistentState;

public interface PersistentStateUgradeStep {
    void run(PersistentState state);
    int getTargetVersion();
}
