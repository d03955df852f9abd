/*
 * Popover offering an update, with a title, details and an update action.
 */
package com.telnovia.desktop.core.models.view;

public interface UpdatePopoverView extends PopoverView<Model> {
    void setUpdateAction(Runnable updateAction);
    void setTitle(String title);
    void setDetails(String details);
}
