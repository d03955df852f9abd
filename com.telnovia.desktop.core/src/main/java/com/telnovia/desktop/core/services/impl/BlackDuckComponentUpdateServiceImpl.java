/*
 * Asks the controller's issues service to move the component behind an issue to a target version.
 * The request is built on the calling thread with the current analysis context id; in the
 * background chain the current context is first observed through
 * AnalysisContextObservationService, and only then is UpdateComponentAsync sent.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.scan.BlackDuckComponentUpdateService;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;

import org.jetbrains.annotations.NotNull;

public class BlackDuckComponentUpdateServiceImpl extends ProviderBase implements BlackDuckComponentUpdateService {

	public BlackDuckComponentUpdateServiceImpl ( final @NotNull ServiceProvider serviceProvider ) {
		super( serviceProvider );
	}

	@Override
	public ListenableFuture<UpdateComponentResponse> updateComponentAsync ( String issueId, String targetVersion ) {
		final IssuesService issuesService = this.getServiceProvider().getService( ControllerClientService.class )
				.getIssuesService().orElse( null );

		// Without an issues service the returned future completes with null, so callers must allow
		// a null UpdateComponentResponse.
		if ( issuesService == null ) {
			return Futures.immediateFuture( null );
		}
		// The context id is read once here, before the background steps run, so a context change
		// after this call does not alter the request.
		AnalysisContext.Id contextId = this.getServiceProvider().getService( AnalysisContextService.class ).getContextId();
		UpdateComponentRequest request = UpdateComponentRequest.newBuilder().setContextId( contextId ).setIssueId( issueId ).setTargetVersion( targetVersion ).build();

		return Fluent.beginOnBackgroundThread()
				.then( () -> this.getServiceProvider().getService( AnalysisContextObservationService.class ).observeCurrentContext() )
				.thenAsync( ( ( ignored ) -> issuesService.UpdateComponentAsync( request ) ) )
				.toFuture();
	}
}
