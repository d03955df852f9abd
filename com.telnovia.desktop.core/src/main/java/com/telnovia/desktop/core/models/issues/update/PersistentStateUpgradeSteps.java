/*
 * Builds the list of persistent state upgrade steps; the list it returns holds no steps.
 */
package com.telnovia.desktop.core.models.issues.update;

import java.util.ArrayList;
import java.util.List;

public class PersistentStateUpgradeSteps {
    public static List<PersistentStateUpgradeStep> getAllSteps() {
        // A new mutable list per call, so a caller's additions never reach later calls.
        List<PersistentStateUpgradeStep> steps = new ArrayList<>();
        return steps;
    }
}
