/*
 * Names the two panes of the overview tab, each with a display name returned by getComponentName.
 */
package com.telnovia.desktop.core.models.view;

public enum OverviewPaneEnum {
    PLUGIN("Plug-in"),
    SCAN_LOG("Scan Log");

    private String componentName;

    OverviewPaneEnum(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentName() {
        return componentName;
    }
}
