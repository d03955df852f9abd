/*
 * Fills an update popover for one tool and holds no model, so it passes null to PopoverPresenter.
 * The title comes from the tool's display name. The description comes from the suggested version,
 * display name and a short text about the tool, each formatted with MessageFormat patterns from
 * Messages. The update and close actions are handed to the view.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.UpdatePopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.ToolUtils;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

public class UpdatePopoverPresenter extends PopoverPresenter<UpdatePopoverView, Model> {
    public UpdatePopoverPresenter(@NotNull ServiceProvider serviceProvider, final UpdatePopoverView view, final LicensedToolsConfig.Type tool, final String version, final Runnable updateToolAction, final Runnable closeCallback) {
        super(serviceProvider, view, null, closeCallback);

        String title = MessageFormat.format(Messages.getMessage("UpdatePopoverTitle"), ToolUtils.getToolDisplayNameForTile(tool, false));
        String aboutTool = ToolUtils.getMessageAboutTool(tool);
        // Arguments go in this order: version, display name, then the about text, to fill the
        // pattern's numbered placeholders.
        String details = MessageFormat.format(Messages.getMessage("UpdatePopoverDescription"), version, ToolUtils.getToolDisplayNameForTile(tool, false), aboutTool);

        view.setUpdateAction(updateToolAction);
        view.setOnCloseAction(closeCallback);
        view.setTitle(title);
        view.setDetails(details);
    }
}
