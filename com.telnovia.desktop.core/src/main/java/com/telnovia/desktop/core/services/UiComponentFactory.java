/*
 * Declares a factory for UI pieces in the issue, scan log and products views: detail, warning and
 * error components, popovers that return their presenters, product tiles, and dropdown or filter
 * presenters. Most popover methods take a PopoverDisplayingView as buttonView together with a
 * NotificationMessage, and return the presenter so the caller can keep driving the popover.
 * Scan-details popovers are split into two steps: buildScanDetailsPopover creates the presenter,
 * and showScanDetailsPopover displays one that already exists.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.issues.presenters.RemoteFilterViewPresenter;
import com.telnovia.desktop.core.issues.presenters.SourceDropdownComponentPresenter;
import com.telnovia.desktop.core.issues.presenters.localView.ScanConfigDropdownPresenter;
import com.telnovia.desktop.core.issues.views.TeamView;
import com.telnovia.desktop.core.issues.views.localView.LocalViewScanHeader;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.EnterpriseProductTileView;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.core.models.view.StandardEditionProductTileView;
import com.telnovia.desktop.core.scan.view.AddLicensePopoverPresenter;
import com.telnovia.desktop.core.scan.view.DefaultPopoverPresenter;
import com.telnovia.desktop.core.scan.view.DownloadPopoverPresenter;
import com.telnovia.desktop.core.scan.view.EmailVerificationPopoverPresenter;
import com.telnovia.desktop.core.scan.view.PopoverPresenter;
import com.telnovia.desktop.core.scan.view.ScanDetailsPopoverPresenter;
import com.telnovia.desktop.core.scan.view.UpdatePopoverPresenter;
import com.telnovia.desktop.core.scan.view.WelcomeMessagePopoverPresenter;
import com.telnovia.desktop.core.scan.view.WorkingDirectoryPopoverPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UiComponentFactory {
    /**
     * The issue is declared nullable, so implementations must accept a view with no issue
     * selected.
     */
    void setDetailsComponent(@NotNull IssuesView<? extends Issue> view, @Nullable Issue issue);

    /**
     * The currently selected filter type is passed in, and onFilterTypeChanged is the consumer
     * that receives a FilterItem.FilterType value.
     */
    void setIssuesViewWarningComponent(@NotNull IssuesScanView<? extends Issue> view,
            @NotNull FilterItem.FilterType selected, @NotNull Consumer<FilterItem.FilterType> onFilterTypeChanged);

    /**
     * Takes the raw IssuesView type, unlike the other issue methods, which bound the view's issue
     * type.
     */
    void showSigmaErrorComponent(@NotNull IssuesView view);

    void forceShowSASTView();

    DownloadPopoverPresenter showDownloadPopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    WelcomeMessagePopoverPresenter showWelcomePopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    /**
     * Takes a presenter rather than a message, so the presenter normally comes from an earlier
     * buildScanDetailsPopover call.
     */
    void showScanDetailsPopover(@NotNull PopoverDisplayingView<?> buttonView,
            ScanDetailsPopoverPresenter presenter);

    /**
     * Only buttonView is annotated non-null; the scan type, state, result, close callback and
     * prefix carry no nullness annotation.
     */
    ScanDetailsPopoverPresenter buildScanDetailsPopover(@NotNull PopoverDisplayingView<?> buttonView,
            NotificationMessage message, ScanType scanType, ScanState state, ScanResult result,
            Runnable closeCallback, String prefix);

    AddLicensePopoverPresenter showAddLicensePopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    EmailVerificationPopoverPresenter showEmailVerificationPopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    /**
     * Here the scan type is a plain String, not the ScanType enum used by buildScanDetailsPopover;
     * relativePath is passed alongside it.
     */
    WorkingDirectoryPopoverPresenter showWorkingDirectoryPopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message, String scanType, String relativePath);

    DefaultPopoverPresenter showDefaultPopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    /**
     * Shows the popover that lets the user authenticate again after a setup message reported an
     * authentication error.
     */
    PopoverPresenter<?, ?> showAuthenticationPopover(@NotNull PopoverDisplayingView<?> buttonView,
            @NotNull NotificationMessage message);

    /**
     * Shows the warning of an empty scan log, naming the filter text that hides every entry.
     */
    void setScanLogWarningComponent(@NotNull ScanLogView view, String filterText);

    /**
     * Both tile getters take the ProductsTabView; this one selects a tile by ProductTileEnum, and
     * getProductTile selects one by ProductStrategy.
     */
    StandardEditionProductTileView getStandardEditionTile(ProductsTabView view, ProductTileEnum tile);

    EnterpriseProductTileView getProductTile(ProductsTabView view, ProductStrategy strategy);

    /**
     * Anchored on a ProductsTabView rather than a PopoverDisplayingView, and given the licensed
     * tool type, its display name and the callback that runs on click.
     */
    UpdatePopoverPresenter showUpdatePopover(ProductsTabView view, LicensedToolsConfig.Type scanType, String scanName,
            Runnable clickCallback);

    /**
     * Both TeamView factories return a presenter instead of a view, so the caller wires the
     * component through that presenter.
     */
    SourceDropdownComponentPresenter createSourceSelectionComponent(TeamView view);

    RemoteFilterViewPresenter createRemoteFilterViewComponent(TeamView view);

    /**
     * The error text is passed as a plain string, unlike the warning methods, which take a filter
     * type or filter text.
     */
    void setDetailsErrorComponent(@NotNull IssuesView<? extends Issue> view, String message);

    ScanConfigDropdownPresenter createScanConfigSelectionComponent(LocalViewScanHeader view);
}
