/*
 * Fetches two things through the controller's issues service for a server type: the nested
 * container levels, and pages of selectable sources. It turns the raw responses into small result
 * objects. Each public method builds a Fluent chain in which an async step resolves the issues
 * service and sends one request tagged with the current analysis context id, and a later step maps
 * the response. When the issues service is missing, null passes down the chain, and the mapping
 * steps turn it into an empty list or an error result instead of failing. Besides the logger and
 * the service provider, nothing is kept between calls.
 */
package com.telnovia.desktop.core.remote.services;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.remote.models.Source;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.RemoteReference;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.tool.Error;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.PageControl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class IssueSourcesLoader {
    private final ServiceProvider serviceProvider;
    private final CSLogger logger = Logger.getLogger(IssueSourcesLoader.class);

    public IssueSourcesLoader(final ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Resolves to the container display names from outermost to innermost. For example, a
     * container A whose child is B, where B has no child, yields [A, B]. Resolves to an empty list
     * when the issues service is unavailable.
     */
    public ListenableFuture<List<IssueSelectionLevel>> getSourceStructure(final ServerType serverType) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    final IssuesService issueService = serviceProvider.getService(ControllerClientService.class).getIssuesService().orElse(null);
                    if (issueService == null) {
                        // The null result reaches the mapping step below, which returns an empty
                        // list for it.
                        return Futures.immediateFuture(null);
                    }

                    final GetIssueSourceStructureRequest.Builder requestBuilder = GetIssueSourceStructureRequest.newBuilder();
                    requestBuilder.setServerType(serverType).setContextId(serviceProvider.getService(AnalysisContextService.class).getContextId());

                    return issueService.GetIssueSourceStructure(requestBuilder.build());
                })
                .then((Function<GetIssueSourceStructureResponse, List<IssueSelectionLevel>>) structureResponse -> {
                    final List<IssueSelectionLevel> list = new ArrayList<>();
                    if (structureResponse == null) {
                        return list;
                    }

                    GetIssueSourceStructureResponse.SourceContainer container = structureResponse.getContainerStructure();
                    // Follows the single chain of children, adding one level per depth. Inside the
                    // loop, container only becomes null through the ternary below, once a
                    // container reports no child.
                    while (container != null) {
                        final String displayName = container.getDisplayName();
                        list.add(new IssueSelectionLevel(displayName));
                        container = container.hasChild() ? container.getChild() : null;
                    }
                    return list;
                })
                .toFuture();
    }

    /**
     * Requests one page of sources, searching under sourceFilter when one is given and with an
     * empty filter otherwise. reset true asks for Selection.Reset and false asks for
     * Selection.Next. Server errors and a missing service resolve to an error response rather than
     * a failed future.
     */
    public ListenableFuture<IssueSourcesResponse> getAvailableSources(final ServerType serverType, final Source sourceFilter, final boolean reset) {
        // Carries the search reference from the request step to the mapping step, which sets it as
        // the parent of every returned Source. It stays null when sourceFilter is null.
        final AtomicReference<RemoteReference> newParent = new AtomicReference<>();
        return Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    final IssuesService issueService = serviceProvider.getService(ControllerClientService.class).getIssuesService().orElse(null);
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }

                    final GetIssueSourceRequest.Builder requestBuilder = GetIssueSourceRequest.newBuilder();
                    final GetIssueSourceRequest.SourceFilter.Builder filter = GetIssueSourceRequest.SourceFilter.newBuilder();
                    if (sourceFilter != null) {
                        // The search reference wraps the filter source's info and also carries
                        // that source's parent when it has one.
                        final RemoteReference.Builder builder =
                                RemoteReference.newBuilder()
                                        .setInfo(sourceFilter.getReferenceInfo());
                        if (sourceFilter.getParent() != null) {
                            builder.setParent(sourceFilter.getParent());
                        }
                        newParent.set(builder.build());

                        filter.setSearch(newParent.get());
                    }
                    final AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();

                    return issueService.GetIssueSource(requestBuilder
                            .setServerType(serverType)
                            .setFilter(filter.build())
                            .setContextId(contextId).setPageControl(PageControl.newBuilder().setSelection(reset ? PageControl.Selection.Reset : PageControl.Selection.Next).build()).build());
                })
                .then((Function<GetIssueSourceResponse, IssueSourcesResponse>) rawResponse -> {
                    // Success needs both a non-null response and no error flag. hasNextPage is
                    // copied from the page info so the caller knows whether to ask again with
                    // reset false.
                    if (rawResponse != null && !rawResponse.hasError()) {
                        return new IssueSourcesResponse(
                                rawResponse.getSourceList()
                                        .stream()
                                        .map(it -> new Source(it.getDisplayName(), it, newParent.get()))
                                        .collect(Collectors.toList()),
                                rawResponse.getPageInfo().getHasNextPage()
                        );
                    } else {
                        final Error error;
                        // Null here means the issues service could not be resolved in the first
                        // step. A local Error is built so the log line and the result take the
                        // same path as a server error.
                        if (rawResponse == null) {
                            error = Error.newBuilder().setMessage("Problem getting issue service from controller").build();
                        } else {
                            error = rawResponse.getError();
                        }
                        logger.error(MessageFormat.format("Error loading sources: {0}", error.getMessage()));
                        return new IssueSourcesResponse(error);
                    }
                })
                .toFuture();

    }

    /**
     * Holds either a page of sources with its next-page flag, or an error state with an empty list
     * and no next page. Only the fact that an error was given is kept, not the Error itself.
     */
    public static class IssueSourcesResponse {
        private final boolean hasError;
        private final List<Source> sources;
        private final boolean hasNextPage;

        public IssueSourcesResponse(final List<Source> sources, final boolean hasNextPage) {
            this(sources, null, hasNextPage);
        }

        public IssueSourcesResponse(final Error error) {
            this(new ArrayList<>(), error, false);
        }

        /**
         * hasError is derived from whether error is null, so the list constructor always yields
         * hasError false.
         */
        private IssueSourcesResponse(final List<Source> sources, final Error error, final boolean hasNextPage) {
            this.hasError = error != null;
            this.sources = sources;
            this.hasNextPage = hasNextPage;
        }

        public List<Source> getSources() {
            return sources;
        }

        public boolean hasError() {
            return hasError;
        }

        public boolean hasNextPage() {
            return hasNextPage;
        }
    }

    /**
     * Display name of one level of the nested source structure, as built by getSourceStructure.
     */
    public static class IssueSelectionLevel {
        private final String displayName;

        public IssueSelectionLevel(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
