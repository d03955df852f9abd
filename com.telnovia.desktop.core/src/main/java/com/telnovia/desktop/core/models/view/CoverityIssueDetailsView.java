package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.CoverityIssue;

import java.net.URL;
import java.util.function.Consumer;

/**
 * Interface to the coverity issue details view.
 */
public interface CoverityIssueDetailsView extends View<CoverityIssue> {

	/**
	 * Invoke the given {@code consumer} when an occurrence is selected.
	 */
	void setOnOccurrenceSelected(Consumer<Integer> consumer);

	/**
	 * Invoke the given {@code consumer} when the issue is dismissed.
	 */
	void setOnIssueDismissed(Consumer<CoverityIssue> consumer);

	/**
	 * Run the given {@code consumer} with the URL of an ELearning page, when the
	 * ELearning course link is selected.
	 */
	void setOnELearningCourseSelected(Consumer<URL> consumer);

	/**
	 * Run the given {@code consumer} with the URL of a CWE page, when the CWE
	 * link is selected.
	 */
	void setOnCweLinkSelected(Consumer<URL> consumer);

	/**
	 * Run the given {@code consumer} with the {@code CoverityIssue} which
	 * has been marked for re-selection.
	 */
	void setOnReselectIssue(Consumer<CoverityIssue> consumer);

	/**
	 * Run this when the installed version text is clicked.
	 */
	void setOnInstalledVersionTextClicked(Runnable runnable);

	/**
	 * Run this when the contributing details link is clicked.
	 */
	void setOnContributingDetailsLinkClicked(Runnable runnable);
}
