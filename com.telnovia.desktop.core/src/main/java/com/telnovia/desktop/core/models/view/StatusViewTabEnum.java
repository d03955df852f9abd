package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.utils.Messages;

/*
    StatusViewTabEnum is view related. Enums that are intended to relate solely to views, and thus contain View
    related descriptors, should be found here.
 */
public enum StatusViewTabEnum {
    /**
     * Names are looked up once when the enum loads, so a later change to Messages does not change
     * them.
     */
    NOTIFICATIONS(Messages.getMessage("StatusViewTabEnumNotifications")), PRODUCTS(Messages.getMessage("StatusViewTabEnumProducts"));

    private final String componentName;

    StatusViewTabEnum(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentName() {
        return componentName;
    }
}
