/*
 * Eclipse view part that creates a ContributingDetailsViewImpl in the part's parent and binds it
 * through the ContributingDetailPresenterProvider taken from the service provider. Focus and
 * dispose are passed on to that view while it exists.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ContributingDetailsViewFactory extends ViewPart {
	public static final String ID = "com.telnovia.desktop.eclipse.ui.views.ContributingDetailsViewFactory"; //$NON-NLS-1$
	
	private ContributingDetailsViewImpl contributingDetailsView;

	@Override
	public void createPartControl(Composite parent) {
		contributingDetailsView = new ContributingDetailsViewImpl(parent);
		ContributingDetailPresenterProvider cdPresenterProvider = EclipseIDE.getServiceProvider().getService(ContributingDetailPresenterProvider.class);
		cdPresenterProvider.bindToContributingDetailView(contributingDetailsView);
	};
	
	@Override
	public void setFocus() {
		// The view is null before createPartControl runs and after dispose.
		if (contributingDetailsView != null) {
			contributingDetailsView.setFocus();
		}
	};
	
	@Override
	public void dispose() {
		if (contributingDetailsView != null) {
			contributingDetailsView.dispose();
			// Cleared so a later setFocus does nothing.
			contributingDetailsView = null;
		}
		super.dispose();
	}
}
