/*
 * Asks the controller's issues service, on a background thread, for two things: the chain of
 * levels that make up an issue source, and one page of selectable sources. Both requests carry the
 * current analysis context id and use the context info's server type when it has one, otherwise
 * its converted scan type. When no issues service is available, the structure query returns an
 * empty list and the sources query returns an error response. Paging of sources is driven by the
 * caller's reset flag, with the server tracking the position. Results are returned as the nested
 * IssueSourcesResponse and IssueSelectionLevel types.
 */
package com.telnovia.desktop.core.issues.services;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.issues.models.Source;
import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.models.converters.ContextConverter;
import com.telnovia.desktop.core.models.converters.scan.configuration.ScanConfigTypeConverter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.RemoteReference;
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
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class IssueSourcesLoader {
    private final ServiceProvider serviceProvider;
    /**
     * Used only to log failures from getAvailableSources.
     */
    private final CSLogger logger = Logger.getLogger(IssueSourcesLoader.class);

    public IssueSourcesLoader(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Flattens the nested container chain into a list ordered from the outermost level down. For
     * example, a container A whose child is B, where B has no child, yields [A, B].
     */
    public ListenableFuture<List<IssueSelectionLevel>> getSourceStructure(SourceSelectionContextInfo contextInfo) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(v -> {
                    IssuesService issueService = serviceProvider.getService(ControllerClientService.class)
                            .getIssuesService()
                            .orElse(null);
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }
                    GetIssueSourceStructureRequest.Builder requestBuilder = GetIssueSourceStructureRequest.newBuilder();
                    requestBuilder.setContextId(serviceProvider.getService(AnalysisContextService.class).getContextId())
                            .setContext(Objects.requireNonNull(new ContextConverter().convertBack(contextInfo.getContext())));
                    // A server type takes precedence; the scan type is converted only when the
                    // server type is null.
                    if (contextInfo.getServerType() != null) {
                        requestBuilder.setServerType(contextInfo.getServerType());
                    } else {
                        requestBuilder.setScanType(new ScanConfigTypeConverter().convertBack(contextInfo.getScanType()));
                    }
                    return issueService.GetIssueSourceStructure(requestBuilder.build());
                }).then(given -> {
                    GetIssueSourceStructureResponse response = (GetIssueSourceStructureResponse) given;
                    List<IssueSelectionLevel> list = new ArrayList<>();
                    if (response == null) {
                        return list;
                    }
                    GetIssueSourceStructureResponse.SourceContainer currentNode = response.getContainerStructure();
                    while (currentNode != null) {
                        list.add(new IssueSelectionLevel(currentNode.getDisplayName()));
                        // hasChild ends the walk, since the protobuf getter for an unset child
                        // returns an empty default container rather than null.
                        if (currentNode.hasChild()) {
                            currentNode = currentNode.getChild();
                        } else {
                            currentNode = null;
                        }
                    }
                    return list;
                })
                .toFuture();
    }

    /**
     * When reset is true the first page of sources is requested; otherwise the page after the last
     * one returned.
     */
    public ListenableFuture<IssueSourcesResponse> getAvailableSources(SourceSelectionContextInfo contextInfo, Source sourceFilter, boolean reset) {
        // Carries the reference built from sourceFilter from the request stage to the response
        // stage, where it becomes the parent of every returned Source. It stays null when no
        // filter is given.
        AtomicReference<RemoteReference> newParent = new AtomicReference<>();
        return Fluent.beginOnBackgroundThread()
                .thenAsync(v -> {
                    IssuesService issueService = serviceProvider.getService(ControllerClientService.class)
                            .getIssuesService()
                            .orElse(null);
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }
                    GetIssueSourceRequest.Builder requestBuilder = GetIssueSourceRequest.newBuilder();
                    GetIssueSourceRequest.SourceFilter.Builder filter = GetIssueSourceRequest.SourceFilter.newBuilder();
                    if (sourceFilter != null) {
                        // The search reference combines the filter's reference info with its
                        // parent when it has one.
                        RemoteReference.Builder temp = RemoteReference.newBuilder().setInfo(sourceFilter.getReferenceInfo());
                        if (sourceFilter.getParent() != null) {
                            temp.setParent(sourceFilter.getParent());
                        }
                        newParent.set(temp.build());
                        filter.setSearch(newParent.get());
                    }

                    AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
                    // Same precedence as in getSourceStructure, written with the opposite test.
                    if (contextInfo.getServerType() == null) {
                        requestBuilder.setScanType(new ScanConfigTypeConverter().convertBack(contextInfo.getScanType()));
                    } else {
                        requestBuilder.setServerType(contextInfo.getServerType());
                    }
                    return issueService.GetIssueSource(requestBuilder
                            .setFilter(filter.build())
                            .setContextId(contextId)
                            .setPageControl(PageControl.newBuilder()
                                    .setSelection(reset ? PageControl.Selection.Reset : PageControl.Selection.Next)
                                    .build()
                            )
                            .build()
                    );
                })
                .then(given -> {
                    GetIssueSourceResponse response = (GetIssueSourceResponse) given;
                    // A missing service and a server error are both logged and turned into an
                    // error response with an empty source list.
                    if (response == null || response.hasError()) {
                        Error error = response == null ? Error.newBuilder().setMessage("Problem getting issue service from controller").build() : response.getError();
                        logger.error(MessageFormat.format("Error loading sources: {0}", error.getMessage()));
                        return new IssueSourcesResponse(error);
                    }
                    // The display name, the raw source and the filter reference are kept for each
                    // returned source, in server order.
                    return new IssueSourcesResponse(
                            response.getSourceList().stream().map(source -> new Source(source.getDisplayName(), source, newParent.get())).collect(Collectors.toList()),
                            response.getPageInfo().getHasNextPage()
                    );
                })
                .toFuture();

    }

    /**
     * Holds either one page of sources with its next page flag, or an error state with an empty
     * list and no next page, so callers can read the sources without checking for null.
     */
    public static class IssueSourcesResponse {
        private final boolean hasError;
        private final List<Source> sources;
        private final boolean hasNextPage;

        public IssueSourcesResponse(List<Source> sources, boolean hasNextPage) {
            this(sources, null, hasNextPage);
        }

        public IssueSourcesResponse(Error error) {
            this(new ArrayList<>(), error, false);
        }
        /**
         * hasError is derived from whether an Error was given; only its presence is kept.
         */
        private IssueSourcesResponse(List<Source> sources, Error error, boolean hasNextPage) {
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
     * Holds one level of a source structure, in the order produced by getSourceStructure.
     */
    public static class IssueSelectionLevel {
        private final String displayName;

        public IssueSelectionLevel(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
