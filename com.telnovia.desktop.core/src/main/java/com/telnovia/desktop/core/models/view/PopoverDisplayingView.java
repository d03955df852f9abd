/*
 * A view that can show, hide and report the visibility of a popover.
 */
package com.telnovia.desktop.core.models.view;

public interface PopoverDisplayingView<TModel extends Model> extends View<TModel> {
    void showPopover();

    void hidePopover();

    boolean isPopoverVisible();
}
