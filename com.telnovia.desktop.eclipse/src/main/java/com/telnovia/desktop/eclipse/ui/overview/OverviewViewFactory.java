/*
 * Hosts the overview tab as an Eclipse workbench view: createPartControl builds the tab, routes
 * the plugin alert count into the view title, and hands the tab to the presenter provider from the
 * service registry. dispose tears the tab down before the part itself.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.services.view.OverviewTabPresenterProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class OverviewViewFactory extends ViewPart {
	
	public static final String VIEW_ID = "com.telnovia.desktop.eclipse.ui.views.OverviewView";
	private EclipseOverviewTabView view;
	
	@Override
	@CovIgnoreTa(author = "zaman", reason = "Cannot open view during tests", cimpop = 359513)
	public void createPartControl(Composite parent) {
		view = new EclipseOverviewTabView(parent);
		// Wired before binding, so any count reported once the presenter is attached already
		// reaches the title.
		view.getPluginStatusView().setOnAlertsCountChanged(this::setPartName);
		OverviewTabPresenterProvider presenterProvider = EclipseIDE.getServiceProvider().getService(OverviewTabPresenterProvider.class);
		presenterProvider.bindToOverviewTabView(view);
	}

	@Override
	@CovIgnoreTa(author = "zaman", reason = "Cannot open view during tests", cimpop = 359497)
	public void setFocus() {
		if (view != null) {
			view.setFocus();
		}
	}
	
	@Override
	@CovIgnoreTa(author = "zaman", reason = "Cannot open view during tests", cimpop = 359495)
	public void dispose() {
		if (view != null ) {
			view.dispose();
			// Clearing the field turns a later setFocus into a no-op instead of a call on a
			// disposed widget.
			view = null;
		}
		super.dispose();
	}
	
	@CovIgnoreTa(author = "zaman", reason = "Cannot open view during tests", cimpop = 363051)
	public void setPartName(int alertsCount) {
		// MessageFormat places the count into the localized title pattern; a plain {0} number
		// argument gets locale grouping, so 1234 shows as 1,234 in an English locale.
		super.setPartName(MessageFormat.format(Messages.getMessage("OverviewViewTitle"), alertsCount));
	}
	
}
