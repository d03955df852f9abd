/*
 * Hosts the issues view in an Eclipse view part. createPartControl builds the view, routes its
 * issue-count callback to the part title and binds it to the presenter from the service provider.
 * setFocus and dispose forward to the view only while it exists.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class IssuesViewFactory extends ViewPart {

	public static final String ID = "com.telnovia.desktop.eclipse.ui.views.IssuesViewFactory";
	private IssuesViewImpl issuesView;

	@CovIgnoreTa(author = "jdoe", reason = "Cannot open view during tests", cimpop = 357389)
	@Override
	public void createPartControl(Composite parent) {
		this.issuesView = new IssuesViewImpl(parent);
		// Each count the view reports renames the tab through the int overload of setPartName
		// below.
		this.issuesView.setOnIssueCountChanged(this::setPartName);
		IssuesPresenterProvider issuesPresenterProvider = (IssuesPresenterProvider) (EclipseIDE.getServiceProvider().getService(IssuesPresenterProvider.class));
		issuesPresenterProvider.bindToIssuesView(this.issuesView);
	}

	@CovIgnoreTa(author = "jdoe", reason = "Cannot open view during tests", cimpop = 357249)
	@Override
	public void setFocus() {
		if (this.issuesView != null) {
			this.issuesView.setFocus();
		}
	}

	@CovIgnoreTa(author = "jdoe", reason = "Cannot open view during tests", cimpop = 357373)
	@Override
	public void dispose() {
		if (this.issuesView != null) {
			this.issuesView.dispose();
			// Nulled so a later setFocus or a repeated dispose skips the released view.
			this.issuesView = null;
		}
		super.dispose();
	}

	@CovIgnoreTa(author = "jdoe", reason = "Cannot open view during tests", cimpop = 359201)
	public void setPartName(int count) {
		// The count is passed as the first MessageFormat argument, so a count of 3 fills that
		// placeholder in the localized title.
		super.setPartName(MessageFormat.format(Messages.getMessage("IssuesViewTitle"), count));
	}
}
