/*
 * Loads the full details of one remote issue by starting two requests on the controller's issues
 * service: one for general details and one for occurrence event information. Both requests are
 * keyed by the same source, context id and issue id. MoreFutures.transform combines the two
 * responses. If neither carries an error, the converted details are stored on the issue itself and
 * a success result is returned; otherwise an error message becomes the result. The result only
 * reports status, so callers read the loaded data from the RemoteIssue they passed in.
 */
package com.telnovia.desktop.core.remote.services;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.factories.RemoteDetailsFactory;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.analysis.IssueId;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationResponse;

public class RemoteDetailsLoader {
    private final ServiceProvider serviceProvider;

    public RemoteDetailsLoader(final ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Resolves to null, not to an error result, when the issues service is unavailable, so callers
     * need to check for null. The service, source, context id and issue id are resolved on the
     * calling thread before either request starts.
     */
    public ListenableFuture<RemoteIssueDetailsResult> loadDetails(final ConfiguredSource configuredSource, final RemoteIssue issue) {
        final IssuesService issueService = serviceProvider.getService(ControllerClientService.class).getIssuesService().orElse(null);
        if (issueService == null) {
            return Futures.immediateFuture(null);
        }

        final IssueSource source =
                IssueSource.newBuilder()
                        .setReference(configuredSource.getSource().getReference())
                        .setServerType(configuredSource.getSource().getServerType()).build();
        final AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
        // The source, context id and this id are shared by both requests so the two responses
        // describe the same issue.
        final IssueId id = IssueId.newBuilder().setId(issue.getIssueId()).setExternalId(issue.getExternalId()).build();

        return MoreFutures.transform(
                loadGeneralDetails(issueService, source, contextId, id),
                loadOccurrences(issueService, source, contextId, id),
                (details, occurrences) -> handleResponses(details, occurrences, issue));
    }

    /**
     * The details error is checked first, so when both responses report errors only the details
     * message is returned. On success the issue is changed in place as a side effect, before the
     * success result is returned.
     */
    private RemoteIssueDetailsResult handleResponses(final GetIssueDetailsResponse details, final GetIssueEventInformationResponse occurrences, final RemoteIssue issue) {
        if (details.hasError()) {
            return new RemoteIssueDetailsResult(details.getError().getMessage());
        } else if (occurrences.hasError()) {
            return new RemoteIssueDetailsResult(occurrences.getError().getMessage());
        } else {
            issue.setDetails(RemoteDetailsFactory.convert(details, occurrences, issue));
            return new RemoteIssueDetailsResult();
        }
    }

    /**
     * Wraps the details request in its own future so it and the occurrences request can be
     * combined by loadDetails.
     */
    private ListenableFuture<GetIssueDetailsResponse> loadGeneralDetails(IssuesService issueService, IssueSource source, AnalysisContext.Id contextId, IssueId id) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    final GetIssueDetailsRequest.Builder builder = GetIssueDetailsRequest.newBuilder();
                    builder.setSource(source);
                    builder.setContextId(contextId);
                    builder.setId(id);
                    return issueService.GetIssueDetailsAsync(builder.build());
                })
                .toFuture();
    }

    private ListenableFuture<GetIssueEventInformationResponse> loadOccurrences(IssuesService issueService, IssueSource source, AnalysisContext.Id contextId, IssueId id) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    final GetIssueEventInformationRequest.Builder builder = GetIssueEventInformationRequest.newBuilder();
                    builder.setSource(source);
                    builder.setContextId(contextId);
                    builder.setId(id);
                    return issueService.GetIssueEventInformation(builder.build());
                })
                .toFuture();
    }

    /**
     * Pairs a status with a message. A success carries an empty message, so getErrorMessage is
     * only meaningful when isError is true.
     */
    public static class RemoteIssueDetailsResult {
        private final Status status;
        private final String errorMessage;

        public enum Status {
            SUCCESS, ERROR
        }

        public RemoteIssueDetailsResult() {
            this(Status.SUCCESS, "");
        }

        public RemoteIssueDetailsResult(final String errorMessage) {
            this(Status.ERROR, errorMessage);
        }

        private RemoteIssueDetailsResult(final Status status, final String errorMessage) {
            this.status = status;
            this.errorMessage = errorMessage;
        }

        public boolean isError() {
            if (status == Status.ERROR) {
                return true;
            } else {
                return false;
            }
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
