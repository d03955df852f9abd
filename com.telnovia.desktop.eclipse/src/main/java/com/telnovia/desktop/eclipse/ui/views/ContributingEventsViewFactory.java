/*
 * Builds an Eclipse view part that creates the contributing-events view inside the given parent
 * composite and binds it to a presenter fetched from the IDE service provider. Focus and disposal
 * are forwarded to that view while it exists.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.services.view.ContributingEventPresenterProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ContributingEventsViewFactory extends ViewPart {

	public static final String ID = "com.telnovia.desktop.eclipse.ui.views.ContributingEventsViewFactory";

	private ContributingEventsViewImpl contributingEventsView;

	@CovIgnoreTa(
			author = "devuser",
			reason = "Cannot open view during tests",
			cimpop = 357811)
	@Override
	public void createPartControl(Composite parent) {
		// The view must exist before binding, because the presenter is handed this exact instance.
		contributingEventsView = new ContributingEventsViewImpl(parent);
		((ContributingEventPresenterProvider) EclipseIDE.getServiceProvider().getService(ContributingEventPresenterProvider.class))
				.bindToContributingEventView(contributingEventsView);
	}

	@CovIgnoreTa(
			author = "devuser",
			reason = "Cannot open view during tests",
			cimpop = 357817)
	@Override
	public void setFocus() {
		// The field is null before createPartControl runs and after dispose.
		if (contributingEventsView != null) {
			contributingEventsView.setFocus();
		}
	}

	@CovIgnoreTa(
			author = "devuser",
			reason = "Cannot open view during tests",
			cimpop = 357809)
	@Override
	public void dispose() {
		if (contributingEventsView != null) {
			contributingEventsView.dispose();
			// Cleared so that a later setFocus call skips the disposed view.
			contributingEventsView = null;
		}
		super.dispose();
	}

}
