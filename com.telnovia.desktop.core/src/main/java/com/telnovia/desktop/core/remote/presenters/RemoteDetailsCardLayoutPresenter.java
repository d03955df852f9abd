/*
 * Presents one remote issue as a card. The constructor pushes the issue's details into the shared
 * RemoteDetailsPresenter and switches the card to its details view, but only if the issue already
 * carries details. That work is queued through Fluent's main-thread chain and skipped when no view
 * is attached. The card keeps no model of its own and leaves the field rendering to the details
 * presenter.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails;
import com.telnovia.desktop.core.remote.views.RemoteDetailsCardLayoutView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;

/**
 * Shows details of the selected remote issue
 */
public class RemoteDetailsCardLayoutPresenter extends AbstractViewPresenter<RemoteDetailsCardLayoutView, Model> {
    /**
     * Renders the field contents; the card only tells its view which card to show.
     */
    private final RemoteDetailsPresenter detailsPresenter;

    public RemoteDetailsCardLayoutPresenter(@NotNull final ServiceProvider serviceProvider,
                                            @NotNull final RemoteDetailsCardLayoutView view,
                                            @NotNull final RemoteDetailsPresenter detailsPresenter, final RemoteIssue issue) {
        // The card presenter has no model, so null is passed.
        super(serviceProvider, view, null);
        this.detailsPresenter = detailsPresenter;

        // Issues without details leave the card untouched; nothing here shows a placeholder.
        if (issue.hasDetails()) {
            updateIssueDetails(issue.getDetails());
        }
    }

    private void updateIssueDetails(final RemoteIssueDetails details) {
        // Fills the details before showDetails so the card never flips to an empty panel; both run
        // only when a view is present.
        Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> {
            detailsPresenter.update(details);
            view.showDetails();
        }));
    }
}
