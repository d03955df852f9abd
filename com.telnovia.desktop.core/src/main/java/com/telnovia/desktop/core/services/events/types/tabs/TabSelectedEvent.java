/*
 * Carries the selected CodeSightIssuesTab, fixed at construction and read through getTab, to tab
 * listeners.
 */
package com.telnovia.desktop.core.services.events.types.tabs;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.services.events.PluginEvent;

public class TabSelectedEvent implements PluginEvent {

    private final CodeSightIssuesTab tab;

    public TabSelectedEvent(CodeSightIssuesTab tab) {
        this.tab = tab;
    }

    public CodeSightIssuesTab getTab() {
        return this.tab;
    }
}
