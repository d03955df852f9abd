/*
 * Keeps a cached snapshot of the user's product entitlements and refreshes it from the
 * controller's registration service. checkEntitlements sends a GetEntitlementsRequest for the
 * current analysis context off the calling thread. It builds an Entitlement from the products,
 * features and tools in the response and compares it with the cached one to decide which
 * entitlement event filters changed. It then swaps in the new value and broadcasts. License,
 * tool-state and authentication listeners registered in the constructor all lead to that same
 * check, while the startupComplete flag gates the one-time startup handling and every broadcast;
 * resetAsync clears both.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEvent;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventListener;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventListener;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.EntitlementInfo;
import com.telnovia.sig.desktop.controller.services.FeatureEntitlements;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsRequest;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsResponse;
import com.telnovia.sig.desktop.controller.services.ProductEntitlements;
import com.telnovia.sig.desktop.controller.services.ToolInformation;
import com.telnovia.sig.desktop.controller.services.ToolStateInfo;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class EntitlementServiceImpl extends ProviderBase implements EntitlementService, PlugInStateProvider {

    /**
     * False until the first entitlement response has been handled; getAndSet in checkEntitlements
     * makes the startup branch run once per reset, and broadcasts are skipped while it is false.
     */
    private final AtomicBoolean startupComplete = new AtomicBoolean();
    /**
     * Starting and reset value: every flag off, no authentications, and a standard edition license
     * in the NoLicense state, so reads before the first check see nothing entitled.
     */
    public static final Entitlement NO_ENTITLEMENTS = new Entitlement(false,
            new StandardEditionLicense(false, false, null, CheckLicenseResponse.LicenseState.NoLicense), false, false,
            false, false, false, false, false, null, null, false, false);

    /**
     * Each check replaces the whole snapshot object rather than changing it, and readers take it
     * through getCachedProductEntitlement.
     */
    private AtomicReference<Entitlement> entitlement = new AtomicReference<>(EntitlementServiceImpl.NO_ENTITLEMENTS);

    public EntitlementServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        // All three listeners lead to checkEntitlements, so a controller license message, a valid
        // standard edition import or registration, any tool state change, or an entitlement-server
        // authentication change each cause a fresh pull from the controller.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
                (LicenseStateEventListener) event -> handleLicenseEvent(event),
                EnumSet.of(LicenseStateEventFilter.CONTROLLER_LICENSE_MESSAGE, LicenseStateEventFilter.VALID_STANDARD_EDITION_LICENSE_IMPORTED, LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION));
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
                (ToolStateEventListener) event -> handleToolStateEvent(event),
                ToolStateEventFilter.ALL);
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
                (AuthenticationStateEventListener) event -> handleAuthenticationEvent(event),
                AuthenticationStateEventFilter.ENTITLEMENT_SERVERS);
    }

    /** Pull entitlement information from the controller */
    @Override
    public void checkEntitlements() {
        AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);
        PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
        ProductsCoordinator productsCoordinator = getServiceProvider().getService(ProductsCoordinator.class);

        // Tells the coordinator a check is underway; the matching productEntitlementCheckComplete
        // call comes from broadcastEntitlementStateEvents once the response has been handled.
        productsCoordinator.productEntitlementCheckStarting();

        ControllerClientService controllerClientService = getServiceProvider().getService(ControllerClientService.class);

        // The request is made only when the controller client offers a registration service; it is
        // issued on a background thread and the response is handled in the consumer below.
        controllerClientService.getRegistrationService()
                .ifPresent(regServ -> Fluent.beginOnBackgroundThread()
                        .thenAsync(ignored -> regServ.getEntitlementsRequest(GetEntitlementsRequest.newBuilder().setId(acService.getContextId()).build()))
                        .then((Consumer<GetEntitlementsResponse>) res -> {
                            ProductEntitlements products = res.getProducts();
                            FeatureEntitlements features = res.getFeatures();
                            ToolInformation tools = res.getTools();
                            EntitlementInfo standardEditionEntitlementInfo = products.getCodeSightStandardEditionEntitlement().getEntitlementInfo();
                            // Either authentication may be null, which is why the comparisons
                            // further down use Objects.equals.
                            Authentication bdAuth = getAuthentication(tools.getBlackDuckInfo());
                            Authentication covAuth = getAuthentication(tools.getCoverityInfo());

                            // Arguments are positional and follow the same order as
                            // NO_ENTITLEMENTS: standard edition flag and license, Coverity and
                            // Black Duck product flags, SCA and static feature flags, Coverity,
                            // Sigma and Black Duck tool presence, the two authentications, then
                            // the Polaris and Software Risk Manager flags.
                            Entitlement entitlement = new Entitlement(
                                    standardEditionEntitlementInfo.getEntitled(),
                                    getServiceProvider().getService(StandardEditionLicenseService.class).createLicense(
                                            standardEditionEntitlementInfo.getLicense().getIsTrial(),
                                            standardEditionEntitlementInfo.getEntitled(),
                                            standardEditionEntitlementInfo.getLicense().getExpiry(),
                                            standardEditionEntitlementInfo.getLicense().getState()),
                                    products.getCoverityEntitlement().getEntitlementInfo().getEntitled(),
                                    products.getBlackDuckEntitlement().getEntitlementInfo().getEntitled(),
                                    features.getRapidScanScaEntitlement().getInfo().getEntitled(),
                                    features.getRapidScanStaticEntitlement().getInfo().getEntitled(),
                                    tools.getCoverityInfo().hasTool(),
                                    tools.getSigmaInfo().hasTool(),
                                    tools.getBlackDuckInfo().hasTool(),
                                    covAuth,
                                    bdAuth,
                                    products.getPolarisEntitlement().getEntitlementInfo().getEntitled(),
                                    products.getSoftwareRiskManagerEntitlement().getEntitlementInfo().getEntitled());

                            // Collects only the filters whose underlying values differ between the
                            // cached and the new snapshot. For example, if only Black Duck's
                            // ready-to-scan state flips from false to true, just the SCA_FEATURE
                            // filters are added. An identical response leaves the set empty, and
                            // it is still passed to the broadcast.
                            EnumSet<EntitlementStateEventFilter> filter = EnumSet.noneOf(EntitlementStateEventFilter.class);
                            Entitlement currentEntitlement = this.entitlement.get();
                            if (currentEntitlement.isCoverityEntitled() != entitlement.isCoverityEntitled()
                                    || currentEntitlement.isCoverityReadyToScan() != entitlement.isCoverityReadyToScan()
                                    || !Objects.equals(currentEntitlement.getCoverityAuthentication(), entitlement.getCoverityAuthentication())) {
                                filter.add(EntitlementStateEventFilter.COVERITY);
                            }
                            if (currentEntitlement.isBlackDuckEntitled() != entitlement.isBlackDuckEntitled()
                                    || !Objects.equals(currentEntitlement.getBlackDuckAuthentication(), entitlement.getBlackDuckAuthentication())) {
                                filter.add(EntitlementStateEventFilter.BLACK_DUCK);
                            }
                            if (currentEntitlement.isStandardEditionEntitled() != entitlement.isStandardEditionEntitled()
                                    || !currentEntitlement.getStandardEditionLicense().equals(entitlement.getStandardEditionLicense())) {
                                filter.add(EntitlementStateEventFilter.STANDARD_EDITION);
                            }
                            if (currentEntitlement.isBlackDuckReadyToScan() != entitlement.isBlackDuckReadyToScan()
                                    || currentEntitlement.isSCAEntitled() != entitlement.isSCAEntitled()) {
                                // SCA_FEATURE and SAST_FEATURE are groups of filters, hence addAll
                                // rather than add.
                                filter.addAll(EntitlementStateEventFilter.SCA_FEATURE);
                            }
                            if (currentEntitlement.isSigmaReadyToScan() != entitlement.isSigmaReadyToScan()
                                    || currentEntitlement.isSASTEntitled() != entitlement.isSASTEntitled()) {
                                filter.addAll(EntitlementStateEventFilter.SAST_FEATURE);
                            }

                            // Stored before the startup branch and the broadcast because both read
                            // the snapshot back through getCachedProductEntitlement.
                            this.entitlement.set(entitlement);
                            // Runs only on the first response after construction or reset. With no
                            // product ready to scan and no team view entitlement, the products tab
                            // is forced open. Otherwise the tab and welcome message are shown only
                            // when the plugin state asks for it, and that request is then cleared
                            // so it appears once.
                            if (!startupComplete.getAndSet(true)) {
                                if (!getCachedProductEntitlement().isAnyProductReadyToScan() && !getCachedProductEntitlement().isEntitledToTeamView()) {
                                    productsCoordinator.forceShowProductsTab();
                                } else if (pluginStateService.shouldForceShowWelcomeMessage()) {
                                    productsCoordinator.forceShowProductsTab();
                                    productsCoordinator.showWelcomeMessage();
                                    pluginStateService.setShouldForceShowWelcomeMessage(false);
                                }
                            }

                            // startupComplete is already true here, so every handled response
                            // reaches the broadcast.
                            broadcastEntitlementStateEvents(filter);
                        }));
    }

    /**
     * Returns null when the tool info is the default message or lacks a server or a connection
     * state. Otherwise it keeps the server type and URL and marks the tool authenticated only for
     * a Success connection status.
     */
    private Authentication getAuthentication(ToolStateInfo tool) {
        if (tool.equals(ToolStateInfo.getDefaultInstance()) || !tool.hasServer() || !tool.hasServerConnectionState())
            return null;

        return new Authentication(
                tool.getServer().getType(),
                tool.getServer().getUrl(),
                tool.getServerConnectionState().getServerConnectionStatus() == TestServerConnectionResponse.Status.Success
        );
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Installs a fresh reference holding NO_ENTITLEMENTS and clears startupComplete, so the
        // next check repeats the startup handling; the work is done before returning, so the
        // returned future is already complete.
        entitlement = new AtomicReference<>(NO_ENTITLEMENTS);
        startupComplete.set(false);
        return MoreFutures.immediateNull();
    }

    /**
     * Returns the local copy of the current product entitlements.  This is updated when {@link #checkEntitlements()} is called.
     */
    @Override
    public Entitlement getCachedProductEntitlement() {
        return entitlement.get();
    }

    @Override
    public Boolean isStartupComplete() {
        return startupComplete.get();
    }

    /** When a tool state changes, re-verify license/authentication/entitlement status */
    private void handleToolStateEvent(ToolStateEvent toolStateEvent) {
        checkEntitlements();
    }

    /** When the authentication state changes, refresh the installed tools and re-check entitlements */
    private void handleAuthenticationEvent(AuthenticationStateEvent authenticationStateEvent) {

        // The installed-tool state for the current context is updated first, and only then are
        // entitlements re-checked.
        AnalysisContext.Id id = getServiceProvider().getService(AnalysisContextService.class).getContextId();
        getServiceProvider().getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(id);
        checkEntitlements();
    }

    /** When a license event comes in, re-verify license/authentication/entitlement status */
    private void handleLicenseEvent(LicenseStateEvent event) {
        checkEntitlements();
    }

    @Override
    public void broadcastEntitlementStateEvents(Set<EntitlementStateEventFilter> filter) {
        // Before the first check has completed nothing is sent, including the coordinator's
        // completion notice. The event carries the cached snapshot as read on the background
        // thread, and the coordinator is told the check is complete after the asynchronous
        // notification has been started.
        if (startupComplete.get()) {
            Threading.runOnBackgroundThreadAsync(
                    (Function<Void, Void>) aVoid -> {
                        getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(new EntitlementStateEvent(getCachedProductEntitlement()), filter);
                        getServiceProvider().getService(ProductsCoordinator.class).productEntitlementCheckComplete();
                        return null;
                    });
        }
    }
}
