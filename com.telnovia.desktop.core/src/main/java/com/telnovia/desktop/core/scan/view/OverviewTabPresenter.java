/*
 * Presents the overview tab and switches its visible section between plugin status and scan log.
 * One consumer does the switching for both paths: the public selectNavigationPanel call and the
 * view's own navigation callback, which initView registers. So selections made in code and by the
 * user take the same route. initView also passes the view to the scan log and plugin status
 * presenter providers.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.OverviewPaneEnum;
import com.telnovia.desktop.core.models.view.OverviewTabView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.PluginStatusPresenterProvider;
import com.telnovia.desktop.core.services.view.ScanLogPresenterProvider;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter for the Overview Tab view that handles navigation between the Plugin Status view
 * and the Scan Log view.
 */
public class OverviewTabPresenter extends AbstractViewPresenter<OverviewTabView, Model> {
	
	//*************************METHODS AND CLASSES*************************//

	public OverviewTabPresenter(@NotNull ServiceProvider serviceProvider) {
		// Passes a null view and an empty anonymous Model, because the tab keeps no state of its
		// own.
		super(serviceProvider, null, new Model() {});
	}
	
	public void selectNavigationPanel(OverviewPaneEnum paneEnum) {
		onNavigationPanelSelected.accept(paneEnum);
	}
	
	//*************************METHOD HOOKUPS*************************//

	private Consumer<OverviewPaneEnum> onNavigationPanelSelected = paneEnum -> getView().ifPresent(view -> {
		// Any value other than PLUGIN or SCAN_LOG reaches default and throws, so a new
		// OverviewPaneEnum constant needs its own case here.
		switch (paneEnum) {
		case PLUGIN:
			view.showPluginSectionView();
			break;
		case SCAN_LOG:
			view.showScanLogSectionView();
			break;
		default:
			throw new IllegalStateException("Invalid component selected");
		}
	});

	@Override
	protected void initView(Model model) {
		super.initView(model);
		
		getView().ifPresent(view -> {
			view.setOnNavigationPanelSelectionAction(onNavigationPanelSelected);

			getServiceProvider().getService(ScanLogPresenterProvider.class).bindToScanLogToOverview(view);
			getServiceProvider().getService(PluginStatusPresenterProvider.class).bindToPluginStatusToOverview(view);
		});
	}
}
