/*
 * Presents static-analysis issues and keeps a separate filter scope for each scan mode (auto,
 * manual, remote). The mode and the scopes are held in presenter fields and saved through
 * IssuesViewStateService. initView loads the saved mode and scopes into both the fields and the
 * view, then connects the view's callbacks to updateScope, scanModeChanged and the preference
 * setter. Every scope read or write switches on currentScanMode, so after a mode change, scope
 * edits go to that mode's field. Entitlement events and the all-files-closed plugin state decide
 * whether the warning is hidden or shown. A scope picked from the warning comes back through
 * setIssueViewScope.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SASTIssuesView;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.PluginStateService.PluginStateTypeEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.services.view.SigmaErrorService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem.FilterType;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the {@link SASTIssuesView}
 */
public class SASTIssuesViewPresenter extends AbstractIssuesScanViewPresenter<SASTIssue> {

    /**
     * Starts as AUTO until initView loads the saved mode. The three scope fields below stay null
     * until initView fills them from IssuesViewStateService.
     */
    private ScanMode currentScanMode = ScanMode.AUTO;
    private FilterType currentAutoScope;
    private FilterType currentManualScope;
    private FilterType currentRemoteScope;

    public SASTIssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable IssuesScanView<SASTIssue> issuesScanView) {
        super(serviceProvider, issuesScanView, new IssuesModelImpl<>());

        // Registered in the constructor, so it can fire before initView has loaded the scopes; in
        // that case the chosen scope is null and the FileScope test fails. Each listed mode
        // replaces the FileScope default with its own scope field.
        serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener(pluginStateType -> getView().ifPresent(issuesView -> {
            FilterType currentModeScope = FilterType.FileScope;
            switch (currentScanMode) {
                case AUTO:
                    currentModeScope = currentAutoScope;
                    break;
                case MANUAL:
                    currentModeScope = currentManualScope;
                    break;
                case REMOTE:
                    currentModeScope = currentRemoteScope;
                    break;
            }
            // Acts only when every file is closed and the active mode is filtering by file scope.
            // Then no file can supply issues, so the warning is shown and the filter is reapplied.
            if (pluginStateType.equals(PluginStateTypeEnum.ALL_FILES_CLOSED) && currentModeScope == FilterType.FileScope) {
                setWarningMessageComponentWhenNoIssuesInFileScope();
            }
        })
        );
    }

    @Override
    public void initView(IssuesModel<SASTIssue> model) {
        // Without a view, none of the callbacks or listeners below are set up, but the issue
        // details are still updated at the end.
        super.initView(model);

        SASTIssuesView view = getSASTIssuesView();

        if (view != null) {
            view.setCurrentScopeAction(this::updateScope);
            view.setScanModeChangedAction(this::scanModeChanged);
            view.setUpdateAutoModeCancelsManualScanPreferenceAction(this::setWarnBeforeAutoModeCancelsManualScanPreference);

            IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
            // Each saved value is stored in the field first and then pushed to the view, so the
            // presenter and the view start from the same mode and scopes.
            currentScanMode = issuesViewStateService.getSASTScanningMode();
            view.setScanningMode(currentScanMode);
            currentAutoScope = issuesViewStateService.getSASTIssuesViewAutoScope();
            view.setAutoScope(currentAutoScope);
            currentManualScope = issuesViewStateService.getSASTIssuesViewManualScope();
            view.setManualScope(currentManualScope);
            currentRemoteScope = issuesViewStateService.getSASTIssuesViewRemoteScope();
            view.setRemoteScope(currentRemoteScope);
            PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
            view.setWarnBeforeAutoModeCancelsManualScanPreference(pluginStateService.getWarnBeforeAutoModeCancelsManualScanPreference());

            Entitlement entitlement = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
            // Available scan types come from the cached entitlement at start-up and are refreshed
            // by the entitlement listener below.
            view.updateAvailableScanTypes(entitlement.isSigmaReadyToScan(), entitlement.isCoverityReadyToScan(), issuesViewStateService.getSASTLastManualScanType());

            // Listens only to SAST_FEATURE entitlement events and runs the UI work on the main
            // thread. It uses the view captured here rather than looking the view up again.
            getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
                    (EntitlementStateEventListener) event -> Threading.runOnMainThreadAsync((Function<Void, Void>) it -> {
                        // When the entitlement says SAST can scan, the warning is hidden;
                        // otherwise the warning component is rebuilt from the current state.
                        if (event.entitlement.isSASTReadyToScan()) {
                            getView().ifPresent(IssuesView::hideWarningMessage);
                        }
                        else {
                            setWarningMessageComponent();
                        }
                        view.updateAvailableScanTypes(event.entitlement.isSigmaReadyToScan(), event.entitlement.isCoverityReadyToScan(), issuesViewStateService.getSASTLastManualScanType());
                        return null;
                    }), EntitlementStateEventFilter.SAST_FEATURE);
        }

        updateIssueDetailsView(model.getSelectedIssue());
    }

    @Override
    protected CSLogger initLogger() {
        return Logger.getLogger(SASTIssuesViewPresenter.class.getName());
    }

    @Override
    protected boolean isEntitledForView() {
        return getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isSASTEntitled();
    }

    @Override
    protected Domain getIssueType() {
        return Domain.SAST;
    }

    @Override
    protected CodeSightIssuesTab getTab() {
        return CodeSightIssuesTab.CODE_ANALYSIS;
    }

    @Override
    protected void setWarningMessageComponent() {
        @NotNull SigmaErrorService sigmaErrorService = getServiceProvider().getService(SigmaErrorService.class);
        // The Sigma error component is shown only in AUTO mode. In manual or remote mode, even
        // with the error flag set, the scoped warning is shown, and its scope choice is routed to
        // setIssueViewScope.
        if (sigmaErrorService.getSigmaError() && currentScanMode == ScanMode.AUTO) {
            getView().ifPresent(issuesView -> getServiceProvider().getService(UiComponentFactory.class).showSigmaErrorComponent(issuesView));
        }
        else {
            getView().ifPresent(issuesView -> getServiceProvider().getService(UiComponentFactory.class)
                .setIssuesViewWarningComponent(issuesView, getCurrentScope(), this::setIssueViewScope));
        }
    }

    private void setWarningMessageComponentWhenNoIssuesInFileScope() {
        setWarningMessageComponent();
        applyFilter();
    }

    private SASTIssuesView getSASTIssuesView() {
        // Returns null when there is no view; callers check for null before using it.
        return (SASTIssuesView) getView().orElse(null);
    }

    private void setWarnBeforeAutoModeCancelsManualScanPreference(boolean value) {
        getServiceProvider().getService(PluginStateService.class).setWarnBeforeAutoModeCancelsManualScanPreference(value);
    }

    private void scanModeChanged(ScanMode scanMode) {
        // The mode is stored first so that getCurrentScope, updateScope and the warning logic
        // follow the new mode at once.
        currentScanMode = scanMode;
        ServiceProvider serviceProvider = getServiceProvider();
        ScanService scanService = serviceProvider.getService(ScanService.class);
        getView().ifPresent(view -> {
            // Only MANUAL mode with a previous scan record looks at the last scan. A running scan
            // hides the table for that scan's tool and tier. A successful result shows the table.
            // Any other result hides the table, and the error flag is true only for Failed. AUTO,
            // REMOTE, or no record always show the table.
            if (scanMode != ScanMode.AUTO && scanMode != ScanMode.REMOTE && lastScanInfo != null) {
                FileScanInfo.Result result = lastScanInfo.getLastResult();
                if (isRunning) {
                    hideIssueTableForRunningScanAsync(scanService.getLastRequestedScanToolType(), scanService.getLastRequestedScanTier() == RefreshResultsRequest.Tier.Fast);
                }
                else if (result == FileScanInfo.Result.Succeeded) {
                    view.showIssueTable();
                }
                else {
                    view.hideIssueTableScanError(result == FileScanInfo.Result.Failed);
                }
            }
            else {
                view.showIssueTable();
            }
        });
        // The mode is saved first, then a reload of this tab's issues is requested for the new
        // mode.
        serviceProvider.getService(IssuesViewStateService.class).setSASTScanningMode(scanMode);
        serviceProvider.getService(IssueCoordinator.class).requestReloadIssuesAsync(null, scanMode, getTab());
    }

    private FilterType getCurrentScope() {
        FilterType currentScope;
        switch (currentScanMode) {
            case AUTO:
                currentScope = currentAutoScope;
                break;
            case MANUAL:
                currentScope = currentManualScope;
                break;
            case REMOTE:
                currentScope = currentRemoteScope;
                break;
            default:
                // Any mode other than the three listed falls back to the auto scope.
                currentScope = currentAutoScope;
                break;
        }
        return currentScope;
    }

    /**
     * Stores the scope for the current mode and saves it, then shows the dismissed-on column only
     * for the Dismissed filter, then reapplies the filter. The value must not be null, because the
     * equals call would throw.
     */
    protected void updateScope(FilterType value) {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);

        switch (currentScanMode) {
            case AUTO:
                currentAutoScope = value;
                issuesViewStateService.setSASTIssuesViewAutoScope(value);
                break;
            case MANUAL:
                currentManualScope = value;
                issuesViewStateService.setSASTIssuesViewManualScope(value);
                break;
            case REMOTE:
                currentRemoteScope = value;
                issuesViewStateService.setSASTIssuesViewRemoteScope(value);
                break;
        }

        boolean showDismissedOnColumn = value.equals(FilterType.Dismissed);
        getView().ifPresent(view -> view.setColumnVisible(IssuesModelImpl.COLUMN_DISMISSED_ON, showDismissedOnColumn));

        applyFilter();
    }

    /**
     * Used as the warning component's scope callback. It first moves the view's scope control for
     * the current mode, then runs updateScope. With no view, nothing is changed or saved.
     */
    private void setIssueViewScope(FilterType filterType) {
        SASTIssuesView view = getSASTIssuesView();
        if(view!= null) {
            switch (currentScanMode) {
                case AUTO:
                    view.setAutoScope(filterType);
                    break;
                case MANUAL:
                    view.setManualScope(filterType);
                    break;
                case REMOTE:
                    view.setRemoteScope(filterType);
                    break;
            }
            updateScope(filterType);
        }
    }

    /**
     * Returns a new accessor on each call. It gives tests access to private presenter methods.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }


    public class TestAccessor {
        public void updateSearchString(String value) {
            SASTIssuesViewPresenter.this.updateUserSearchString(value);
        }

        public void updateScope(FilterType filterType) {
            SASTIssuesViewPresenter.this.updateScope(filterType);
        }

        public SASTIssuesView getTestView() {
            return SASTIssuesViewPresenter.this.getSASTIssuesView();
        }

    }
}
