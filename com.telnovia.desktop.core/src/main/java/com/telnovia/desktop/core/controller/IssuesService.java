/*
 * Declares the asynchronous calls the desktop client makes for issue data. These cover dismissing
 * issues, updating a component, listing issues, and reading one issue's details, event
 * information, source structure and source. They also load and store issue filters and fetch scan
 * information. Every method takes one request message and returns a ListenableFuture of the
 * matching response, so callers attach callbacks or block on get rather than waiting inside the
 * call. Dismiss and component update use messages from the services.issues package, and the other
 * eight use the v1 package.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesResponse;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueFiltersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueFiltersResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersResponse;

public interface IssuesService {
    ListenableFuture<DismissIssuesResponse> DismissIssueAsync(DismissIssuesRequest request);

    ListenableFuture<UpdateComponentResponse> UpdateComponentAsync(UpdateComponentRequest request);

    ListenableFuture<GetIssuesListResponse> GetIssuesListAsync(GetIssuesListRequest request);

    ListenableFuture<GetIssueDetailsResponse> GetIssueDetailsAsync(GetIssueDetailsRequest request);

    /**
     * This method and the next four lack the Async suffix, yet like every method here they return
     * a future and do not wait for the reply.
     */
    ListenableFuture<GetIssueEventInformationResponse> GetIssueEventInformation(GetIssueEventInformationRequest request);

    ListenableFuture<GetIssueSourceStructureResponse> GetIssueSourceStructure(GetIssueSourceStructureRequest request);

    ListenableFuture<GetIssueSourceResponse> GetIssueSource(GetIssueSourceRequest request);

    ListenableFuture<GetIssueFiltersResponse> GetIssueFilters(GetIssueFiltersRequest request);

    ListenableFuture<StoreIssueFiltersResponse> StoreIssueFilters(StoreIssueFiltersRequest request);

    /**
     * The historical scan lookup takes and returns the plain ScanInfo request and response pair,
     * which no other method in this interface uses.
     */
    ListenableFuture<ScanInfoResponse> GetHistoricalScanInfoAsync(ScanInfoRequest request);
}
