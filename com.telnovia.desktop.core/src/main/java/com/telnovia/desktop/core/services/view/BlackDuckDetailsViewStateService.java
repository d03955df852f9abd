/*
 * Records an open update-component popover from three strings and reads back three strings
 * separately.
 */
package com.telnovia.desktop.core.services.view;

public interface BlackDuckDetailsViewStateService {
    void setUpdateComponentPopoverOpen(String name,String id, String bomVersionId);
    String getPopoverOpenForIssue();
    String getPopoverOpenForOccurrence();
    String getPopoverOpenForVersion();
}
