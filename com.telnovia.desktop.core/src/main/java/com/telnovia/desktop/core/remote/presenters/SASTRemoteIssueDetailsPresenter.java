/*
 * Fills the remote SAST issue details view from its model and reacts to the actions that view
 * reports. initView pushes header, field sections, footer and occurrence panel data, and hands the
 * view method references as callbacks. Each callback either sends model data to another service
 * (browser, clipboard, view or event selection) or changes the model's selected occurrence or
 * dismissed flag and then refreshes the view parts that depend on it. Model and view are both
 * reached through ifPresent, so a callback does nothing when the one it needs is absent.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.remote.models.SASTRemoteIssueDetailsModel;
import com.telnovia.desktop.core.remote.views.SASTRemoteIssueDetailsView;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SASTRemoteIssueDetailsPresenter extends AbstractViewPresenter<SASTRemoteIssueDetailsView, SASTRemoteIssueDetailsModel> {

    public SASTRemoteIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @Nullable SASTRemoteIssueDetailsView view, SASTRemoteIssueDetailsModel model) {
        super(serviceProvider, view, model);
    }

    /**
     * Calls super first, then fills the view in one pass; the dismiss button and occurrence
     * details come last because they read state that the callbacks later change. The issue URL and
     * related-to URL must be non-null, since toString is called on them.
     */
    @Override
    protected void initView(SASTRemoteIssueDetailsModel model) {
        super.initView(model);

        getView().ifPresent(view -> {
            // The server name is inserted into the localized button pattern.
            String viewInServerButtonText = MessageFormat.format(Messages.getMessage("RemoteIssueDetailsViewInServerButton"), model.getServerName());
            view.setHeader(model.getSeverity(), model.getTitle(), viewInServerButtonText, model.getIssueUrl().toString(), this::viewOnServer, this::dismissIssue);
            view.setTopLevelFields(model.getTopLevelFields());
            view.setMidLevelFields(model.getMidLevelFields());
            view.setFooterFields(model.getSeverity(), model.getDetectedBy(), model.getRelatedToText(), model.getRelatedToUrl().toString(), model.getScanDate(), model.getIssueId(),
                this::openRelatedToLink, this::copyIssueId);
            view.setupOccurrencePanelActions(this::selectOccurrence, this::navigateToOccurrenceLine, this::openContributingEvents);
            view.updateNumberOfOccurrences(model.getOccurrences().size());
            updateDismissButton(model.getDismissedStatus());
            // Reads the selected occurrence, so a model with an empty occurrence list throws
            // NullPointerException here.
            updateOccurrence();
        });
    }

    private void openContributingEvents() {
        getServiceProvider().getService(ViewService.class).openContributingDetailsView();
    }

    /**
     * Uses no model state; nothing from the selected occurrence is passed to the event selection
     * service.
     */
    private void navigateToOccurrenceLine() {
        getServiceProvider().getService(EventSelectionService.class).selectEventAsync(null, true);
    }

    /**
     * Indexes outside the list are ignored: with 3 occurrences, 0 to 2 change the selection and 3
     * or -1 do nothing. A null index throws when unboxed.
     */
    private void selectOccurrence(Integer occurrenceIndex) {
        getModel().ifPresent(model -> {
            if (occurrenceIndex >= 0 && occurrenceIndex < model.getOccurrences().size()) {
                model.setSelectedOccurrence(model.getOccurrences().get(occurrenceIndex));
                updateOccurrence();
            }
        });
    }

    private void copyIssueId() {
        getModel().ifPresent(model -> DesktopIOUtils.copyToClipboard(model.getIssueId()));
    }

    private void openRelatedToLink() {
        getModel().ifPresent(model -> getServiceProvider().getService(WebBrowserService.class).browse(model.getRelatedToUrl()));
    }

    private void viewOnServer() {
        getModel().ifPresent(model -> getServiceProvider().getService(WebBrowserService.class).browse(model.getIssueUrl()));
    }

    /**
     * Toggles the flag, so a second call restores the first state. The occurrence info is
     * refreshed too, because its icon depends on the dismissed status.
     */
    private void dismissIssue() {
        getModel().ifPresent(model -> {
            model.setDismissedStatus(!model.getDismissedStatus());
            updateDismissButton(model.getDismissedStatus());
            updateOccurrence();
        });
    }

    /**
     * A dismissed issue gets the undismiss text and tooltip, an active one the dismiss pair, so
     * the button always offers the opposite of the current state.
     */
    private void updateDismissButton(boolean isDismissed) {
        final String buttonText;
        final String buttonTooltip;

        if (isDismissed) {
            buttonText = Messages.getMessage("IssueDetailComponentUndismissButtonText");
            buttonTooltip = Messages.getMessage("IssueDetailComponentUndismissButtonTooltip");
        } else {
            buttonText = Messages.getMessage("IssueDetailComponentDismissButtonText");
            buttonTooltip = Messages.getMessage("IssueDetailComponentDismissButtonTooltip");
        }

        getView().ifPresent(view -> view.updateDismissedState(buttonText, buttonTooltip));
    }

    /**
     * Builds the line text from a localized pattern, the breadcrumb from the location through
     * MessageUtils, and the icon from the dismissed status, then sends all of it with the raw
     * location, event count and local-file flag.
     */
    private void updateOccurrence() {
        getModel().ifPresent(model -> {
            String line = MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), model.getSelectedOccurrence().getLineNumber());
            String breadCrumbLocation = MessageUtils.getSASTIssueFileNameText(model.getSelectedOccurrence().getLocation());
            EventIcon icon = EventIcon.determineSelectedMainEventIcon(model.getDismissedStatus());

            getView().ifPresent(view -> view.updateSelectedOccurrenceInfo(breadCrumbLocation, model.getSelectedOccurrence().getLocation(), icon, line, model.getSelectedOccurrence().getNumberOfEvents(),
                model.getSelectedOccurrence().isLocalFileFound()));
        });
    }
}
