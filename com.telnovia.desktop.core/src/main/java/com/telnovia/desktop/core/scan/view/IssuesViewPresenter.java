/*
 * Presents the issues table. It holds the filter settings (free text, scope, full-scan-only
 * exclusion, SAST and SCA toggles), turns them into an IssuesFilterState and hands that to the
 * issue filter service from a background thread. At construction it restores these settings from
 * the filter service's latest state and listens for plugin state changes to refresh the warning
 * message. initView wires view callbacks to private handlers that change a setting and reapply the
 * filter. Next and previous navigation update the model, then the view, then the issue selection
 * service. createIssuesFilterState and loadIssuesFilterState encode and decode the same filter
 * types.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssueFilter;
import com.telnovia.desktop.core.models.issues.IssuesFilterState;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.IssuesViewFilterEnum;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem.FilterType;
import com.telnovia.sig.desktop.controller.services.analysis.Issue.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssuesViewPresenter extends AbstractViewPresenter<IssuesView, IssuesModel> {
    /**
     * Free-text filter. It is null until the view sets it or it is restored, and it joins the
     * filter state only when non-empty.
     */
    private String currentFilterString;
    /**
     * Starts true. loadIssuesFilterState sets it false when the restored state has filters but
     * none of type Source. With no restored filters it stays true.
     */
    private boolean excludeFullScanOnlyIssues = true;
    /**
     * With both tool toggles true, or both false, no Tool filter is added; with exactly one true,
     * a Tool filter for that tool is added.
     */
    private boolean showSASTIssues = true;
    private boolean showSCAIssues = true;
    /**
     * loadIssuesFilterState sets this to UnspecifiedFilterType before decoding.
     * createIssuesFilterState adds a filter for any non-null value, including that one.
     */
    private FilterType currentScope;

    public IssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable IssuesView view) {
        super(serviceProvider, view, new IssuesModelImpl());
        // Sort requests raised by the model go through sortIssues, and the column order comes from
        // IssuesViewStateService.
        getModel().ifPresent(model -> model.setSortAction(this::sortIssues));
        getModel().ifPresent(model -> model.setColumnsOrder(getServiceProvider().getService(IssuesViewStateService.class).getIssuesColumnsList()));
        // Restores the filter fields from the filter service's latest state before the plugin
        // state listener is registered.
        loadIssuesFilterState();

        serviceProvider
            .getService(PluginStateService.class)
            .addPluginStateChangedListener(changeType ->
                getView().ifPresent(issuesView -> {
                        // Acts only while a view exists. Update-warning or automatic-scanning
                        // changes show the warning only when the table is empty. All-files-closed
                        // in file scope also reapplies the filter, because the file-scope filter
                        // uses the current editor file.
                        if (changeType.equals(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG)
                            && issuesView.isIssuesTableEmpty()) {
                                setWarningMessageComponent();
                        } else if (changeType.equals(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED)
                            && currentScope == FilterType.FileScope) {
                                setWarningMessageComponentWhenNoIssuesInFileScope();
                        } else if (changeType.equals(PluginStateService.PluginStateTypeEnum.AUTOMATIC_SCANNING_STATE_CHANGED)
                            && issuesView.isIssuesTableEmpty()) {
                                setWarningMessageComponent();
                        }
            }));
    }

    /**
     * The sort service call is started from a background thread, and its returned future is not
     * chained.
     */
    private void sortIssues(final IssuesSortState sortState) {
        Threading.runOnBackgroundThreadAsync(ignored -> {
            getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(sortState);
            return null;
        });
    }

    /**
     * Only the Dismissed scope shows the dismissed-on column, and a null scope hides it. The
     * filter is reapplied on every call, even when the scope is unchanged.
     */
    private void updateScope(final FilterType scope) {
        currentScope = scope;
        boolean show = scope != null && scope.equals(FilterType.Dismissed);
        getView().ifPresent(view -> view.setColumnVisible(IssuesModelImpl.COLUMN_DISMISSED_ON, show));
        applyFilter();
    }

    /**
     * Reapplies only when at least one flag differs. For example, passing the three current values
     * does nothing.
     */
    private void updateFilterSettings(boolean excludeFullScanOnlyIssues, boolean showSASTIssues, boolean showSCAIssues) {
        boolean changed = false;

        if (this.excludeFullScanOnlyIssues != excludeFullScanOnlyIssues) {
            this.excludeFullScanOnlyIssues = excludeFullScanOnlyIssues;
            changed = true;
        }
        if (this.showSASTIssues != showSASTIssues) {
            this.showSASTIssues = showSASTIssues;
            changed = true;
        }
        if (this.showSCAIssues != showSCAIssues) {
            this.showSCAIssues = showSCAIssues;
            changed = true;
        }

        if (changed) {
            applyFilter();
        }
    }

    /**
     * Stores the text as given (null or empty means no text filter) and reapplies unconditionally.
     */
    private void updateFilter(final String filter) {

        currentFilterString = filter;

        applyFilter();
    }

    /**
     * The filter state is built inside the background task, so it reads the fields and the current
     * editor file when the task runs, not when applyFilter was called.
     */
    private void applyFilter() {
        Threading.runOnBackgroundThreadAsync(ignored -> {
            getServiceProvider().getService(IssueFilterService.class).filterIssuesAsync(createIssuesFilterState());
            return null;
        });
    }

    /**
     * Updates the model before the view refreshes rows, count and selection. An empty collection
     * shows the warning component; otherwise the warning is hidden.
     */
    public void updateIssues(final @NotNull Collection<Issue> issues) {
        getModel().ifPresent(model -> model.updateIssues(issues));
        getView().ifPresent(view -> {
            view.updateIssues();
            view.updateIssuesCount();
            view.setSelectedIssueAsync();

            if (issues.size() <1) {
                setWarningMessageComponent();
            } else {
                view.hideWarningMessage();
            }
        });
    }

    /**
     * The filters dialog is enabled only when local Coverity tools are available.
     */
    private boolean shouldEnableFilter() {
        PluginStateService stateService = getServiceProvider().getService(PluginStateService.class);
        return stateService.isLocalCoverityToolsAvailable();
    }

    /**
     * True only when both local Coverity and Black Duck tools are available. It decides whether
     * the domain column is visible.
     */
    private boolean hasMultipleToolsInstalled() {
        PluginStateService stateService = getServiceProvider().getService(PluginStateService.class);
        if (stateService.isLocalCoverityToolsAvailable() && stateService.isLocalBlackDuckToolsAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * The factory receives the current scope and setIssueViewScope as the callback for changing
     * the view's scope.
     */
    public void setWarningMessageComponent() {
        getView().ifPresent(view -> getServiceProvider().getService(UiComponentFactory.class).setIssuesViewWarningComponent(view, currentScope, this::setIssueViewScope));
    }

    private void setWarningMessageComponentWhenNoIssuesInFileScope() {
        setWarningMessageComponent();
        applyFilter();
    }

    @Override
    public void initView(final IssuesModel model) {
        super.initView(model);

        getView().ifPresent(view -> {
            view.updateIssuesCount();
            // Seeds the view with the services' latest filter and sort states before wiring the
            // callbacks.
            view.setFilterState(getServiceProvider().getService(IssueFilterService.class).getLatestFilterState());
            view.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState());
            view.setOnIssueSelectionAction(this::selectIssue);
            view.setOnIssueDoubleClickAction(this::reselectIssue);
            view.setCurrentFilterAction(this::updateFilter);
            view.setCurrentScopeAction(this::updateScope);
            view.setOnColumnsChanged(this::updateColumnsList);
            view.setOpenFilterDialog(this::openFilterDialog);
        });

        // Runs after the wiring, then the details pane is set for the model's currently selected
        // issue.
        updateFilterAndColumnState();
        updateIssueDetailsView(model.getSelectedIssue());
    }

    public void updateIssueDetailsView(final Issue issue) {
        getView().ifPresent(view -> getServiceProvider().getService(UiComponentFactory.class).setDetailsComponent(view, issue));
    }

    /**
     * Forwards the selection on the main thread with false. A double click goes to reselectIssue,
     * which refreshes with true instead.
     */
    private void selectIssue(final Issue issue) {
        Threading
            .runOnMainThreadAsync(ignored -> {
                getServiceProvider().getService(IssueSelectionService.class).selectIssueAsync(issue, false);
                return null;
            });
    }

    private void reselectIssue(final Void aVoid) {
        getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(true);
    }

    /**
     * Moves the model's selection on a background thread; selectPreviousNextIssueAsync then shows
     * the new selection and reports it.
     */
    public ListenableFuture<Void> selectNextIssueAsync(final Issue currentIssue) {
        ListenableFuture<Void> findNextNode =
            Threading.runOnBackgroundThreadAsync(ignored -> {
                getModel().ifPresent(model -> model.selectNextIssue(currentIssue));
                return null;
            });
        return selectPreviousNextIssueAsync(findNextNode);
    }

    public ListenableFuture<Void> selectPreviousIssueAsync(final Issue currentIssue) {
        ListenableFuture<Void> findPreviousNode =
            Threading.runOnBackgroundThreadAsync(ignored -> {
                getModel().ifPresent(model -> model.selectPreviousIssue(currentIssue));
                return null;
            });
        return selectPreviousNextIssueAsync(findPreviousNode);
    }

    /**
     * Each step waits on the previous future: the view's selection update runs after the model
     * step (or an immediate null without a view). Then the selection service receives the model's
     * now-selected issue with true.
     */
    private ListenableFuture<Void> selectPreviousNextIssueAsync(final ListenableFuture<Void> findNode) {
        ListenableFuture<Void> selectedIssue = MoreFutures.transformAsync(findNode, ignored ->
            getView().isPresent() ? getView().get().setSelectedIssueAsync() : MoreFutures.immediateNull());

        return MoreFutures.transformAsync(selectedIssue, ignored ->
            getModel().isPresent()
                ? getServiceProvider().getService(IssueSelectionService.class).selectIssueAsync(getModel().get().getSelectedIssue(), true)
                : MoreFutures.immediateNull());
    }

    /**
     * Updates model and view on a background thread but, unlike next and previous, does not notify
     * the selection service, and the view's future is not waited on.
     */
    public ListenableFuture<Void> selectIssueAsync(@Nullable final Issue issue) {
        return Threading.runOnBackgroundThreadAsync(ignored -> {
            getModel().ifPresent(model -> model.selectIssue(issue));
            getView().ifPresent(IssuesView::setSelectedIssueAsync);
            return null;
        });
    }

    /**
     * Filters are added in this order: scope, source, tool, text. Example: FileScope, exclusion
     * on, only SAST shown and text "foo" give FileScope(current file), Source(SingleFile),
     * Tool(Coverity), AnyFilter("foo").
     */
    protected IssuesFilterState createIssuesFilterState() {
        List<IssueFilter> filters = new ArrayList<>();

        if (currentScope != null) {
            if (currentScope == FilterType.FileScope) {
                String currentFilePath = getServiceProvider().getService(EditorService.class).getCurrentEditorFile();
                filters.add(new IssueFilter(FilterType.FileScope, currentFilePath));
            } else {
                filters.add(new IssueFilter(currentScope));
            }
        }

        // Excluding full-scan-only issues is encoded as a Source filter with the SingleFile name.
        if (excludeFullScanOnlyIssues) {
            filters.add(new IssueFilter(FilterType.Source, Source.SingleFile.name()));
        }

        if (showSASTIssues && !showSCAIssues) {
            filters.add(new IssueFilter(FilterType.Tool, LicensedToolsConfig.Type.Coverity.name()));
        } else if (showSCAIssues && !showSASTIssues) {
            filters.add(new IssueFilter(FilterType.Tool, LicensedToolsConfig.Type.Blackduck.name()));
        }

        if (StringUtils.isNotEmpty(currentFilterString)) {
            filters.add(new IssueFilter(FilterType.AnyFilter, currentFilterString));
        }

        return new IssuesFilterState(filters);
    }

    /**
     * Scope is reset before the null or empty check, so a null or empty state leaves scope
     * UnspecifiedFilterType and every other field unchanged.
     */
    private void loadIssuesFilterState() {
        IssuesFilterState filterState = getServiceProvider().getService(IssueFilterService.class).getLatestFilterState();
        boolean containsSourceFilters = false;
        currentScope = FilterType.UnspecifiedFilterType;

        if (filterState == null || filterState.getIssueFilters().size() <= 0) {
            return;
        }

        for (IssueFilter filter : filterState.getIssueFilters()) {
            if (filter.getFilterType() == FilterType.Source) {
                // The lowercased value must be non-empty and a substring of one of the three
                // lowercased single-file source names. For example, "singlefile" matches
                // SingleFile.
                String val = filter.getFilterValue().toLowerCase();

                excludeFullScanOnlyIssues = StringUtils.isNotEmpty(val)
                    && ((Source.SingleFile.name().toLowerCase().contains(val)) ||
                        (Source.SingleFileCentralFull.name().toLowerCase().contains(val)) ||
                        (Source.SingleFileLocalFull.name().toLowerCase().contains(val)));

                containsSourceFilters = true;
            } else if(filter.getFilterType() == FilterType.Tool) {
                // A Tool value matching neither name leaves both toggles unchanged.
                if (filter.getFilterValue().equals(LicensedToolsConfig.Type.Blackduck.name())) {
                    showSCAIssues = true;
                    showSASTIssues = false;
                } else if(filter.getFilterValue().equals(LicensedToolsConfig.Type.Coverity.name())) {
                    showSCAIssues = false;
                    showSASTIssues = true;
                }
            } else if(filter.getFilterType() == FilterType.AnyFilter) {
                currentFilterString = filter.getFilterValue();
            } else {
                // Any other filter type is taken as the scope; if there are several, the last one
                // wins.
                currentScope = filter.getFilterType();
            }
        }

        //Since Source filter only gets added if the user toggles the "Exclude Full Scan Only Items" checkbox,
        //  resolve the filter states based on whether or not there's any Source filters
        //If there are NO Source filters, then exclude full scan issues should be false, meaning show them
        if (!containsSourceFilters) {
            excludeFullScanOnlyIssues = false;
        }
    }

    public void updateIssueLineNumber(final List<Issue> issues) {
        getView().ifPresent(view -> view.updateIssueLineNumber(issues));
    }

    private void setIssueViewScope(final FilterType scope) {
        getView().ifPresent(view -> view.setScope(scope));
    }

    private void updateColumnsList(List<IssuesColumnState> columnsList) {
        getServiceProvider().getService(IssuesViewStateService.class).setIssuesColumnsList(columnsList);
    }

    /**
     * Returns early without the needed local Coverity tools. Otherwise it shows the dialog with
     * the current flags, and any key missing from the result counts as false.
     */
    private void openFilterDialog(final Object object) {
        if (!shouldEnableFilter()) {
            return;
        }

        // Turns off default dialog state loading before the dialog is shown.
        getServiceProvider().getService(PluginStateService.class).setShouldLoadDefaultFiltersDialogState(false);
        Map<IssuesViewFilterEnum, Boolean> enableState = getServiceProvider().getService(DialogService.class).showFiltersDialog(excludeFullScanOnlyIssues, showSASTIssues, showSCAIssues);
        updateFilterSettings(
            enableState.getOrDefault(IssuesViewFilterEnum.ExcludeFullScanOnly, false),
            enableState.getOrDefault(IssuesViewFilterEnum.IncludeFoundBySAST, false),
            enableState.getOrDefault(IssuesViewFilterEnum.IncludeFoundBySCA, false)
        );
    }

    /**
     * Refreshes filter enablement and domain column visibility from tool availability, then
     * reapplies the view's selection.
     */
    public void updateFilterAndColumnState() {
        getView().ifPresent(view -> {
            view.updateFilterEnablement(shouldEnableFilter());
            view.setColumnVisible(IssuesModelImpl.COLUMN_DOMAIN, hasMultipleToolsInstalled());
            view.setSelectedIssueAsync();
        });
    }

    public String getCurrentFilterString() {
        return currentFilterString;
    }

    public boolean getExcludeFullScanOnlyIssues() {
        return excludeFullScanOnlyIssues;
    }

    /**
     * Uses the same change check, so the filter is reapplied only if a flag differs.
     */
    public void forceUpdateFilterSettings(boolean excludeFullScanOnly, boolean includeSAST, boolean includeSCA) {
        updateFilterSettings(excludeFullScanOnly, includeSAST, includeSCA);
    }

    /**
     * Re-decodes the latest state. Scope is reset, and fields with no matching filter keep their
     * current values.
     */
    public void reloadFilterState() {
        loadIssuesFilterState();
    }

    public boolean isShowSASTIssues() {
        return showSASTIssues;
    }

    public boolean isShowSCAIssues() {
        return showSCAIssues;
    }
}
