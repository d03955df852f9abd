/*
 * A popover's own view, which takes a close callback and toggles its close button.
 */
package com.telnovia.desktop.core.models.view;

public interface PopoverView<TModel extends Model> extends View<TModel> {
    void setOnCloseAction(Runnable closeAction);

    void setCloseButtonVisible(boolean isVisible);
}
