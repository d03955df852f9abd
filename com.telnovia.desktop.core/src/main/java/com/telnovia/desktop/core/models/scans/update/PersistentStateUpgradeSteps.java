package com.telnovia.desktop.core.models.scans.update;

import java.util.Collections;
import java.util.List;

/**
 * Scan state upgrade steps provider.
 */
public class PersistentStateUpgradeSteps {
    /**
     * Get all possible steps for updating {@link com.telnovia.desktop.core.models.scans.PersistentState} object
     * @return list of upgrade steps
     */
    public static List<PersistentStateUpgradeStep> getAllSteps() {
        // The only step, which upgrades to version 1. A newer step would be appended here in
        // ascending target-version order.
        return Collections.singletonList(new PersistentStateUpgradeStep000To001());
    }
}
