/*
 * Presents open-source issues. It has no per-mode scope state, unlike the static-analysis
 * presenter. initView registers a listener for SCA entitlement events: on each event, on the main
 * thread, it hides or rebuilds the warning and turns the manual scan controls on or off to match
 * the entitlement's readiness flag. The same flag from the cached entitlement sets the controls
 * once at start-up.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.SCAIssuesView;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the {@link SCAIssuesView}
 */
public class SCAIssuesViewPresenter extends AbstractIssuesScanViewPresenter<SCAIssue> {

    public SCAIssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable IssuesScanView<SCAIssue> issuesScanView) {
        super(serviceProvider, issuesScanView, new IssuesModelImpl<>());
    }

    @Override
    protected void initView(IssuesModel<SCAIssue> model) {
        super.initView(model);
        // Registered even when there is no view; the handler checks for a view each time it runs.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
            (EntitlementStateEventListener) event -> Threading.runOnMainThreadAsync((Function<Void, Void>) it -> {
                 getView().ifPresent(
                            issuesView -> {
                                if (event.entitlement.isBlackDuckReadyToScan()) {
                                    issuesView.hideWarningMessage();
                                }
                                else {
                                    setWarningMessageComponent();
                                }
                                // The view is looked up again inside the handler, so a view
                                // present at event time is updated even if it was absent during
                                // initView.
                                SCAIssuesView scaIssuesView = getSCAIssuesView();
                                if (scaIssuesView != null) {
                                    scaIssuesView.enableManualScanControls(event.entitlement.isBlackDuckReadyToScan());
                                }
                            }
                    );
                    return null;
                }), EntitlementStateEventFilter.SCA_FEATURE);

        // The first enablement comes from the cached entitlement, after the listener is
        // registered, and applies only when a view exists.
        SCAIssuesView view = getSCAIssuesView();
        Entitlement entitlement = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
        if (view != null) {
            view.enableManualScanControls(entitlement.isBlackDuckReadyToScan());
        }
    }

    @Override
    public void setWarningMessageComponent() {
        // With no scope to track, the warning gets the unspecified filter type and an empty
        // consumer as its scope callback.
        getView().ifPresent(
                issuesView -> getServiceProvider().getService(UiComponentFactory.class).setIssuesViewWarningComponent(issuesView, FilterItem.FilterType.UnspecifiedFilterType, new EmptyConsumer<>())
        );
    }

    @Override
    protected CSLogger initLogger() {
        return Logger.getLogger(SCAIssuesViewPresenter.class.getName());
    }
    @Override
    protected boolean isEntitledForView() {
        return getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isSCAEntitled();
    }

    @Override
    protected Domain getIssueType() {
        return Domain.SCA;
    }

    @Override
    protected CodeSightIssuesTab getTab() {
        return CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS;
    }

    private SCAIssuesView getSCAIssuesView() {
        return (SCAIssuesView) getView().orElse(null);
    }


    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }


    public class TestAccessor {
        public SCAIssuesView getTestView() {
            return SCAIssuesViewPresenter.this.getSCAIssuesView();
        }

    }
}
