package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.issues.PersistentState;

/**
 * Used to update the view of the Issue state when there has been a change.
 */
public interface StateUpdateService {
    /**
     * Called after a state change; implementations decide whether any upgrade is needed, so
     * calling it when nothing changed is expected.
     */
    void upgradeIssueStateIfNecessary(PersistentState state);
}
