/*
 * Drives the Local View scan header. It keeps the manual-scan button, the config dropdown and the
 * shown scan state in step with the chosen scan mode, the selected config, the open editor file
 * and incoming scan events. The constructor wires the header actions and event subscriptions, then
 * re-applies the stored scan mode. Scan mode and selected config ID live in
 * IssuesViewStateService, which both this presenter and the dropdown presenter read and write.
 * Config checks and scan starts run on background threads, header updates are posted to the main
 * thread, and the job ID tracked from scan state events is what cancelScan targets.
 */
package com.telnovia.desktop.core.issues.presenters.localView;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.editor.service.EditorEvent;
import com.telnovia.desktop.core.editor.service.EditorEventService;
import com.telnovia.desktop.core.editor.service.EditorEventType;
import com.telnovia.desktop.core.issues.LocalViewScansCoordinator;
import com.telnovia.desktop.core.issues.views.localView.LocalViewScanHeader;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToToolTypeConverter;
import com.telnovia.desktop.core.models.converters.scan.controller.ScanModeToTierConverter;
import com.telnovia.desktop.core.models.converters.tool.ToolTypeConverter;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tools.ToolType;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEventFilter;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEventListener;
import com.telnovia.desktop.core.services.scan.ScanConfigurationService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalViewScanPresenter extends AbstractViewPresenter<LocalViewScanHeader, Model> {
    private static final CSLogger logger = Logger.getLogger(LocalViewScanPresenter.class.getName());
    /**
     * Same object as the view passed to the superclass, kept under its concrete type so
     * header-specific calls can be made directly.
     */
    private final LocalViewScanHeader scanHeaderView;
    /**
     * Built by UiComponentFactory around the header; it owns the config list and writes each
     * selected config ID into IssuesViewStateService.
     */
    private final ScanConfigDropdownPresenter dropdownPresenter;

    /**
     * Both callbacks default to no-op consumers, so scanModeChanged and startScan can call them
     * before any setter has run.
     */
    private Consumer<ScanModeV2> scanModeChangedCallback = new EmptyConsumer<>();
    private Consumer<String> scanStartedCallback = new EmptyConsumer<>();
    /**
     * Job ID of the running manual scan as reported by scan state events; null when no event has
     * set it or after a COMPLETE event.
     */
    private String currentScanJobId = null;
    /**
     * Dropdown selection captured when startScan last found its config; null until then.
     */
    private String currentScanConfig = null;

    public LocalViewScanPresenter(
            @NotNull ServiceProvider serviceProvider, @NotNull LocalViewScanHeader view, @Nullable Model model
    ) {
        super(serviceProvider, view, model);
        this.scanHeaderView = view;

        scanHeaderView.setScanModeChangedAction(this::scanModeChanged);
        scanHeaderView.setScanActions(this::startScan, this::cancelScan);

        dropdownPresenter = serviceProvider.getService(UiComponentFactory.class).createScanConfigSelectionComponent(scanHeaderView);
        // Starts disabled; scanModeChanged enables it only in MANUAL mode.
        dropdownPresenter.setEnabled(false);

        dropdownPresenter.setScanConfigChangedAction(this::scanConfigChanged);

        ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        scanStateService.subscribe(this::onScanStateChanged);

        EditorEventService editorEventService = serviceProvider.getService(EditorEventService.class);
        editorEventService.subscribe(this::onEditorEvent);

        // Every scan config state event, whatever its filter value, re-runs the button check, so
        // list changes announced by the dropdown presenter refresh the button.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((ScanConfigStateEventListener) (
                event
        ) -> updateManualScanControlsState(), Set.of(ScanConfigStateEventFilter.values()));

        // Restores the persisted mode through the same path as a user change, which also runs the
        // first button check and notifies the mode callback.
        Fluent.beginOnMainThread().thenAsync(unused -> {
            ScanModeV2 scanMode = getServiceProvider().getService(IssuesViewStateService.class).getLocalViewScanMode();
            scanModeChanged(scanMode);
            return MoreFutures.immediateNull();
        });
    }

    /**
     * The mode is persisted first because updateManualScanControlsState reads it back from
     * IssuesViewStateService rather than taking it as an argument.
     */
    private void scanModeChanged(ScanModeV2 mode) {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        issuesViewStateService.setLocalViewScanMode(mode);

        updateManualScanControlsState();

        // The config dropdown is usable only in MANUAL mode; any other mode disables it.
        dropdownPresenter.setEnabled(mode == ScanModeV2.MANUAL);
        scanModeChangedCallback.accept(mode);
    }

    private void scanConfigChanged() {
        updateManualScanControlsState();
    }

    /**
     * Decides whether the manual scan button is enabled and which tooltip it shows. Mode and
     * config ID are read on the calling thread, so the background stages work on that snapshot.
     * Each failing check disables the button with its own message and returns a cancelled future,
     * in place of the completed void future that the success path hands to the final stage, which
     * enables the button with the run-a-scan tooltip.
     */
    private void updateManualScanControlsState() {
        ScanConfigurationService scanConfigurationService = getServiceProvider().getService(ScanConfigurationService.class);
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);

        ScanModeV2 scanMode = issuesViewStateService.getLocalViewScanMode();
        String configId = issuesViewStateService.getLocalViewSelectedScanConfig();

        Fluent.beginOnBackgroundThread().thenAsync((unused) -> scanConfigurationService.anyScanConfigsAvailable()).thenAsync((configsAvailable) -> {
            if (!configsAvailable) {
                doUpdateManualScanControlsState(scanMode, false, Messages.getMessage("LocalView_NoScanConfigsTooltip"));
                return Futures.immediateCancelledFuture();
            }

            return scanConfigurationService.getScanConfigForId(configId);
        }).thenAsync((Result<ScanConfig> selectedScanConfigResult) -> {
                    EditorService editorService = serviceProvider.getService(EditorService.class);
                    // value() is read before the error check but is only used on branches where no
                    // error was reported.
                    ScanConfig config = selectedScanConfigResult.value();
                    if (selectedScanConfigResult.hasError()) {
                        logger.error("Encountered an error while trying to retrieve the scan config for the selected Local View scan config ID (" +
                                             configId + "). Error: " + selectedScanConfigResult.errorMessage());
                        doUpdateManualScanControlsState(scanMode, false, Messages.getMessage("LocalView_ErrorCheckingScanConfigs"));
                        return Futures.immediateCancelledFuture();
                    } else if (config == null) {
                        logger.error("No scan config was found that matched the selected Local View scan config ID: " +
                                             configId + ". This suggests something in the plug-in is out-of-sync.");
                        doUpdateManualScanControlsState(scanMode, false, Messages.getMessage("LocalView_ErrorCheckingScanConfigs"));
                        return Futures.immediateCancelledFuture();
                    } else if (config.getScanMode().getMode() == ScanConfig.ScanMode.Mode.ActiveFile &&
                            editorService.getCurrentEditorFileResource() == null) {
                        doUpdateManualScanControlsState(scanMode, false, Messages.getMessage("LocalView_NoActiveFileTooltip"));
                        return Futures.immediateCancelledFuture();
                    }

                    return Futures.immediateVoidFuture();
                }
        ).thenAsync(unused -> {
            doUpdateManualScanControlsState(scanMode, true, Messages.getMessage("LocalView_RunAScanToolTip"));
            return Futures.immediateVoidFuture();
        });
    }

    /**
     * Called from background stages, so the header update is posted to the main thread.
     */
    private void doUpdateManualScanControlsState(
            ScanModeV2 scanMode,
            boolean enableManualScanButton,
            String buttonMessage
    ) {
        Fluent.beginOnMainThread().thenAsync(unused -> {
            scanHeaderView.updateManualScanControlsState(scanMode, enableManualScanButton, buttonMessage);
            return Futures.immediateVoidFuture();
        });
    }

    /**
     * Starts a manual scan from the config whose ID is stored in IssuesViewStateService. The scan
     * starts only if the lookup succeeds and both the scan type and its tool type convert to
     * non-null values. Every other outcome logs an error and raises a COMPLETE, FAILED event
     * tagged MANUAL, the mode onScanStateChanged reacts to. currentScanConfig and the started
     * callback are updated as soon as the config is found, before the conversions, so they also
     * change when a conversion then fails.
     */
    private void startScan() {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        String selectedScanConfigId = issuesViewStateService.getLocalViewSelectedScanConfig();

        Fluent.beginOnBackgroundThread().thenAsync(
                unused -> getServiceProvider().getService(ScanConfigurationService.class).getScanConfigForId(selectedScanConfigId))
                .thenAsync(
                        (Result<ScanConfig> scanConfigResult) -> {
                            ScanConfig scanConfig = scanConfigResult.value();
                            ScanType scanType = null;
                            if (!scanConfigResult.hasError() && scanConfig != null) {
                                currentScanConfig = dropdownPresenter.getSelectedScanConfig();
                                scanStartedCallback.accept(currentScanConfig);

                                scanType = new ScanTypeConverter().convert(scanConfig.getScanType().getType());
                                if (scanType != null) {
                                    ToolType toolType = new ScanTypeToToolTypeConverter().convert(scanType);
                                    if (toolType != null) {
                                        EditorService editorService = serviceProvider.getService(EditorService.class);
                                        Resource currentResource = editorService.getCurrentEditorFileResource();

                                        // Active-file configs pass the editor's current file as
                                        // the only resource; other modes pass an empty set. The
                                        // tier comes from the config's scan mode, and the trigger
                                        // marks the request as user-initiated.
                                        serviceProvider.getService(LocalViewScansCoordinator.class)
                                                .startScan(currentScanConfig,
                                                          scanConfig.getScanMode().getMode() == ScanConfig.ScanMode.Mode.ActiveFile
                                                                  ? ImmutableSet.of(currentResource)
                                                                  : ImmutableSet.of(),
                                                          new ScanModeToTierConverter().convert(
                                                                  scanConfig.getScanMode().getMode()), RefreshResultsRequest.Trigger.UserRequested,
                                                          new ToolTypeConverter().convertBack(toolType)
                                                );

                                        return MoreFutures.immediateNull();
                                    }
                                }
                            }

                            if (scanConfigResult.hasError()) {
                                logger.error("Unable to start scan. There was an error retrieving the scan config that matched the selected Local View scan config ID (" +
                                                     selectedScanConfigId + "). Error: " + scanConfigResult.errorMessage());
                            } else {
                                logger.error(
                                        "Unable to start scan. No scan config was found that matched the selected Local View scan config ID: " +
                                                selectedScanConfigId + ". This suggests something in the plug-in is out-of-sync.");
                            }

                            // scanType is null here unless the config was found, its scan type
                            // converted, and only the tool type conversion failed.
                            getServiceProvider().getService(ScanStateService.class)
                                    .raise(new ScanStateChangedEvent(null, scanType, ScanState.COMPLETE, ScanResult.FAILED,
                                                                     ScanModeV2.MANUAL,
                                                                     Messages.getMessage("LocalView_ErrorRunningScan"), false
                                    ));

                            return MoreFutures.immediateNull();
                        }
                );
    }

    /**
     * Sends a cancel request for currentScanJobId to the controller's analysis service; when no
     * analysis service is available, nothing is sent.
     */
    private void cancelScan() {
        Fluent.beginOnBackgroundThread().thenAsync(unused -> {
            serviceProvider.getService(ControllerClientService.class).getAnalysisService().ifPresent(analysisService -> {
                CancelRequest request = CancelRequest.newBuilder().addJobs(currentScanJobId).build();
                analysisService.cancelJobs(request);
            });
            return MoreFutures.immediateNull();
        });
    }

    /**
     * Only MANUAL-mode events affect this header. The shown state is updated on the main thread,
     * while the job ID is tracked at once: a COMPLETE event clears it and any other state stores
     * the event's job ID for cancelScan.
     */
    private void onScanStateChanged(ScanStateChangedEvent event) {
        if (event.scanMode() == ScanModeV2.MANUAL) {
            Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
                scanHeaderView.setScanState(event.scanState());
                return null;
            });

            if (event.scanState() == ScanState.COMPLETE) {
                currentScanJobId = null;
            } else {
                currentScanJobId = event.jobId();
            }
        }
    }

    /**
     * Re-checks the button when a file opens, or when a file closes with no new file taking its
     * place, since active-file configs need an editor file to be open.
     */
    private void onEditorEvent(EditorEvent event) {
        if (event.eventType() == EditorEventType.FILE_OPENED || (event.eventType() == EditorEventType.FILE_CLOSED &&
                event.newFile() == null)) {
            updateManualScanControlsState();
        }
    }

    @Override
    protected void initView(@Nullable Model model) {
        super.initView(model);
    }


    /**
     * Replaces the no-op default; it receives each mode applied by scanModeChanged, including the
     * one restored at construction.
     */
    public void setScanModeChangedCallback(Consumer<ScanModeV2> scanModeChangedCallback) {
        this.scanModeChangedCallback = scanModeChangedCallback;
    }

    /**
     * Receives the selected config name each time startScan finds its config, before the type
     * conversions and the scan start.
     */
    public void setScanStartedCallback(Consumer<String> callback) {
        this.scanStartedCallback = callback;
    }

    /**
     * Returns the dropdown selection recorded by the last startScan that found its config, or null
     * before that.
     */
    public String getCurrentScanConfig() {
        return currentScanConfig;
    }
}
