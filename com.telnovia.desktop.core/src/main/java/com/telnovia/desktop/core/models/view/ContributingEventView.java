package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;

import java.util.List;
import java.util.function.Consumer;

/**
 * Common contributing events view.
 */
public interface ContributingEventView extends View<Issue> {

    /**
     * The issue whose contributing events this view lists.
     */
    @Override
    void setModel(Issue model);

    /**
     * Update the specified contributing event as selected.
     *
     * @param event the event to set as selected in the event list.
     */
    void updateSelectedEvent(CodeEvent event);

    /**
     * Handler for when an event is selected. Note that 'selected' here is referring
     * to a 'selected' or 'active' event in the event list.
     *
     * @param eventSelectedHandler the handler
     */
    void onEventSelected(Consumer<CodeEvent> eventSelectedHandler);

    /**
     * Registers the handler that runs when a dependency occurrence is chosen from the list.
     */
    void onDependencySelected(Consumer<ComponentOccurrence> eventDependencySelectedHandler);

    /**
     * Replaces the line numbers shown for the given events.
     */
    void updateEventLineNumbers(List<CodeEvent> eventLineNumbers);
}
