/*
 * Sends a request to dismiss or un-dismiss one issue to the controller's issues service and
 * reports whether it succeeded. The service lookup and the request building happen on the calling
 * thread. The chain then observes the current analysis context before sending the request, and
 * maps the reply to a Boolean.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.scan.IssueTriageService;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class IssueTriageServiceImpl extends ProviderBase implements IssueTriageService {

    public IssueTriageServiceImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public ListenableFuture<Boolean> setDismissedStatusAsync(
            final String issueId,
            final boolean dismiss,
            final String comment
    ) {
        final IssuesService issuesService =
                getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
        // With no issues service, the future resolves to false at once; no request is sent and no
        // context is observed.
        if (issuesService == null) {
            return Futures.immediateFuture(false);
        }
        final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
        // The context id is read once here, at call time, even though the request is sent later in
        // the chain. The single issue id is wrapped in a one-element list.
        final DismissIssuesRequest request = DismissIssuesRequest.newBuilder()
                .setContextId(contextId)
                .setDismiss(dismiss)
                .addAllIssueIds(Collections.singletonList(issueId))
                .setComment(comment)
                .build();
        // The result is true only for a non-null reply with zero failed ids. For example, one id
        // sent and one reported failed gives a count of 1, so false.
        return Fluent.beginOnBackgroundThread()
                .then(() -> getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext())
                .thenAsync(ignored -> issuesService.DismissIssueAsync(request))
                .then(response -> response != null && response.getFailedIssueIdsCount() == 0)
                .toFuture();
    }

}
