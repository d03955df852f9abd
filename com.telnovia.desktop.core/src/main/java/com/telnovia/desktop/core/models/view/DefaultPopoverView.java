package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.function.Consumer;

/**
 * Miscellaneous functions that can occur from the default popover view.
 */
public interface DefaultPopoverView extends PopoverView<DefaultPopoverModel> {

	/**
	 * Invoke the given {@code consumer} with the ID of {@link Message} when the
	 * remediation process has been requested.
	 */
	void setOnRemediationButtonClicked(Consumer<String> consumer);

	/**
	 * Invoke the given {@code consumer} with the ID of {@link Message} when the
	 * remediation folder hyperlink has been clicked.
	 */
	void setOnOpenFolderButtonClicked(Consumer<String> consumer);

	/**
	 * This initiates structure of the popover view.
	 *
	 * @param title Title of the popover
	 * @param severity Severity that will be used to display the title
	 */
	void setTitleAndSeverity(String title, Message.Severity severity);

	/**
	 * This adds an additional section to the popover view.
	 *
	 * @param additionalContentId ID of additional content
	 * @param sectionContent Content of additional section that is displayed on the main panel of the popover.
	 */
	void addSection(String additionalContentId, NotificationMessage.AdditionalContent sectionContent);

	/**
	 * Updates the heading of a section.
	 */
	void addHeader(String heading);

	/**
	 * When an error notification for an export logs action is received, this function is
	 * called so the view can add the necessary export logs button.
	 */
	void setLastResponseExportLogsLabelContent(boolean lastResponse, String labelContent, String buttonContent);

	/**
	 * Returns the unsupported Remediation ID.
	 *
	 * If there is no unsupported Remediation ID, the empty String will be returned.
	 *
	 * @return A non-null string.
	 */
	String getUnsupportedRemediationID();
}
