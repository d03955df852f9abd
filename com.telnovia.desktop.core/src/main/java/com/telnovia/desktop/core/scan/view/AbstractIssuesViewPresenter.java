/*
 * Base presenter that connects an issues list view and its IssuesModel to shared services, with
 * every service call scoped to the tab that getTab() returns. Construction routes the model's sort
 * requests to sortIssues and restores the saved column order. initView then registers the view's
 * selection, double-click, search and column callbacks and restores the saved sort state and
 * search text. Moving to the next or previous issue steps the model on a background thread, then
 * updates the view's selection, then reports the model's selected issue to IssueSelectionService,
 * with each step waiting on the previous future.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.log.CSLogger;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractIssuesViewPresenter<TView extends IssuesView<TIssue>, TIssue extends Issue> extends AbstractViewPresenter<TView, IssuesModel<TIssue>> {

    /**
     * Filled by the subclass's initLogger during field initialization, which Java runs before any
     * subclass constructor body.
     */
    protected final CSLogger logger = initLogger();

    protected AbstractIssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable TView view, @Nullable IssuesModel<TIssue> model) {
        super(serviceProvider, view, model);
        // Runs only when a model exists: sort requests from the model go to the subclass's
        // sortIssues, and the column order saved for this tab is loaded so the table opens with
        // that layout.
        getModel().ifPresent(issuesModel -> {
            issuesModel.setSortAction(this::sortIssues);
            issuesModel.setColumnsOrder(getServiceProvider().getService(IssuesViewStateService.class).getIssuesColumnsList(getTab()));
        });
    }

    protected abstract void sortIssues(IssuesSortState sortState);

    @Override
    protected void initView(IssuesModel<TIssue> model) {
        super.initView(model);
        getView().ifPresent(view -> {
            view.setOnIssueSelectionAction(this::selectIssue);
            view.setOnIssueDoubleClickAction(this::reselectIssue);
            view.setUserSearchFilterAction(this::updateUserSearchString);
            view.setOnColumnsChangedAction(this::updateColumnsList);
            view.updateIssuesCount();
            // Sort state and search text are read back per tab, then the view is asked to show the
            // model's selected issue.
            view.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState(getTab()));
            view.setUserSearchString(getServiceProvider().getService(IssuesViewStateService.class).getUserSearchString(getTab()));
            view.setSelectedIssueAsync();
        });
        // Runs even without a view; the main-thread task then finds no view and does nothing.
        updateIssueDetailsView(model.getSelectedIssue());
    }

    public void updateIssueDetailsView(Issue issue) {
        // The details panel is swapped on the main thread; a null issue is handed unchanged to
        // UiComponentFactory.
        Fluent.beginOnMainThread().then((Runnable) () -> getView().ifPresent(view -> getServiceProvider().getService(UiComponentFactory.class).setDetailsComponent(view, issue)));
    }

    public ListenableFuture<Void> selectNextIssueAsync(Issue currentIssue) {
        // The model steps forward from currentIssue on a background thread; the returned future
        // completes only after the view and IssueSelectionService have followed.
        ListenableFuture<Void> nextNodeFuture = Threading.runOnBackgroundThreadAsync((Function<Void, Void>) unused -> {
            getModel().ifPresent(model -> model.selectNextIssue(currentIssue));
            return null;
        });
        return selectPreviousNextIssueAsync(nextNodeFuture);
    }

    public Issue getSelectedIssue() {
        if (getModel().isPresent()) {
            return getModel().get().getSelectedIssue();
        }
        return null;
    }


    public ListenableFuture<Void> selectPreviousIssueAsync(Issue currentIssue) {
        ListenableFuture<Void> nextNodeFuture = Threading.runOnBackgroundThreadAsync((Function<Void, Void>) unused -> {
            getModel().ifPresent(model -> model.selectPreviousIssue(currentIssue));
            return null;
        });
        return selectPreviousNextIssueAsync(nextNodeFuture);
    }

    /**
     * Both the model selection and the view's selection refresh run on the background thread, and
     * unlike the next and previous paths, IssueSelectionService is not notified.
     */
    public ListenableFuture<Void> selectIssueAsync(@Nullable Issue issue) {
        return Threading.runOnBackgroundThreadAsync((Function<Void, Void>) unused -> {
            getModel().ifPresent(model -> model.selectIssue(issue));
            getView().ifPresent(IssuesView::setSelectedIssueAsync);
            return null;
        });
    }

    /**
     * The model is updated on the calling thread and only the view refresh moves to the main
     * thread, so the view reads the already-updated model.
     */
    public void updateIssues(@NotNull Collection<TIssue> issues) {
        getModel().ifPresent(issuesModel -> issuesModel.updateIssues(issues));
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
            view.updateIssues();
            view.updateIssuesCount();
            view.setSelectedIssueAsync();
            // Empty list shows the subclass's warning; a non-empty list hides it only when
            // entitled, so when not entitled a warning already on screen stays.
            if (issues.isEmpty()) {
                setWarningMessageComponent();
            } else if (isEntitledForView()) {
                view.hideWarningMessage();
            }
            return null;
        }));
    }

    protected abstract boolean isEntitledForView();

    public void updateIssueLineNumber(List<Issue> issues) {
        getView().ifPresent(view -> view.updateIssueLineNumber(issues));
    }

    protected abstract CSLogger initLogger();

    protected abstract CodeSightIssuesTab getTab();

    protected abstract void setWarningMessageComponent();

    protected void applyFilter() {
        // The filter for this tab starts on a background thread and nothing waits for it to
        // finish.
        Threading.runOnBackgroundThreadAsync((Function<Void, Void>) unused -> {
            getServiceProvider().getService(IssueFilterService.class).filterIssuesAsync(getTab());
            return null;
        });
    }

    public ListenableFuture<Void> showIssueTableAsync() {
        // Completes once the main thread has shown the table, or right after that hop if there is
        // no view.
        return Fluent.beginOnMainThread().thenAsync(unused -> {
            getView().ifPresent(IssuesView::showIssueTable);
            return Futures.<Void>immediateFuture(null);
        }).toFuture();
    }

    /**
     * Handler for the view's selection callback; it passes false to IssueSelectionService, while
     * the next and previous paths pass true.
     */
    public void selectIssue(Issue issue) {
        Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
            getServiceProvider().getService(IssueSelectionService.class).selectIssueAsync(issue, false, getTab());
            return null;
        });
    }

    /**
     * Chains two steps after findNode: the view re-reads the selection, then IssueSelectionService
     * receives the model's selected issue with true. The model is read in the second step so that
     * it picks up the issue chosen by findNode; when there is no view or no model, that step
     * yields a null future and the chain goes on.
     */
    private ListenableFuture<Void> selectPreviousNextIssueAsync(ListenableFuture<Void> findNode) {
        var selectIssueInViewFuture = MoreFutures.transformAsync(findNode, node -> {
            if (getView().isPresent()) {
                return getView().get().setSelectedIssueAsync();
            }
            return MoreFutures.immediateNull();
        });

        return MoreFutures.transformAsync(selectIssueInViewFuture, aVoid -> {
            if (getModel().isPresent()) {
                return getServiceProvider().getService(IssueSelectionService.class).selectIssueAsync(getModel().get().getSelectedIssue(), true, getTab());
            }
            return MoreFutures.immediateNull();
        });
    }

    /**
     * The double-click handler refreshes the current selection for this tab instead of choosing a
     * new issue.
     */
    protected void reselectIssue() {
        getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(true, getTab());
    }

    protected void updateUserSearchString(String newUserSearchString) {
        // The text is stored for this tab before the background refilter starts.
        getServiceProvider().getService(IssuesViewStateService.class).setUserSearchString(newUserSearchString, getTab());
        applyFilter();
    }

    protected void updateColumnsList(List<IssuesColumnState> columnsList) {
        // Saves the layout per tab; the constructor reads it back into the model.
        getServiceProvider().getService(IssuesViewStateService.class).setIssuesColumnsList(columnsList, getTab());
    }

    public void hidePopover() {
        getView().ifPresent(PopoverDisplayingView::hidePopover);
    }

    public void switchDetailsContent(SidePanelContentTypeEnum sidePanelContentTypeEnum) {
    }

    public void showDetailsError(String errorMessage) {
        getView().ifPresent(view -> getServiceProvider().getService(UiComponentFactory.class).setDetailsErrorComponent(view, errorMessage));
    }
}
