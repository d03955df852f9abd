/*
 * Defines four fixed tab constants, whose ordinal values follow their declaration order.
 */
package com.telnovia.desktop.core.models.issues.tabs;

public enum IssuesTab {
    CODE_ANALYSIS,
    OPEN_SOURCE_ANALYSIS,
    TEAM_VIEW,
    MY_VIEW
}
