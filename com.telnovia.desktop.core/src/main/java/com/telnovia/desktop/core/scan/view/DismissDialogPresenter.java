/*
 * Shows a dismiss dialog for one issue. If a comment is returned, the issue's dismissed state is
 * flipped asynchronously through IssueTriageService, so a dismissed issue is restored and an
 * active one is dismissed.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.view.DismissDialog;
import com.telnovia.desktop.core.scan.IssueTriageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DismissDialogPresenter extends AbstractViewPresenter<DismissDialog, Issue> {

    public DismissDialogPresenter(@NotNull ServiceProvider serviceProvider, @Nullable DismissDialog view, @Nullable Issue issue) {
        super(serviceProvider, view, issue);
    }

    public void showDialog() {
        // A holder the lambda can write into; it stays null when there is no view.
        AtomicReference<String> retVal = new AtomicReference<>();

        getView().ifPresent(view -> retVal.set(view.showAndReturnComment()));
        getModel().ifPresent(issue -> {
            String comment = retVal.get();
            // A null or empty comment leaves the issue unchanged, as does a missing model.
            if (StringUtils.isNotEmpty(comment)) {
                getServiceProvider().getService(IssueTriageService.class).setDismissedStatusAsync(issue.getIssueId(), !issue.isDismissed(), comment);
            }
        });
    }
}
