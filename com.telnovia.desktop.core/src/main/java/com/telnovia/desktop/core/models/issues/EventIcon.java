/*
 * Picks the icon for an event in an issue's event list from its type, whether it is the selected
 * main event, and whether the issue is dismissed.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Event;

public enum EventIcon {
    SELECTED_ISSUE_ICON,
    UNSELECTED_ISSUE_ICON,
    EVENT_ICON,
    SELECTED_DISMISSED_ISSUE_ICON,
    UNSELECTED_DISMISSED_ISSUE_ICON,
    DISMISSED_EVENT_ICON,
    PATH_ICON,
    REMEDIATION_ICON;

    public static EventIcon determineSelectedMainEventIcon(boolean isDismissed) {
        return determineEventIcon(Event.Type.MainEvent, true, isDismissed);
    }

    public static EventIcon determineEventIcon(Event.Type eventType, boolean isSelectedMainEvent, boolean isDismissed) {
        // Dismissal is checked before the type, so a dismissed path or remediation event still
        // gets DISMISSED_EVENT_ICON rather than PATH_ICON or REMEDIATION_ICON.
        if (isDismissed) {
            if (eventType == Event.Type.MainEvent) {
                if (isSelectedMainEvent) {
                    return SELECTED_DISMISSED_ISSUE_ICON;
                } else {
                    return UNSELECTED_DISMISSED_ISSUE_ICON;
                }
            } else {
                return DISMISSED_EVENT_ICON;
            }
        }

        switch (eventType) {
            case PathEvent:
                return PATH_ICON;
            case MainEvent:
                return isSelectedMainEvent ? SELECTED_ISSUE_ICON : UNSELECTED_ISSUE_ICON;
            case RemediationAdvice:
                return REMEDIATION_ICON;
            // Any event type not listed, including unrecognized values, falls back to EVENT_ICON.
            default:
                return EVENT_ICON;
        }
    }
}
