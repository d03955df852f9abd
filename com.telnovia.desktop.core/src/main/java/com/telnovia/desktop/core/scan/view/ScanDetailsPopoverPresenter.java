/*
 * Drives a popover that shows the status of one scan. It holds a ScanDetailsModel built from the
 * scan type, state, result and file info, and pushes a matching title, content, log path and
 * status icon to an optional view. Model reads happen on the caller's thread, while every view
 * change is queued through Threading.runOnMainThreadAsync and runs later on the main thread.
 * initView wires the view's buttons to private actions. updateScanDetailsPopover swaps the model
 * and then calls parseNotification, which builds the title and, for failed scans, hands the
 * notification to the remediation presenter, so addRemediationPresenter has to be called before
 * those updates arrive.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToUserStringConverter;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.models.view.RemediationView;
import com.telnovia.desktop.core.models.view.ScanDetailsPopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.sig.desktop.controller.services.analysis.ScanLogInfo;

import java.text.MessageFormat;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanDetailsPopoverPresenter extends PopoverPresenter<ScanDetailsPopoverView, ScanDetailsModel> {

    /**
     * Used without a null check in updateScanDetailsPopover when fileScanInfo is non-null, and in
     * parseNotification for failed results, so it must be assigned before either runs.
     */
    RemediationComponentPresenter remediationComponentPresenter;

    /**
     * Kept here as well as passed to super so that scanDetailsCloseAction can invoke it directly.
     */
    private final Runnable closeCallback;

    /**
     * Starts as a no-op so the show-old-issues button does nothing harmful before
     * setShowIssuesTableClicked is called; a later call replaces it rather than adding to it.
     */
    Runnable showIssuesTableAction = new EmptyRunnable();

    public ScanDetailsPopoverPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ScanDetailsPopoverView scanDetailsPopoverView, Runnable closeCallback,
            ScanType scanType, ScanState scanState, ScanResult scanResult, FileScanInfo fileScanInfo) {
        // The first model comes straight from the constructor arguments; updateScanDetailsPopover
        // later replaces it as a whole.
        super(serviceProvider, scanDetailsPopoverView, new ScanDetailsModel(scanType, scanState, scanResult, fileScanInfo), closeCallback);
        this.closeCallback = closeCallback;
    }

    /**
     * Get the view of this presenter.
     */
    public Optional<ScanDetailsPopoverView> getScanDetailsPopoverView() {
        return super.getView();
    }

    @Override
    protected void initView(ScanDetailsModel model) {
        super.initView(model);
        // Handlers are attached in a queued main-thread task, so they are not yet registered when
        // initView returns.
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {
            view.setOnCloseAction(this::scanDetailsCloseAction);
            view.setOnCopyClicked(this::copyAction);
            view.setOnScanPathFolderClicked(this::openFilePath);
            // The issues-table callback runs first, and only then is the popover closed.
            view.setShowOldIssuesAction(() -> {
                showIssuesTableAction.run();
                scanDetailsCloseAction();
            });
            view.setOnRefreshUI(this::updateStatusIcon);
            view.setOnCommandCopyClicked(this::commandCopyAction);

            // getLogPath reads getModel().get() without a null check. A missing FileScanInfo
            // gives an empty log path.
            view.setLogPath(getLogPath());
            return null;
        }));
    }

    /**
     * Called to update the scan details popover UI while it is open.
     */
    public void updateScanDetailsPopover(ScanType scanType, ScanState scanState, ScanResult scanResult,
            NotificationMessage notificationMessage, FileScanInfo fileScanInfo) {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {
            // The model is swapped inside the same main-thread task that then calls
            // parseNotification, so the title and content are built from the new state and result.
            setModel(new ScanDetailsModel(scanType, scanState, scanResult, fileScanInfo));
            // With a null fileScanInfo, the remediation file path and the log path keep their
            // earlier values.
            if (fileScanInfo != null) {
                remediationComponentPresenter.setScannedFilePath(fileScanInfo.getFilePath());
                view.setLogPath(fileScanInfo.getScanLog().getScanLogPath());
            }
            parseNotification(notificationMessage);
            return null;
        }));
    }

    /**
     * State takes priority over result: RUNNING always shows in-progress content, and only other
     * states look at the result. A result outside the three handled cases leaves the content
     * unchanged.
     */
    private void updateScanStatusUI(String titleText) {
        this.getModel().ifPresent(scanDetailsModel -> {
            ScanState scanState = scanDetailsModel.getScanState();
            ScanResult scanResult = scanDetailsModel.getScanResult();
            // State and result are read before the task is queued, so the UI shows the values
            // current at call time even if the model is replaced before the task runs.
            this.getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) newView -> {
                if (scanState == ScanState.RUNNING) {
                    view.setScanInProgressContent(titleText);
                } else {
                    switch (scanResult) {
                        case SUCCEEDED:
                            view.setSuccessContent(titleText);
                            break;
                        case FAILED:
                            view.setFailedScanContent(titleText);
                            break;
                        case CANCELLED:
                            view.setScanCancelledContent(titleText);
                            break;
                    }
                }
                return null;
            }));
        });
    }

    private void copyAction(String filePathToBeCopied) {
        DesktopIOUtils.copyToClipboard(filePathToBeCopied);
    }

    /**
     * Copies the access command only when it is non-null and non-empty; otherwise the clipboard is
     * left as it was. The command comes from the model's own scan log info, not from the file info
     * used by getLogPath.
     */
    private void commandCopyAction() {
        this.getModel().ifPresent(model -> {
            ScanLogInfo scanLogInfo = model.getScanLogInfo();
            if (scanLogInfo != null) {
                String scanLogAccessCommand = scanLogInfo.getScanLogAccessCommand();
                if (scanLogAccessCommand != null && !scanLogAccessCommand.isEmpty()) {
                    DesktopIOUtils.copyToClipboard(scanLogAccessCommand);
                }
            }
        });
    }

    private void openFilePath(String path) {
        DesktopIOUtils.openFolder(path);
    }

    /**
     * Each missing link (file info, log info, path) leads to "", so the view always receives a
     * non-null string.
     */
    private String getLogPath() {
        ScanDetailsModel model = getModel().get();
        if (model != null && model.getFileScanInfo() != null) {
            ScanLogInfo scanLogInfo = model.getFileScanInfo().getScanLog();
            if (scanLogInfo != null) {
                String scanLogPath = scanLogInfo.getScanLogPath();
                if (scanLogPath != null) {
                    return scanLogPath;
                }
            }
        }
        return "";
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        // The superclass sees every notification, null included; the early return then leaves the
        // title, content and remediation view untouched for null.
        super.parseNotification(notification);
        if (notification == null) {
            return;
        }
        this.getModel().ifPresent(scanDetailsModel -> {
            ScanState scanState = scanDetailsModel.getScanState();
            ScanResult scanResult = scanDetailsModel.getScanResult();
            ScanType scanType = scanDetailsModel.getScanType();
            updateScanStatusUI(getTitle(scanState, scanResult, scanType, notification));
            // Only failed results forward the notification to the remediation presenter, add its
            // view, and set the description and details visibility.
            if (scanResult == ScanResult.FAILED) {
                remediationComponentPresenter.parseNotification(notification);
                remediationComponentPresenter.getRemediationComponent().ifPresent(this::addRemediationView);
                getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) newView -> {
                    // Only the first additional content entry becomes the description; later
                    // entries are used only for the hide check below.
                    if (!notification.getAdditionalContentList().isEmpty()) {
                        view.addDescription(notification.getAdditionalContentList().get(0).getContent());
                    }
                    // Any entry whose source id is "hideScanLog" hides the more-details section;
                    // without one it is shown.
                    if (notification.getAdditionalContentList().stream().anyMatch(ac -> ac.getSourceId().equals("hideScanLog"))) {
                        view.hideMoreDetails();
                    } else {
                        view.showMoreDetails();
                    }
                    return null;
                }));
            }
        });
    }

    /**
     * The notification must be non-null, because its title is read before any branch is chosen;
     * parseNotification meets this by returning early on null. Example: a non-running FAILED scan
     * whose notification title contains the compare message uses the default-failed template, with
     * {0} the scan type text and {1} the notification title. A result outside the three cases
     * returns null.
     */
    public String getTitle(ScanState scanState, ScanResult scanResult, ScanType scanType, NotificationMessage notification) {
        String scanTypeUserString = new ScanTypeToUserStringConverter().convert(scanType);
        String notificationMessageTitle = notification.getFirstContentTitle();

        if (scanState == ScanState.RUNNING) {
            return MessageFormat.format(Messages.getMessage("ScanDetailsPopoverScanStatusProgressText"), scanTypeUserString);
        } else {
            switch (scanResult) {
                case SUCCEEDED:
                    return MessageFormat.format(Messages.getMessage("ScanDetailsPopoverScanStatusSuccessText"), scanTypeUserString);
                case FAILED:
                    // StringUtils.contains is false for a null title, so that case falls through
                    // to the generic failed template, where MessageFormat renders the title as
                    // "null".
                    if (StringUtils.contains(notificationMessageTitle, Messages.getMessage("ScanDetailsPopoverDefaultScanFailedTitle_CompareTitle"))) {
                        return MessageFormat.format(Messages.getMessage("ScanDetailsPopoverDefaultScanFailedTitle"), scanTypeUserString, notificationMessageTitle);
                    }
                    return MessageFormat.format(Messages.getMessage("ScanDetailsPopoverScanFailedTitle"), scanTypeUserString, notificationMessageTitle);
                case CANCELLED:
                    return MessageFormat.format(Messages.getMessage("ScanDetailsPopoverScanStatusCancelledText"), scanTypeUserString);
            }
        }
        return null;
    }

    /**
     * Event handler for dismiss the window.
     */
    public void scanDetailsCloseAction() {
        // Hiding the feedback UI is only queued, while the close callback below runs at once on
        // the calling thread, so the callback can run before hideFeedbackUI does.
        this.getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) newView -> {
            view.hideFeedbackUI();
            return null;
        }));
        this.closeCallback.run();
    }

    /**
     * Registered as the view's refresh action. It makes the same RUNNING-first, then-result choice
     * as updateScanStatusUI, but for the icon, using the model object captured when the refresh
     * was triggered.
     */
    private void updateStatusIcon() {
        this.getModel()
                .ifPresent(scanDetailsModel -> this.getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) scanDetailsPopoverView -> {
                    if (scanDetailsModel.getScanState() == ScanState.RUNNING) {
                        view.setInProgressStatusIcon();
                    } else {
                        switch (scanDetailsModel.getScanResult()) {
                            case SUCCEEDED:
                                view.setSuccessStatusIcon();
                                break;
                            case FAILED:
                                view.setFailureStatusIcon();
                                break;
                            case CANCELLED:
                                view.setCancelledIcon();
                                break;
                        }
                    }
                    return null;
                })));
    }

    public void setShowIssuesTableClicked(Runnable callback) {
        showIssuesTableAction = callback;
    }

    /**
     * Queued onto the main thread; does nothing when there is no view.
     */
    public void addExportLogsView(ExportLogsView exportLogsView) {
        getView().ifPresent(detailsPopoverView -> Threading.runOnMainThreadAsync((Function<Void, Void>) popoverView -> {
            detailsPopoverView.addExportLogsView(exportLogsView);
            return null;
        }));
    }

    private void addRemediationView(RemediationView remediationView) {
        getView().ifPresent(detailsPopoverView -> Threading.runOnMainThreadAsync((Function<Void, Void>) popoverView -> {
            detailsPopoverView.addRemediationView(remediationView);
            return null;
        }));
    }

    /**
     * The only method here that assigns remediationComponentPresenter, so it must come before
     * model updates or failed-scan notifications.
     */
    public void addRemediationPresenter(RemediationComponentPresenter presenter) {
        remediationComponentPresenter = presenter;
    }
}
