/*
 * Talks to the controller: it asks which authentication method a server uses, sends credentials
 * and publishes the outcome as plugin events, finds and tests the active server for a tool type,
 * and asks for tools to be installed, updated or set up. Services are looked up from the
 * ServiceProvider on every call, and a missing ConfigurationService or ToolService gives a
 * fallback result (a message, null or false) instead of a request. The asynchronous methods run
 * their controller calls from a Fluent background step; getConnectedServerFoundForType and
 * testServerConnection block on futures. Every request carries the current analysis context id.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.ToolService;
import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEvent;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.AuthenticationMethod;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerInfo;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationResponse;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoRequest;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;
import com.telnovia.sig.desktop.controller.services.config.ServerInfoFilter;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionRequest;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.ByteString;

/**
 * ProviderBase supplies getServiceProvider, which most methods use to look up services on each
 * call rather than caching them in fields.
 */
public class AuthenticationServiceImpl extends ProviderBase implements AuthenticationService {

	private final static CSLogger logger = Logger.getLogger( AuthenticationServiceImpl.class.getName() );

	/**
	 * Delay, in seconds, between the start of a non-dry-run setup and the beginning-installation
	 * alert posted by addBeginningInstallMessageAsync.
	 */
	private final static int AUTH_SUCCESS_SLEEP_SECONDS = 2;
	/**
	 * Holds the constructor's provider, which is also passed to ProviderBase;
	 * determineAuthTypeAsync and authenticateAsync reach the configuration service through this
	 * field.
	 */
	private final ServiceProvider serviceProvider;

	public AuthenticationServiceImpl ( @NotNull final ServiceProvider serviceProvider ) {
		super( serviceProvider );
		this.serviceProvider = serviceProvider;
	}

	@Override
	public ListenableFuture<AuthenticationMethodResponse> determineAuthTypeAsync ( final String username, String url, final LicensedToolsConfig.Type toolType ) {
		// The configuration service is optional on ControllerClientService; when it is absent no
		// query is sent and a ready response with unknown method and server type carries the
		// unavailability message.
		final ConfigurationService configurationService = this.serviceProvider.getService( ControllerClientService.class ).getConfigurationService().orElse( null );
		if ( configurationService == null ) {
			return Futures.immediateFuture( AuthenticationMethodResponse.newBuilder()
					.setAuthMethod( AuthenticationMethod.UnknownAuthenticationMethod )
					.setServerType( ServerType.UnknownServerType )
					.setMessage( MessageFormat.format( Messages.getMessage( "ControllerOrServiceUnavailable" ), "ConfigurationService" ) )
					.build() );
		}

		final ServerInfo.AuthInfo.Builder authInfoBuilder = ServerInfo.AuthInfo.newBuilder();
		authInfoBuilder.setUserName( username );

		final ServerInfo.Builder serverInfoBuilder = ServerInfo.newBuilder();
		serverInfoBuilder.setUrl( url )
				.setAuthInfo( authInfoBuilder );
		// Only the Blackduck tool type maps to a concrete server type, BlackDuckHub; any other
		// type, including null, sends UnknownServerType.
		serverInfoBuilder.setType( toolType == LicensedToolsConfig.Type.Blackduck ? ServerType.BlackDuckHub : ServerType.UnknownServerType );

		final AnalysisContextService analysisContextService = this.getServiceProvider().getService( AnalysisContextService.class );
		final AuthenticationMethodRequest authenticationMethodRequest = AuthenticationMethodRequest.newBuilder()
				.setServerInfo( serverInfoBuilder )
				.setContextId( analysisContextService.getContextId() )
				.build();

		// The query is started from Fluent's background step rather than on the caller's thread,
		// and the returned future carries the controller's AuthenticationMethodResponse.
		return Fluent.beginOnBackgroundThread()
				.thenAsync( ignored -> configurationService.queryAuthenticationMethodAsync( authenticationMethodRequest ) )
				.toFuture();
	}

	/**
	 * Resolves to an empty string on success and to a user-facing message on failure, so an empty
	 * result means authenticated. password must be non-null, because createAuthenticationRequest
	 * wraps it in new String(char[]).
	 */
	@Override
	public ListenableFuture<String> authenticateAsync ( final String username,
			final AuthenticationMethod authenticationMethod,
			final ServerType serverType,
			final char[] password,
			final String url,
			final String key ) {
		final ConfigurationService configurationService = this.serviceProvider.getService( ControllerClientService.class ).getConfigurationService().orElse( null );
		// Without a configuration service the unavailability message is returned and no
		// authentication event is published.
		if ( configurationService == null ) {
			return Futures.immediateFuture( MessageFormat.format( Messages.getMessage( "ControllerOrServiceUnavailable" ), "ConfigurationService" ) );
		}

		AuthenticationRequest authenticationRequest = createAuthenticationRequest( username, authenticationMethod, serverType, password, url, key );
		// A null request means a non-empty url failed URL validation; this failure is also
		// reported without publishing an event.
		if ( authenticationRequest == null ) {
			return Futures.immediateFuture( Messages.getMessage( "AuthenticationFailureInvalidServerUrl" ) );
		}

		return Fluent.beginOnBackgroundThread()
				.thenAsync( ignored -> configurationService.authenticateAsync( authenticationRequest ) )
				.then( ( AuthenticationResponse result ) -> {
					// Only a non-null response whose status is not Success counts as a failure; a
					// null response reaches the success path below. Example: a failed status with
					// an empty statusMessage returns the generic
					// AuthenticationFailureWithServerText text, while a non-empty statusMessage is
					// returned as is.
					if ( result != null && result.getStatus() != AuthenticationResponse.Status.Success ) {
						if ( !StringUtils.isEmpty( result.getStatusMessage() ) ) {
							// Both failure branches publish a failed AuthenticationStateEvent
							// before returning their message.
							handleAuthenticationResult( false, serverType, url );
							return result.getStatusMessage();
						} else {
							handleAuthenticationResult( false, serverType, url );
							return Messages.getMessage( "AuthenticationFailureWithServerText" );
						}
					}
					// Success publishes a successful state event for this server type and url,
					// then resolves to the empty string.
					handleAuthenticationResult( true, serverType, url );
					return "";
				} )
				.toFuture();
	}

	@Override
	public ListenableFuture<Void> updateToolAsync ( final LicensedToolsConfig.Type toolType ) {
		return installOrUpdateTool( toolType, true );
	}

	@Override
	public ListenableFuture<Void> installToolAsync ( final LicensedToolsConfig.Type toolType ) {
		return installOrUpdateTool( toolType, false );
	}

	/**
	 * Shared by updateToolAsync (update true) and installToolAsync (update false); unlike
	 * setUpToolAsync it sets no dry-run flag and posts no beginning-installation alert.
	 */
	private ListenableFuture<Void> installOrUpdateTool ( final LicensedToolsConfig.Type toolType, boolean update ) {
		return Fluent.beginOnBackgroundThread()
				.thenAsync( ignored -> {
					// The tool service is looked up inside the background step; when it is absent
					// the chain completes with null and no request is sent.
					final ToolService toolService = this.getServiceProvider().getService( ControllerClientService.class ).getToolService().orElse( null );
					if ( toolService == null ) {
						return MoreFutures.immediateNull();
					}

					final AnalysisContextService analysisContextService = this.getServiceProvider().getService( AnalysisContextService.class );
					final SetupToolRequest.Builder builder = SetupToolRequest.newBuilder()
							.setContextId( analysisContextService.getContextId() )
							.setProjectRootPath( analysisContextService.getContextRoot() );

					// todo Should always have a toolType here?
					if ( toolType != null ) {
						// A null toolType leaves the tool list empty, so the request names no
						// tool.
						builder.addTool( toolType );
					}

					// update selects updateToolsAsync; otherwise setupToolsAsync is called to
					// install.
					if ( update ) {
						return toolService.updateToolsAsync( builder.build() );
					} else {
						return toolService.setupToolsAsync( builder.build() );
					}
				} )
				// Discard the setup response
				.thenAsync( ignored -> {
					// The controller's reply is dropped, so callers only learn of completion
					// through the Void future.
					return MoreFutures.<Void>immediateNull();
				} )
				.toFuture();
	}

	/**
	 * Same request flow as installOrUpdateTool, but forwards dryRun into the request and, for a
	 * real run, schedules a beginning-installation alert when the matching local tools are not yet
	 * available.
	 */
	@Override
	public ListenableFuture<Void> setUpToolAsync ( final LicensedToolsConfig.Type toolType, final boolean dryRun, final boolean update ) {
		return Fluent.beginOnBackgroundThread()
				.thenAsync( ignored -> {
					final ToolService toolService = this.getServiceProvider().getService( ControllerClientService.class ).getToolService().orElse( null );
					if ( toolService == null ) {
						return MoreFutures.immediateNull();
					}

					final ToolStateService toolStateService = this.getServiceProvider().getService( ToolStateService.class );
					// add beginning installation message
					if ( !dryRun ) {
						// Any type other than Blackduck, including null, is checked with
						// isLocalCoverityToolsAvailable. Example: toolType null, dryRun false, no
						// local tools found, so the alert for "coverity-analysis" is scheduled;
						// with dryRun true neither branch posts an alert.
						if ( toolType != LicensedToolsConfig.Type.Blackduck && !toolStateService.isLocalCoverityToolsAvailable() ) {
							// The alert runs on its own background chain, so the setup request
							// below is built and sent without waiting for its delay.
							addBeginningInstallMessageAsync( "coverity-analysis" );
						} else if ( toolType == LicensedToolsConfig.Type.Blackduck && !toolStateService.isLocalBlackDuckToolsAvailable() ) {
							addBeginningInstallMessageAsync( "blackduck" );
						}
					}

					final AnalysisContextService analysisContextService = this.getServiceProvider().getService( AnalysisContextService.class );
					// isDryRun is the only field this request adds over the one built in
					// installOrUpdateTool.
					final SetupToolRequest.Builder builder = SetupToolRequest.newBuilder()
							.setContextId( analysisContextService.getContextId() )
							.setProjectRootPath( analysisContextService.getContextRoot() )
							.setIsDryRun( dryRun );

					// todo Should always have a toolType here?
					if ( toolType != null ) {
						builder.addTool( toolType );
					}

					if ( update ) {
						return toolService.updateToolsAsync( builder.build() );
					} else {
						return toolService.setupToolsAsync( builder.build() );
					}
				} )
				// Discard the setup response
				.thenAsync( ignored -> {
					return MoreFutures.<Void>immediateNull();
				} )
				.toFuture();
	}

	/**
	 * Blocks the calling thread twice: once on the active-server lookup and once inside
	 * testServerConnection. Blackduck looks for a BlackDuckHub server; any other type, including
	 * null, accepts SynopsysPlatform or CoverityConnect.
	 */
	@Override
	public boolean getConnectedServerFoundForType ( LicensedToolsConfig.Type toolType ) {
		// Starts from the default ServerInfo so that, when there is no lookup future or the lookup
		// throws, the connection test still runs against an empty server description.
		ServerInfo serverInfo = ServerInfo.getDefaultInstance();
		GetActiveServerInfoResponse activeServerInfoResponse;
		try {
			if ( toolType == LicensedToolsConfig.Type.Blackduck ) {
				ListenableFuture<GetActiveServerInfoResponse> activeServerFuture = this.getActiveServerOfTypes( ServerType.BlackDuckHub );
				// getActiveServerOfTypes returns null when there is no configuration service.
				if ( activeServerFuture != null ) {
					activeServerInfoResponse = activeServerFuture.get();
					serverInfo = activeServerInfoResponse.getServerInfo();
				}

			} else {
				ListenableFuture<GetActiveServerInfoResponse> activeServerFuture = this.getActiveServerOfTypes( ServerType.SynopsysPlatform, ServerType.CoverityConnect );
				if ( activeServerFuture != null ) {
					activeServerInfoResponse = activeServerFuture.get();
					serverInfo = activeServerInfoResponse.getServerInfo();
				}
			}
		} catch ( InterruptedException | ExecutionException e ) {
			// Lookup failures are logged and fall through to the connection test with whatever
			// serverInfo holds.
			logger.error( "Error getting the connected server associated with the given tool type: " + toolType, e );
		}

		TestServerConnectionResponse response = testServerConnection( serverInfo );

		// testServerConnection can return null when no configuration service exists or the call
		// fails, which is reported as no connected server.
		return response != null && response.getStatus() == TestServerConnectionResponse.Status.Success;
	}

	/**
	 * Returns null, not a failed future, when the configuration service is absent, so callers must
	 * check for null. The types become the request's server-type filter in the order given; with
	 * no types the filter list is empty.
	 */
	@Override
	public ListenableFuture<GetActiveServerInfoResponse> getActiveServerOfTypes ( final ServerType... types ) {

		final AnalysisContextService analysisContextService = this.getServiceProvider().getService( AnalysisContextService.class );
		final GetActiveServerInfoRequest activeServerInfoRequest = GetActiveServerInfoRequest
				.newBuilder()
				.setProjectRootPath( analysisContextService.getContextRoot() )
				.setContextId( analysisContextService.getContextId() )
				.setFilter( ServerInfoFilter.newBuilder().addAllServerTypes( Arrays.asList( types ) ) )
				.build();

		// An AtomicReference lets the ifPresent lambda hand its future back, since a lambda cannot
		// assign a local variable.
		final AtomicReference<ListenableFuture<GetActiveServerInfoResponse>> serverInfoResponse = new AtomicReference<>();
		this.getServiceProvider().getService( ControllerClientService.class ).getConfigurationService().ifPresent( configurationService -> {
			serverInfoResponse.set( configurationService.getActiveServerInfoAsync( activeServerInfoRequest ) );
		} );
		return serverInfoResponse.get();
	}

	/**
	 * Publishes the outcome as an AuthenticationStateEvent, routed to listeners by the event
	 * filter derived from the server type.
	 */
	private void handleAuthenticationResult ( boolean success, ServerType serverType, String url ) {
		AuthenticationStateEvent authenticationStateEvent = new AuthenticationStateEvent( new Authentication( serverType, url, success ) );
		this.getServiceProvider().getService( PluginEventService.class )
				.notifyPluginEventListenersAsync( authenticationStateEvent, ConversionUtils.serverTypeToEventFilter( serverType ) );
	}

	/**
	 * Waits on the controller's test future; returns null when there is no configuration service,
	 * or after logging when the wait throws.
	 */
	@Override
	public TestServerConnectionResponse testServerConnection ( ServerInfo serverInfo ) {
		final TestServerConnectionRequest testServerConnectionRequest = TestServerConnectionRequest.newBuilder()
				.setContextId( this.getServiceProvider().getService( AnalysisContextService.class ).getContextId() )
				.setServerInfo( serverInfo )
				.build();

		final AtomicReference<TestServerConnectionResponse> serverConnectionResponse = new AtomicReference<>();
		this.getServiceProvider().getService( ControllerClientService.class ).getConfigurationService()
				.map( configurationService -> configurationService.getTestServerConnectionResponse( testServerConnectionRequest ) )
				.ifPresent( testServerConnectionResponse -> {
					try {
						serverConnectionResponse.set( testServerConnectionResponse.get() );
					} catch ( InterruptedException | ExecutionException e ) {
						logger.error( "Exception thrown while validating credentials: ", e );
					}
				} );

		return serverConnectionResponse.get();
	}

	/**
	 * Builds the request for authenticateAsync, returning null only when a non-empty url fails
	 * validation. A null or empty url skips validation and leaves the server url unset. keyFile is
	 * stored beside the password key in the auth info.
	 */
	private AuthenticationRequest createAuthenticationRequest ( String username, AuthenticationMethod authMethod, ServerType type, char[] password, String url, String keyFile ) {
		ServerInfo.AuthInfo.Builder authInfoBuilder = ServerInfo.AuthInfo.newBuilder();
		ServerInfo.Builder serverInfoBuilder = ServerInfo.newBuilder();
		AuthenticationRequest.Builder authenticationRequestBuilder = AuthenticationRequest.newBuilder();
		if ( StringUtils.isNotEmpty( url ) ) {
			// The boolean from createUrlAndRun is taken as URL validity; the callback stores the
			// parsed URL's string form rather than the raw input.
			boolean isValidServerUrl = UrlUtils.createUrlAndRun( url, entitlementServerUrl -> serverInfoBuilder.setUrl( entitlementServerUrl.toString() ) );
			if ( !isValidServerUrl ) {
				return null;
			}
		}

		// The password characters are encoded as UTF-8 and copied into the ByteString key.
		// Example: "päss" has 4 chars but becomes 5 bytes, since ä takes two bytes in UTF-8.
		byte[] pwBytes = new String( password ).getBytes( StandardCharsets.UTF_8 );
		authInfoBuilder.setUserName( username )
				.setMethod( authMethod )
				.setKey( ByteString.copyFrom( pwBytes ) )
				.setKeyFile( keyFile );

		serverInfoBuilder.setType( type ).setAuthInfo( authInfoBuilder );
		AnalysisContextService analysisContextService = this.getServiceProvider().getService( AnalysisContextService.class );
		authenticationRequestBuilder.setContextId( analysisContextService.getContextId() )
				.setServerInfo( serverInfoBuilder )
				.build();
		return authenticationRequestBuilder.build();
	}

	/**
	 * The Fluent chain is not returned, so callers cannot wait for the alert. It sleeps
	 * AUTH_SUCCESS_SLEEP_SECONDS (2 s) on the background thread, then adds or updates the
	 * beginning-installation alert naming productName.
	 */
	private void addBeginningInstallMessageAsync ( String productName ) {
		Fluent.beginOnBackgroundThread()
				.thenAsync( ignored -> {
					TimeUnit.SECONDS.sleep( AUTH_SUCCESS_SLEEP_SECONDS );
					this.getServiceProvider().getService( NotificationsCoordinator.class )
							.addOrUpdateAlert( NotificationMessageUtils.newBeginningInstallationMessage( this.getServiceProvider(), productName ) );
					return MoreFutures.immediateNull();
				} );
	}
}
