/*
 * Drives the paged remote-issue table for the MY_VIEW tab. The constructor gives the view four
 * pull callbacks, so the table asks this presenter for the row count, whether more pages exist,
 * rows by index and the next page, and the answers come straight from the IssuesLoader. It then
 * resets loading on a background thread. A page request finds the first configured source from the
 * controller configuration and passes it to the loader, whose callback returns to the main thread
 * to update columns, reload the table and push every loaded issue into the model. The
 * waitingForNextPage flag, shared by these two steps, keeps page requests from overlapping.
 */
package com.telnovia.desktop.core.myview.presenters;

import com.google.common.base.Function;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.tabs.IssuesTab;
import com.telnovia.desktop.core.models.scans.SelectionType;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.myview.views.MyView;
import com.telnovia.desktop.core.remote.models.IssuesLoaderResult;
import com.telnovia.desktop.core.remote.services.IssuesLoader;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyViewPresenter extends AbstractIssuesViewPresenter<MyView, RemoteIssue> {

    private final IssuesLoader issuesLoader;
    /**
     * Set when a page request starts and cleared only in onNextPageLoaded, on the main thread and
     * only when a view is present; while it is set, getNextPage returns at once.
     */
    private boolean waitingForNextPage;
    /**
     * Replaced by a new instance on every page request and handed to the loader with that request.
     */
    private CancellationObservable cancellationObservable;

    public MyViewPresenter(
            final @NotNull ServiceProvider serviceProvider,
            final @Nullable MyView myView,
            final @Nullable IssuesLoader issuesLoader
    ) {
        super(serviceProvider, myView, new IssuesModelImpl<>());

        this.issuesLoader = issuesLoader;

        // The callbacks must be registered before loadIssues runs, because the reloadTable it
        // triggers makes the table call back into them.
        myView.setupIssueTableCallbacks(
                this::getRowCount,
                this::areMorePagesAvailable,
                this::getIssue,
                this::getNextPage
        );

        loadIssues();
    }

    private void loadIssues() {
        Fluent.beginOnBackgroundThread()
                .then(this::refreshIssues);
    }

    private void refreshIssues() {
        // Runs on a background thread; the reloadTable queued afterwards on the main thread then
        // reads the loader in its reset state.
        issuesLoader.prepareReset();

        // Clears the hard selection on this presenter's tab, because the rows it may point at are
        // about to be reloaded.
        getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, getTab(), SelectionType.HARD);

        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(MyView::reloadTable);
        });
    }

    private void getNextPage() {
        if (waitingForNextPage) {
            return;
        }

        waitingForNextPage = true;

        cancellationObservable = new CancellationObservable();

        // Runs in the background because getConfiguredSource blocks on joinQuietly. The returned
        // future is an immediate null; the page result arrives only through onNextPageLoaded.
        Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    issuesLoader.loadNextPage(getConfiguredSource(), this::onNextPageLoaded, cancellationObservable);
                    return MoreFutures.immediateNull();
                });

    }

    /**
     * Returns the default instance when no configuration service exists. Otherwise it requests the
     * configuration for the current analysis context, waits for it, and takes the first configured
     * source.
     */
    private ConfiguredSource getConfiguredSource() {
        final ConfigurationService configService = getConfigurationService();

        if (configService == null) {
            return ConfiguredSource.getDefaultInstance();
        }

        final GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .build();

        return Fluent.begin(configService.getConfiguration(request))
                .then((Function<GetConfigurationResponse, ConfiguredSource>)(GetConfigurationResponse configResult) -> {
                    final List<ConfiguredSource> configuredSources = configResult.getWorkspaceConfig().getIssueSourceConfig().getConfiguredSourcesList();
                    // For example, sources [A, B] give A, and an empty list gives the default
                    // instance.
                    return configuredSources.isEmpty() ? ConfiguredSource.getDefaultInstance() : configuredSources.get(0);
                })
                .joinQuietly();
    }

    private ConfigurationService getConfigurationService() {
        // An empty Optional becomes null, which is logged here and then checked by
        // getConfigurationService's caller.
        final ConfigurationService configService = getServiceProvider().getService(ControllerClientService.class).getConfigurationService().orElse(null);

        if (configService == null) {
            logger.error("The configService request result was null.");
        }

        return configService;
    }

    private void onNextPageLoaded(final IssuesLoaderResult pageLoadResult) {
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(view -> {
                waitingForNextPage = false;

                // Columns change only on success; error and cancelled results still clear the flag
                // and reload the table, so the next page can be requested.
                if(!pageLoadResult.isError() && !pageLoadResult.isCancelled()) {
                    view.updateColumns(pageLoadResult.getColumns());
                }

                view.reloadTable();

                // The model receives every issue loaded so far, not just the new page.
                getModel().ifPresent(model -> model.updateIssues(issuesLoader.getAllLoadedIssues()));
            });
        });
    }

    /**
     * This callback and the two below read the loader directly, so their answers change as pages
     * arrive and after prepareReset.
     */
    private Integer getRowCount() {
        return issuesLoader.getLoadedIssuesCount();
    }

    private Boolean areMorePagesAvailable() {
        return issuesLoader.hasNextPage();
    }

    private RemoteIssue getIssue(final Integer index) {
        return issuesLoader.getIssue(index);
    }

    @Override
    protected CSLogger initLogger() {
        return null;
    }

    @Override
    protected void sortIssues(IssuesSortState issuesSortState) {

    }

    @Override
    protected boolean isEntitledForView() {
        return false;
    }

    @Override
    protected IssuesTab getTab() {
        return IssuesTab.MY_VIEW;
    }

    @Override
    protected void setWarningMessageComponent() {

    }
}
