/*
 * Connects the platform-neutral UI layer to Eclipse SWT widgets. Each method takes a core view
 * interface, casts it to its Eclipse class, builds the matching SWT widget inside a container that
 * view exposes, and pairs the widget with a core presenter built from the shared ServiceProvider.
 * Most methods do the widget work in a task passed to Threading.runOnMainThread. Any presenter the
 * task creates is handed back to the caller through an AtomicReference. The popover methods follow
 * one order: empty the popover container, create the pane in it, build a presenter whose close
 * callback hides the popover, let it parse the notification, then lay the container out again. The
 * warning methods build a warning pane and may raise it above a table or log by setting the
 * topControl of a layout and re-laying out the parent.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.issues.presenters.RemoteFilterViewPresenter;
import com.telnovia.desktop.core.issues.presenters.SourceDropdownComponentPresenter;
import com.telnovia.desktop.core.issues.presenters.localView.ScanConfigDropdownPresenter;
import com.telnovia.desktop.core.issues.views.TeamView;
import com.telnovia.desktop.core.issues.views.localView.LocalViewScanHeader;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SigmaIssue;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.DefaultPopoverModel;
import com.telnovia.desktop.core.models.view.EnterpriseProductTileView;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.core.models.view.StandardEditionProductTileView;
import com.telnovia.desktop.core.scan.view.AddLicensePopoverPresenter;
import com.telnovia.desktop.core.scan.view.AuthenticationPopoverPresenter;
import com.telnovia.desktop.core.scan.view.BlackDuckIssueDetailsPresenter;
import com.telnovia.desktop.core.scan.view.CoverityIssueDetailsPresenter;
import com.telnovia.desktop.core.scan.view.DefaultPopoverPresenter;
import com.telnovia.desktop.core.scan.view.DownloadPopoverPresenter;
import com.telnovia.desktop.core.scan.view.EmailVerificationPopoverPresenter;
import com.telnovia.desktop.core.scan.view.ExportLogsPresenter;
import com.telnovia.desktop.core.scan.view.PopoverPresenter;
import com.telnovia.desktop.core.scan.view.RemediationComponentPresenter;
import com.telnovia.desktop.core.scan.view.ScanDetailsPopoverPresenter;
import com.telnovia.desktop.core.scan.view.SigmaIssueDetailsPresenter;
import com.telnovia.desktop.core.scan.view.UpdatePopoverPresenter;
import com.telnovia.desktop.core.scan.view.WarningMessagePresenter;
import com.telnovia.desktop.core.scan.view.WelcomeMessagePopoverPresenter;
import com.telnovia.desktop.core.scan.view.WorkingDirectoryPopoverPresenter;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.AddLicensePopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.AuthenticationPaneView;
import com.telnovia.desktop.eclipse.ui.BlackDuckDetailsViewImpl;
import com.telnovia.desktop.eclipse.ui.CoverityDetailsView;
import com.telnovia.desktop.eclipse.ui.DefaultPopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.DownloadScanToolsPaneView;
import com.telnovia.desktop.eclipse.ui.EclipseExportLogsView;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.EclipseProductTile;
import com.telnovia.desktop.eclipse.ui.EclipseStandardEditionProductTile;
import com.telnovia.desktop.eclipse.ui.EclipseUpdatePopoverView;
import com.telnovia.desktop.eclipse.ui.EmailVerificationPopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.RemediationViewImpl;
import com.telnovia.desktop.eclipse.ui.ScanDetailsPopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.SigmaDetailsViewImpl;
import com.telnovia.desktop.eclipse.ui.WarningMessagePaneView;
import com.telnovia.desktop.eclipse.ui.WelcomeMessagePopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.WorkingDirectoryPopoverViewImpl;
import com.telnovia.desktop.eclipse.ui.overview.EclipseProductsTabView;
import com.telnovia.desktop.eclipse.ui.overview.EclipseScanLogView;
import com.telnovia.desktop.eclipse.ui.views.AbstractIssuesScanViewImpl;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no fields of its own. Every presenter it creates is built with the ServiceProvider returned
 * by getServiceProvider from the base class, and that same provider supplies the
 * EntitlementService used for the issues warning.
 */
public class UiComponentFactoryImpl extends ProviderBase implements UiComponentFactory {

    private static final CSLogger logger = Logger.getLogger(UiComponentFactoryImpl.class.getName());

    public UiComponentFactoryImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Replaces the details pane of an issues view with a details view chosen by the issue's type.
     * The view must be an AbstractIssuesScanViewImpl, or the cast below throws. A null issue is
     * allowed and is handled in setIssueDetails.
     */
    @Override
    public void setDetailsComponent(@NotNull IssuesView<? extends Issue> view, @Nullable Issue issue) {
        AbstractIssuesScanViewImpl<? extends Issue> issuesScanView = (AbstractIssuesScanViewImpl<? extends Issue>)view;
        Composite issueDetails = issuesScanView.getDetailsParent();
        // Checked on the calling thread before any main-thread task is scheduled, so a view whose
        // details pane has already been closed is skipped entirely.
        if (issueDetails.isDisposed()) return;
        try {
            // Widget creation and disposal run inside the main-thread task, because SWT only
            // accepts them on its display thread.
            Threading.runOnMainThread(unused -> { setIssueDetails(issueDetails, issue); return null; });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying issue details component", e);
        }
    }

    @Override
    public void setDetailsErrorComponent(@NotNull IssuesView<? extends Issue> view, String errorMessage) {
        // not implemented
    }

    /**
     * Rebuilds the warning pane and then calls showWarningMessage(null) on the view. Both run in
     * one main-thread task, so the pane exists before the view is told to update. The filter and
     * the callback reach the WarningMessagePresenter unchanged.
     */
    @Override
    public void setIssuesViewWarningComponent(@NotNull IssuesScanView<? extends Issue> view, @NotNull FilterItem.FilterType filter,
                                              @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelected) {
        try {
            Threading.runOnMainThread(unused -> {
                setIssuesTabWarningMessage(view, filter, onFilterTypeSelected);
                view.showWarningMessage(null);
                return null; });
         } catch (ExecutionException e) {
             logger.warn("Error occurred during displaying issues warning component", e);
         }
     }

    /**
     * The cast targets AbstractIssuesScanViewImpl<SASTIssue>, but generic arguments are erased at
     * run time. Only the raw class is checked, so any AbstractIssuesScanViewImpl passes. The cast
     * and setSigmaWarningTop both run inside the main-thread task.
     */
    @Override
    public void showSigmaErrorComponent(@NotNull IssuesView view) {
        try {
            Threading.runOnMainThread(unused -> {
                AbstractIssuesScanViewImpl<SASTIssue> issuesView = (AbstractIssuesScanViewImpl<SASTIssue>)view;
                issuesView.setSigmaWarningTop();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying the sigma startup error", e);
        }
    }

    /**
     * Shows a general notification as a popover. The view must be an EclipsePopoverDisplayingView.
     * The returned presenter is null if the main-thread task failed with ExecutionException.
     */
    @Override
    public DefaultPopoverPresenter showDefaultPopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView<?>)view;
        // A lambda cannot assign a local variable, so the presenter built on the main thread is
        // passed out through this reference and read after runOnMainThread returns.
        AtomicReference<DefaultPopoverPresenter> defaultPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                // Disposes whatever popover was shown before, so only one pane lives in the shared
                // container at a time.
                resetComposite(viewImpl.getPopoverContainer());
                DefaultPopoverViewImpl defaultPopoverView = new DefaultPopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                // The close callback goes through the core view interface, so closing the popover
                // is left to the view's own hidePopover.
                DefaultPopoverPresenter presenter = new DefaultPopoverPresenter(this.getServiceProvider(), defaultPopoverView, () -> view.hidePopover());
                presenter.parseNotification(notificationMessage);
                // The container's children were just replaced, so it must be laid out again before
                // the new pane gets a size and position.
                viewImpl.getPopoverContainer().layout();
                defaultPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }
        return defaultPopoverPresenter.get();
    }

    /**
     * Same flow as showDefaultPopover. The notification's tool type is passed to both the pane and
     * the presenter, so the two are built for the same tool.
     */
    @Override
    public PopoverPresenter<?, ?> showAuthenticationPopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView<?>)view;
        AtomicReference<AuthenticationPopoverPresenter> authenticationPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                    resetComposite(viewImpl.getPopoverContainer());
                    AuthenticationPaneView authenticationPaneView = new AuthenticationPaneView(viewImpl.getPopoverContainer(), SWT.NONE, notificationMessage.getToolType());
                    AuthenticationPopoverPresenter presenter = new AuthenticationPopoverPresenter(this.getServiceProvider(), authenticationPaneView, () -> view.hidePopover(), notificationMessage.getToolType());
                    presenter.parseNotification(notificationMessage);
                    viewImpl.getPopoverContainer().layout();
                    authenticationPopoverPresenter.set(presenter);
                    return null;
                });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }
        return authenticationPopoverPresenter.get();
    }

    /**
     * Puts a warning in place of the empty scan log table: no file was scanned yet, or none
     * matches the filter text.
     */
    @Override
    public void setScanLogWarningComponent(@NotNull ScanLogView view, String filterText) {
        EclipseScanLogView scanLogView = (EclipseScanLogView) view;
        try {
            Threading.runOnMainThread(unused -> {
                Composite warningMessageComposite = scanLogView.getWarningMessageComposite();
                // This check runs inside the main-thread task, so a scan log view disposed while
                // the task waited is skipped by returning null early.
                if (warningMessageComposite.isDisposed()) return null;
                resetComposite(warningMessageComposite);
                WarningMessagePaneView warningMessageView = new WarningMessagePaneView(warningMessageComposite, SWT.NONE);
                // Chooses the body text. If filterText is null or empty, the fixed
                // ScanLogWarningNoScans message is shown. If filterText is, for example, "Main",
                // the ScanLogWarningNoMatch pattern is formatted by MessageFormat with "Main" as
                // argument 0.
                warningMessageView.updateContent(Pair.of(Messages.getMessage("ScanLogWarningTitle"), StringUtils.isEmpty(filterText)
                        ? Messages.getMessage("ScanLogWarningNoScans")
                        : MessageFormat.format(Messages.getMessage("ScanLogWarningNoMatch"), filterText)), true);
                // Changing topControl has no visible effect by itself. The parent layout call that
                // follows is what brings the warning pane in front of the scan log.
                scanLogView.getWarningOrScanLogViewLayout().topControl = warningMessageComposite;
                warningMessageComposite.getParent().layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying scan log warning component", e);
        }
    }

    /**
     * Same container reset, pane creation, notification parsing and relayout as
     * showDefaultPopover, but with the download tools pane. The result is null if the task failed.
     */
    @Override
    public DownloadPopoverPresenter showDownloadPopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView<?>)view;
        AtomicReference<DownloadPopoverPresenter> downloadPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                    resetComposite(viewImpl.getPopoverContainer());
                    DownloadScanToolsPaneView downloadScanToolsPaneView = new DownloadScanToolsPaneView(viewImpl.getPopoverContainer(), SWT.NONE);
                    DownloadPopoverPresenter presenter = new DownloadPopoverPresenter(this.getServiceProvider(), downloadScanToolsPaneView, () -> view.hidePopover());
                    presenter.parseNotification(notificationMessage);
                    viewImpl.getPopoverContainer().layout();
                    downloadPopoverPresenter.set(presenter);
                    return null;
                });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }
        return downloadPopoverPresenter.get();
    }

    /**
     * Same flow as showDefaultPopover, using the welcome message pane. The returned presenter
     * stays null if the main-thread task threw ExecutionException.
     */
    @Override
    public WelcomeMessagePopoverPresenter showWelcomePopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView<?>)view;
        AtomicReference<WelcomeMessagePopoverPresenter> welcomeMessagePopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                    resetComposite(viewImpl.getPopoverContainer());
                    WelcomeMessagePopoverViewImpl welcomeMessagePopoverView = new WelcomeMessagePopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                    WelcomeMessagePopoverPresenter presenter = new WelcomeMessagePopoverPresenter(this.getServiceProvider(), welcomeMessagePopoverView, () -> view.hidePopover());
                    presenter.parseNotification(notificationMessage);
                    viewImpl.getPopoverContainer().layout();
                    welcomeMessagePopoverPresenter.set(presenter);
                    return null;
                });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }
        return welcomeMessagePopoverPresenter.get();
    }

    /**
     * Only asks the view to show its popover. The content is built separately by
     * buildScanDetailsPopover, which fills the container but never calls showPopover, so building
     * and showing are two separate calls.
     */
    @Override
    public void showScanDetailsPopover(@NotNull PopoverDisplayingView<?> view, ScanDetailsPopoverPresenter presenter) {
        try {
            Threading.runOnMainThread(unused -> {
                view.showPopover();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying scan details", e);
        }
    }

    /**
     * Builds, but does not show, the scan details popover together with its two child parts. The
     * raw cast means only the class EclipsePopoverDisplayingView is checked. The returned
     * presenter is null if the main-thread task failed.
     */
    @Override
    public ScanDetailsPopoverPresenter buildScanDetailsPopover(@NotNull PopoverDisplayingView<?> view, NotificationMessage message,
                         ScanType scanType, ScanState scanState, ScanResult scanResult, Runnable closeCallBack, String filePath) {

        EclipsePopoverDisplayingView viewImpl = (EclipsePopoverDisplayingView)view;
        AtomicReference<ScanDetailsPopoverPresenter> scanDetailsPopoverPresenter = new AtomicReference<>();

        try {
            // The presenter and all its subviews are built on the main thread
            Threading.runOnMainThread(unused -> {
                
                resetComposite(viewImpl.getPopoverContainer());
                ScanDetailsPopoverViewImpl scanDetailsPopoverView = new ScanDetailsPopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                ScanDetailsPopoverPresenter presenter = new ScanDetailsPopoverPresenter(this.getServiceProvider(), scanDetailsPopoverView,
                        () -> view.hidePopover(), scanType, scanState, scanResult, null);

                // closeCallBack is not used to close the popover; that job belongs to the
                // hidePopover lambda above. Instead it becomes the action run when the user asks
                // to see the issues table.
                presenter.setShowIssuesTableClicked(closeCallBack);

                // The export logs pane and the remediation pane are created by
                // ScanDetailsPopoverViewImpl itself. Here they are only fetched, given presenters,
                // and registered with the scan details presenter.
                EclipseExportLogsView exportLogsView = scanDetailsPopoverView.getExportLogsView();
                // ExportLogsPresenter receives an empty anonymous Model. The scan details
                // presenter is given the export logs view, not this presenter.
                new ExportLogsPresenter(this.getServiceProvider(), exportLogsView, new Model() {});
                presenter.addExportLogsView(exportLogsView);

                RemediationViewImpl remediationView = scanDetailsPopoverView.getRemediationView();
                RemediationComponentPresenter remediationViewPresenter =
                        new RemediationComponentPresenter(this.getServiceProvider(), remediationView, new DefaultPopoverModel());
                presenter.addRemediationPresenter(remediationViewPresenter);

                // The notification is parsed only after both child parts have been attached to the
                // presenter.
                presenter.parseNotification(message);
                scanDetailsPopoverPresenter.set(presenter);
                return null;
            });


        } catch (ExecutionException e){
         logger.warn("Error occurred while building scan details" , e);
        }

        return scanDetailsPopoverPresenter.get();
    }

    /**
     * Same flow as showDefaultPopover. In addition, path and problem go straight into the
     * presenter's constructor before the notification is parsed.
     */
    @Override
    public WorkingDirectoryPopoverPresenter showWorkingDirectoryPopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage, String path, String problem) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView<?>)view;
        AtomicReference<WorkingDirectoryPopoverPresenter> workingDirectoryPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                resetComposite(viewImpl.getPopoverContainer());
                WorkingDirectoryPopoverViewImpl workingDirectoryPopoverViewImpl = new WorkingDirectoryPopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                WorkingDirectoryPopoverPresenter presenter = new WorkingDirectoryPopoverPresenter(this.getServiceProvider(), workingDirectoryPopoverViewImpl, path, problem, () -> view.hidePopover());
                presenter.parseNotification(notificationMessage);
                viewImpl.getPopoverContainer().layout();
                workingDirectoryPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred displaying custom working directory popover", e);
        }
        return workingDirectoryPopoverPresenter.get();
    }

    /**
     * Unlike the general popovers, the view must be an EclipseProductsTabView or the cast throws.
     * If the task fails, only a debug line is logged, without the exception, and null is returned.
     */
    @Override
    public AddLicensePopoverPresenter showAddLicensePopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView) view;
        AtomicReference<AddLicensePopoverPresenter> presenterRef = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                resetComposite(viewImpl.getPopoverContainer());
                AddLicensePopoverViewImpl addLicenseView = new AddLicensePopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                AddLicensePopoverPresenter presenter = new AddLicensePopoverPresenter(this.getServiceProvider(), addLicenseView, () -> view.hidePopover());
                presenter.parseNotification(notificationMessage);
                viewImpl.getPopoverContainer().layout();
                presenterRef.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.debug("Failed to open the add license popover");
        }
        return presenterRef.get();
    }

    /**
     * Same flow as showAddLicensePopover, with the email verification pane. It also requires an
     * EclipseProductsTabView and logs a failure at debug level only.
     */
    @Override
    public EmailVerificationPopoverPresenter showEmailVerificationPopover(@NotNull PopoverDisplayingView<?> view, @NotNull NotificationMessage notificationMessage) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView) view;
        AtomicReference<EmailVerificationPopoverPresenter> presenterRef = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                resetComposite(viewImpl.getPopoverContainer());
                EmailVerificationPopoverViewImpl emailVerificationView = new EmailVerificationPopoverViewImpl(viewImpl.getPopoverContainer(), SWT.NONE);
                EmailVerificationPopoverPresenter presenter = new EmailVerificationPopoverPresenter(this.getServiceProvider(), emailVerificationView, () -> view.hidePopover());
                presenter.parseNotification(notificationMessage);
                viewImpl.getPopoverContainer().layout();
                presenterRef.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.debug("Failed to open the email verification popover");
        }
        return presenterRef.get();
    }

    /**
     * Runs on the main thread, because it is only called from the task in
     * setIssuesViewWarningComponent. It gathers three inputs for the warning text: whether startup
     * is complete, which tab the view shows, and whether the workspace has any project.
     */
    private void setIssuesTabWarningMessage(@NotNull IssuesScanView<? extends Issue> view, @NotNull FilterItem.FilterType filter,
                                        @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelected) {
        AbstractIssuesScanViewImpl<?> scanViewImpl = (AbstractIssuesScanViewImpl<?>)view;
        Composite warningMessageComposite = scanViewImpl.getWarningMessageComposite();
        AbstractIssuesScanViewImpl<?> issuesScanView = (AbstractIssuesScanViewImpl<?>)view;
        // A disposed warning composite means the view is gone, so nothing is built.
        if (warningMessageComposite.isDisposed()) return;
        resetComposite(warningMessageComposite);
        WarningMessagePaneView warningMessageView = new WarningMessagePaneView(warningMessageComposite, SWT.NONE);
        WarningMessagePresenter warningMessagePresenter =
                new WarningMessagePresenter(getServiceProvider(), warningMessageView, filter, onFilterTypeSelected);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // getProjects lists every project under the workspace root, whether open or closed, so one
        // closed project is enough to make the count non-zero.
        IProject[] projectsInWorkspace= workspace.getRoot().getProjects();
        // A Boolean object is passed on to the presenter as it comes.
        Boolean isSetupComplete = getServiceProvider().getService(EntitlementService.class).isStartupComplete();
        // For example, a workspace with no projects passes false as the last argument, and one
        // with three projects passes true.
        warningMessagePresenter.updateIssuesViewWarningMessageContent(isSetupComplete, scanViewImpl.getTab(), projectsInWorkspace.length != 0);
        // The warning composite is laid out for its new child first; the parent is laid out at the
        // end for the layer switch.
        warningMessageComposite.layout();
        // The warning is raised only when no manual scan is running and the table is empty.
        // Otherwise the pane is still rebuilt but stays hidden behind the table. For example, a
        // running manual scan with an empty table keeps the table in front.
        if (!issuesScanView.isManualScanRunning() && issuesScanView.isIssuesTableEmpty()) {
            issuesScanView.getWarningOrTableLayout().topControl = warningMessageComposite;
        }
        warningMessageComposite.getParent().layout();
     }

    /**
     * Picks the details view by issue type. A null issue or a CoverityIssue gets the Coverity
     * view; for null, the presenter receives null. A Component gets the Black Duck view. Every
     * other issue is cast to SigmaIssue, and that cast throws ClassCastException if the issue is
     * not one. Each presenter is built around its new view and not kept here.
     */
    private void setIssueDetails(@NotNull Composite issueDetails, @Nullable Issue issue) {
        resetComposite(issueDetails);
        if (issue == null || issue instanceof CoverityIssue) {
            CoverityDetailsView view = new CoverityDetailsView(issueDetails, SWT.BORDER);
            new CoverityIssueDetailsPresenter(this.getServiceProvider(), view, issue == null ? null : (CoverityIssue)issue);
        } else if (issue instanceof Component) {
            BlackDuckDetailsViewImpl view = new BlackDuckDetailsViewImpl(issueDetails, SWT.BORDER);
            new BlackDuckIssueDetailsPresenter(this.getServiceProvider(), view, (Component)issue);
        } else {
            SigmaDetailsViewImpl view = new SigmaDetailsViewImpl(issueDetails, SWT.BORDER);
            new SigmaIssueDetailsPresenter(this.getServiceProvider(), view, (SigmaIssue)issue);
        }
        // Asks SWT to lay out the pane again for the newly created child, on the next layout pass.
        issueDetails.requestLayout();
    }

    /**
     * Disposes every child of the composite that is not already disposed, and keeps the composite
     * itself so new content can go into it. If the composite is already disposed, it returns at
     * once. The loop walks the array returned by getChildren.
     */
    private void resetComposite(Composite composite) {
        if (composite.isDisposed()) return;
        for (Control control:composite.getChildren()) {
            if (!control.isDisposed()){
                control.dispose();
            }
        }
    }

    /**
     * Unlike the popover methods, the tile is created on the calling thread. SWT allows widget
     * creation only on its display thread, so callers must already be on it. The tile is placed in
     * the view's product tile composite and uses the view's tile size.
     */
    @Override
    public StandardEditionProductTileView getStandardEditionTile(ProductsTabView view, ProductTileEnum productTileEnum) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView)view;
        return new EclipseStandardEditionProductTile(viewImpl.getProductTileComposite(), SWT.NONE, productTileEnum, viewImpl.getProductTileSize());
    }

    /**
     * Builds an enterprise tile the same way as getStandardEditionTile, configured by the given
     * ProductStrategy instead of a tile enum. It is also created on the calling thread.
     */
    @Override
    public EnterpriseProductTileView getProductTile(ProductsTabView view, ProductStrategy strategy) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView)view;
        return new EclipseProductTile(viewImpl.getProductTileComposite(), SWT.NONE, strategy, viewImpl.getProductTileSize());
    }

    /**
     * Unlike the other popovers, no notification is parsed here. The tool, version and update
     * action go straight into the presenter's constructor, and the close callback is passed last.
     */
    @Override
    public UpdatePopoverPresenter showUpdatePopover(ProductsTabView view, LicensedToolsConfig.Type tool, String version, Runnable updateToolAction) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView) view;
        AtomicReference<UpdatePopoverPresenter> updatePopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(unused -> {
                resetComposite(viewImpl.getPopoverContainer());
                EclipseUpdatePopoverView updatePopoverView = new EclipseUpdatePopoverView(viewImpl.getPopoverContainer(), SWT.NONE);
                UpdatePopoverPresenter presenter = new UpdatePopoverPresenter(this.getServiceProvider(), updatePopoverView, tool, version, updateToolAction, () -> view.hidePopover());
                viewImpl.getPopoverContainer().layout();
                updatePopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying update popover", e);
        }
        // This is null if the main-thread task threw ExecutionException.
        return updatePopoverPresenter.get();
    }

    /**
     * Opens the Eclipse view registered under the literal id passed to EclipseIDE.showView. The
     * call runs on the main thread, and a failure is logged as a warning.
     */
    @Override
    public void forceShowSASTView() {
        try {
            Threading.runOnMainThread(unused -> {
                EclipseIDE.showView("com.telnovia.desktop.eclipse.ui.views.IssuesViewFactory");
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open overview tab", e);
        }
    }

    @Override
    public SourceDropdownComponentPresenter createSourceSelectionComponent(TeamView teamView) {
        return null;
    }

    @Override
    public RemoteFilterViewPresenter createRemoteFilterViewComponent(TeamView teamView) {
        return null;
    }

    @Override
    public ScanConfigDropdownPresenter createScanConfigSelectionComponent(LocalViewScanHeader view) {
        return null;
    }
}
