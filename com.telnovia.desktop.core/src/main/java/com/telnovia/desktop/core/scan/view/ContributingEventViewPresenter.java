/*
 * Binds an issue's contributing-event view to editor actions: updateEventsView sets the issue as
 * the view's model and registers handlers, so a chosen event goes to EventSelectionService and a
 * chosen dependency opens its file. The other methods forward selection and line-number updates;
 * with no view present they do nothing, and getEventView returns null.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.view.ContributingEventView;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContributingEventViewPresenter extends AbstractViewPresenter<ContributingEventView, Issue> {

    public ContributingEventViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ContributingEventView view) {
        super(serviceProvider, view, null);
    }

    public void updateEventsView(Issue issue) {
        getView().ifPresent(eventView -> eventView.setModel(issue));
        // The handlers are registered again on every call, after the model has been set.
        getView().ifPresent(contributingEvent -> contributingEvent.onEventSelected(this::selectCoverityEvent));
        getView().ifPresent(contributingEvent -> contributingEvent.onDependencySelected(this::selectBlackDuckDependency));
    }

    private void selectCoverityEvent(CodeEvent event) {
        getServiceProvider().getService(EventSelectionService.class).selectEventAsync(event, true);
    }

    /**
     * EditorService is looked up on each selection rather than kept in a field.
     */
    private void selectBlackDuckDependency(ComponentOccurrence dependency) {
        int lineNumber = dependency.getLineNumber();
        EditorService editorService = getServiceProvider().getService(EditorService.class);

        editorService.openTextEditorAsync(dependency.getFilePath(), lineNumber != 0 ? lineNumber : 1, false);
    }

    public ContributingEventView getEventView() {
        return getView().orElse(null);
    }

    public void updateSelectedEvent(@NotNull CodeEvent event) {
        getView().ifPresent(eventView -> eventView.updateSelectedEvent(event));
    }

    public void updateEventsLineNumbers(@NotNull List<CodeEvent> events) {
        getView().ifPresent(eventView -> eventView.updateEventLineNumbers(events));
    }
}
