/*
 * Reports which of three TeamViewState stages the team view is in; the state is fixed at
 * construction and read through getState.
 */
package com.telnovia.desktop.core.services.events.types.remote;

import com.telnovia.desktop.core.services.events.PluginEvent;

public class TeamViewStateEvent implements PluginEvent {

    private final TeamViewState state;

    public TeamViewStateEvent(TeamViewState state) {
        this.state = state;
    }

    public TeamViewState getState() {
        return state;
    }

    public enum TeamViewState {
        NEEDS_SERVER,
        NEEDS_SOURCE,
        READY
    }

}
