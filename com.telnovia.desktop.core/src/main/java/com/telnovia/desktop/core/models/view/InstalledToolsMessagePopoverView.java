/*
 * Popover view type for installed tools, bound to Model.
 */
package com.telnovia.desktop.core.models.view;

public interface InstalledToolsMessagePopoverView extends PopoverView<Model> {
}
