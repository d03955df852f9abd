/*
 * Controls the My View scan header: the scan mode switch, the scan configuration dropdown, and the
 * start and cancel actions. The constructor wires the header's actions, creates the dropdown, and
 * subscribes to scan state and scan config events. It then replays the saved scan mode on the main
 * thread so the header and dropdown match it. Mode changes are saved to IssuesViewStateService and
 * forwarded to the registered callback. Starting a scan records the selected config, which
 * MyViewPresenter reads for its progress message. Manual scan events keep the job id that
 * cancelScan sends.
 */
package com.telnovia.desktop.core.issues.presenters.myView;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.issues.MyViewScansCoordinator;
import com.telnovia.desktop.core.issues.views.myView.MyViewScanHeader;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.scan.event.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEventFilter;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyViewScanPresenter extends AbstractViewPresenter<MyViewScanHeader, Model> {

    private final MyViewScanHeader scanHeaderView;
    private final ScanConfigDropdownPresenter dropdownPresenter;
    /**
     * No-op defaults until a caller registers its own consumers.
     */
    private Consumer<ScanModeV2> scanModeChangedCallback = new EmptyConsumer<>();
    private Consumer<ScanType> scanStartedCallback = new EmptyConsumer<>();

    /**
     * Job id of the running manual scan. It is taken from non-complete manual events and cleared
     * on completion, and cancelScan sends it.
     */
    private String currentScanJobId = null;
    /**
     * Config chosen at the last start from this header; null until a scan is started here.
     */
    private String currentScanConfig = null;

    public MyViewScanPresenter(
        @NotNull ServiceProvider serviceProvider,
        @NotNull MyViewScanHeader view,
        @Nullable Model model
    ) {
        super(serviceProvider, view, model);
        scanHeaderView = view;
        scanHeaderView.setScanModeChangedAction(this::scanModeChanged);
        scanHeaderView.setScanActions(this::startScan, this::cancelScan);

        dropdownPresenter = serviceProvider.getService(UiComponentFactory.class).createScanConfigSelectionComponent(scanHeaderView);
        // Stays disabled until a mode is applied; scanModeChanged enables it only for MANUAL mode.
        dropdownPresenter.setEnabled(false);

        ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        scanStateService.subscribeScanStateChangedListener(this::onScanStateChanged);

        // Every scan config state event rechecks whether the manual scan controls can be used.
        // That depends on the current mode and on whether at least one config is configured.
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (ScanConfigStateEventListener) listener -> scanHeaderView.updateManualScanControlsState(
                                getServiceProvider().getService(IssuesViewStateService.class).getMyViewScanMode(),
                                dropdownPresenter.getAtLeastOneConfiguredScanConfig()
                        ),
                        Set.of(ScanConfigStateEventFilter.values())
                );

        // Replays the saved mode on the main thread after construction. This saves it again,
        // updates the header and dropdown, and calls whichever mode callback is registered by
        // then.
        Fluent.beginOnMainThread()
                .thenAsync(unused -> {
                    ScanModeV2 scanMode = getServiceProvider().getService(IssuesViewStateService.class).getMyViewScanMode();
                    scanModeChanged(scanMode);

                    return MoreFutures.immediateNull();
                });
    }

    @Override
    protected void initView(Model unused) {
        super.initView(unused);
    }

    private void scanModeChanged(ScanModeV2 mode) {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        // The mode is saved before the callback runs, so code reading IssuesViewStateService, such
        // as MyViewPresenter's page loading, sees the new mode.
        issuesViewStateService.setMyViewScanMode(mode);

        scanHeaderView.updateManualScanControlsState(mode, dropdownPresenter.getAtLeastOneConfiguredScanConfig());
        dropdownPresenter.setEnabled(mode == ScanModeV2.MANUAL);
        scanModeChangedCallback.accept(mode);
    }

    private void startScan() {
        Fluent.beginOnBackgroundThread()
                .thenAsync(unused -> {
                    // Stored before the start call so getCurrentScanConfig can return it when the
                    // in-progress cover message is built.
                    currentScanConfig = dropdownPresenter.getSelectedScanConfig();
                    // TODO: Pull in latest tool states.
                    serviceProvider.getService(MyViewScansCoordinator.class).startScan(
                            currentScanConfig,
                            ImmutableSet.of(),
                            RefreshResultsRequest.Tier.Full,
                            RefreshResultsRequest.Trigger.UserRequested,
                            LicensedToolsConfig.Type.Bridge
                    );
                    return MoreFutures.immediateNull();
                });
    }

    private void cancelScan() {
        Fluent.beginOnBackgroundThread()
                .thenAsync(unused -> {
                    // The cancel request is sent only when the controller's analysis service is
                    // available; otherwise nothing happens.
                    serviceProvider.getService(ControllerClientService.class).getAnalysisService().ifPresent(analysisService -> {
                        CancelRequest request = CancelRequest.newBuilder()
                                .addJobs(currentScanJobId)
                                .build();
                        analysisService.cancelJobs(request);
                    });
                    return MoreFutures.immediateNull();
                });
    }

    private void onScanStateChanged(ScanStateChangedEvent event) {

        // Only manual scan events change the header's state and the tracked job id. The header
        // update is posted to the main thread, while the job id is set on the thread that
        // delivered the event.
        if (event.scanMode() == ScanModeV2.MANUAL) {
            Threading.runOnMainThreadAsync(
                    (Function<Void, Object>) unused -> {
                        scanHeaderView.setScanState(event.scanState());

                        return null;
                    }
            );

            if (event.scanState() == ScanState.COMPLETE) {
                currentScanJobId = null;
            } else {
                currentScanJobId = event.jobId();
            }
        }
    }

    public void setScanModeChangedCallback(Consumer<ScanModeV2> scanModeChangedCallback) {
        this.scanModeChangedCallback = scanModeChangedCallback;
    }

    public void setScanStartedCallback(Consumer<ScanType> callback) {
        this.scanStartedCallback = callback;
    }

    public String getCurrentScanConfig() {
        return currentScanConfig;
    }
}
