/*
 * Shows remote issue details inside a card layout. When the issue passed in already carries
 * details, the constructor hands them to the shared RemoteDetailsPresenter and then switches the
 * card view to its details card. No model is kept: the constructor passes null to the base
 * presenter.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.issues.views.RemoteDetailsCardLayoutView;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;

public class RemoteDetailsCardLayoutPresenter extends AbstractViewPresenter<RemoteDetailsCardLayoutView, Model> {

    private final RemoteDetailsPresenter detailsPresenter;

    public RemoteDetailsCardLayoutPresenter(@NotNull ServiceProvider serviceProvider, @NotNull RemoteDetailsCardLayoutView view, @NotNull RemoteDetailsPresenter detailsPresenter, RemoteIssue issue) {
        super(serviceProvider, view, null);
        this.detailsPresenter = detailsPresenter;
        if (issue.hasDetails()) {
            updateIssueDetails(issue.getDetails());
        }
    }

    private void updateIssueDetails(RemoteIssueDetails details) {
        // Both steps run inside the Fluent main-thread chain, and only while a view is present.
        // Filling the details presenter before calling showDetails means the card is revealed
        // after its content has been set.
        Fluent.beginOnMainThread()
                .then(() -> getView().ifPresent(view -> {
                    detailsPresenter.update(details);
                    view.showDetails();
                }));
    }

}
