/*
 * Fetches the full details of one remote issue from the controller's issues service and stores
 * them on the issue itself. loadDetails builds the shared identifiers once and creates the
 * general-details request and the occurrences request as two separate futures. It joins them
 * through MoreFutures.transform into handleResponses, which turns both responses into the issue's
 * details through RemoteDetailsFactory. Callers learn the outcome from a RemoteIssueDetailsResult
 * that carries a status and an error message, not from an exception.
 */
package com.telnovia.desktop.core.issues.services;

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
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.analysis.IssueId;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationResponse;

public class RemoteDetailsLoader {

    private final ServiceProvider serviceProvider;

    public RemoteDetailsLoader(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Returns a future holding null, not an error result, when the controller has no issues
     * service, so callers must handle a null value.
     */
    public ListenableFuture<RemoteIssueDetailsResult> loadDetails(RemoteIssue issue) {
        IssuesService issueService = this.serviceProvider.getService(ControllerClientService.class)
                                                  .getIssuesService()
                                                  .orElse(null);
        if (issueService == null) {
            return Futures.immediateFuture(null);
        }

        // The source reference and server type come from the issue's configured source; both
        // requests send this same source, context id, issue id and config source.
        IssueSource source = IssueSource.newBuilder()
                         .setReference(issue.getConfiguredSource().getSource().getReference())
                         .setServerType(issue.getConfiguredSource().getSource().getServerType()).build();

        AnalysisContext.Id contextId = this.serviceProvider.getService(AnalysisContextService.class).getContextId();
        IssueId id = IssueId.newBuilder().setId(issue.getIssueId()).setExternalId(issue.getExternalId()).build();
        // Both request futures are created before transform is called, so neither request waits
        // for the other; handleResponses receives both responses together.
        return MoreFutures.transform(
                this.loadGeneralDetails(issueService, source, contextId, id, issue.getConfigSource()),
                this.loadOccurrences(issueService, source, contextId, id, issue.getConfigSource()),
                (details, occurrences) -> this.handleResponses(details, occurrences, issue));
    }

    /**
     * The details error is checked first, so when both responses carry errors only the details
     * message is reported. The issue is changed only on success, and the returned result then has
     * SUCCESS status and an empty message.
     */
    private RemoteIssueDetailsResult handleResponses(GetIssueDetailsResponse details, GetIssueEventInformationResponse occurrences, RemoteIssue issue) {
        if (details.hasError()) {
            return new RemoteIssueDetailsResult(details.getError().getMessage());
        }
        if (occurrences.hasError()) {
            return new RemoteIssueDetailsResult(occurrences.getError().getMessage());
        }

        issue.setDetails(RemoteDetailsFactory.convert(details, occurrences, issue));
        return new RemoteIssueDetailsResult();
    }

    /**
     * The request is built inside the chained step rather than up front, so it is assembled in the
     * step begun by beginOnBackgroundThread; the returned future completes with the service's
     * response.
     */
    private ListenableFuture<GetIssueDetailsResponse> loadGeneralDetails(IssuesService issueService, IssueSource source, AnalysisContext.Id contextId, IssueId id, ConfigSource configSource) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync((ignored) -> {
                    GetIssueDetailsRequest.Builder builder = GetIssueDetailsRequest.newBuilder();
                    builder.setSource(source);
                    builder.setContextId(contextId);
                    builder.setId(id);
                    builder.setConfigSource(configSource);

                    return issueService.GetIssueDetailsAsync(builder.build());
                })
                .toFuture();
    }

    /**
     * This has the same shape as loadGeneralDetails but calls the event-information endpoint,
     * whose response supplies the occurrence data passed to RemoteDetailsFactory.
     */
    private ListenableFuture<GetIssueEventInformationResponse> loadOccurrences(IssuesService issueService, IssueSource source, AnalysisContext.Id contextId, IssueId id, ConfigSource configSource) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync((ignored) -> {
                    GetIssueEventInformationRequest.Builder builder = GetIssueEventInformationRequest.newBuilder();
                    builder.setSource(source);
                    builder.setContextId(contextId);
                    builder.setId(id);
                    builder.setConfigSource(configSource);

                    return issueService.GetIssueEventInformation(builder.build());
                })
                .toFuture();
    }

    /**
     * Holds the outcome of loadDetails. The no-argument constructor means SUCCESS with an empty
     * message, and the string constructor means ERROR with that message. The private constructor
     * is reached only through these two, so they are the only combinations produced.
     */
    public static class RemoteIssueDetailsResult {
        private final Status status;
        private final String errorMessage;

        public RemoteIssueDetailsResult() {
            this(Status.SUCCESS, "");
        }

        public RemoteIssueDetailsResult(String errorMessage) {
            this(Status.ERROR, errorMessage);
        }

        private RemoteIssueDetailsResult(Status status, String errorMessage) {
            this.status = status;
            this.errorMessage = errorMessage;
        }

        public enum Status {
            SUCCESS, ERROR
        }

        public boolean isError() {
            if (this.status == Status.ERROR) {
                return true;
            }

            return false;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }
    }

}
