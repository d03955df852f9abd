package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

/**
 * Interface for the download popover view.
 */
public interface DownloadPopoverView extends PopoverView<Model> {

	/**
	 * This functions updates the content of the popover
	 *
	 * @param message New message that will display on the content of the popover
	 */
	void updateContent(NotificationMessage message);
}
