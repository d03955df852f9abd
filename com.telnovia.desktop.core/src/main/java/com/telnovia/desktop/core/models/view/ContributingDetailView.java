package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Issue;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Shows information about an Issue.
 */
public interface ContributingDetailView extends View<Issue> {

	/**
	 * Sets the model of the view to {@code newModel}.
	 */
	@Override
	void setModel(Issue newModel);

	/**
	 * Updates the selected {@code event}.
	 */
	void updateSelectedEvent(CodeEvent event);

	/**
	 * Invokes the {@code consumer} when an event is selected.
	 */
	void onEventSelected(Consumer<CodeEvent> consumer);

	/**
	 * Invokes the {@code biConsumer} when a dependency is selected.
	 */
	void onDependencySelected(BiConsumer<Integer, String> biConsumer);

	/**
	 * Update the event line numbers.
	 */
	void updateEventLineNumbers(List<CodeEvent> events);

	/**
	 * Show an error message.
	 */
	void showErrorMessage();
}
