/*
 * Builds a two-pane overview: a narrow navigation column of two clickable labels beside a stacked
 * content area that holds the plugin-status view and the scan-log view, with one shown at a time.
 * The constructor creates both sections up front, so switching never rebuilds widgets.
 * showPluginSectionView and showScanLogSectionView choose which stack child is on top and restyle
 * the labels to match. A label click first hands its pane to the navigation callback and then only
 * restyles the labels, so the visible content changes only through the show methods. The inner
 * TestAccessor reads and drives the same widget fields.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.OverviewPaneEnum;
import com.telnovia.desktop.core.models.view.OverviewTabView;
import com.telnovia.desktop.core.models.view.PluginStatusView;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * View that displays the overview tab with navigation between
 * the plugin status section and the scan log section.
 */
public class EclipseOverviewTabView extends Composite implements OverviewTabView {
	/**
	 * Starts as a no-op, so a click that comes before setOnNavigationPanelSelectionAction is
	 * called does nothing instead of failing on null.
	 */
	@NotNull
	private Consumer<OverviewPaneEnum> onNavigationPanelSelection = (pane) -> {
	};

	private CLabel scanLogNavigationToggle;
	private CLabel pluginNavigationToggle;
	private Composite scanLogViewArea;
	private Composite pluginsPaneViewArea;
	private EclipseScanLogView scanLogView;
	private EclipsePluginStatusView pluginStatusView;
	/**
	 * Stack layout of viewArea; its topControl decides which of the two section composites is
	 * visible, while the other stays built but hidden.
	 */
	private StackLayout viewAreaLayout;
	private Composite viewArea;

	public EclipseOverviewTabView(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));

		// The sash lets the user drag the border between navigation and content; its first child
		// becomes the left pane and its second the right.
		SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite navigationPane = new Composite(sashForm, SWT.NONE);
		navigationPane.setLayout(new GridLayout(1, false));
		navigationPane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		// viewArea must be assigned before the two setup calls below, because both parent their
		// section composites to it.
		viewArea = new Composite(sashForm, SWT.NONE);
		viewAreaLayout = new StackLayout();
		viewArea.setLayout(viewAreaLayout);

		// The call order fixes the label order from top to bottom: the plugin toggle first, then
		// the scan log toggle.
		setupPluginSection(navigationPane);
		setupScanLogSection(navigationPane);

		// Takes the family of the pane's current font and makes a 14-point bold font from it,
		// which both toggles share.
		FontData fontData = navigationPane.getFont().getFontData()[0];
		Font navFont = new Font(getDisplay(), new FontData(fontData.getName(), 14, SWT.BOLD));
		pluginNavigationToggle.setFont(navFont);
		scanLogNavigationToggle.setFont(navFont);

		// Splits the width 1:7, so at 800 pixels the navigation column gets 100 and the content
		// area gets 700.
		sashForm.setWeights(new int[] { 1, 7 });

		// Starts on the plugin section, which also gives the stack its first top control; until
		// this runs, nothing in viewArea is shown.
		showPluginSectionView();
	}

	/**
	 * Creates the plugin toggle in the navigation pane and the plugin section composite in
	 * viewArea, then places the status view inside that composite.
	 */
	private void setupPluginSection(Composite navigationPane) {
		pluginNavigationToggle = new CLabel(navigationPane, SWT.NONE);
		pluginNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The margins are left 5, top 13, right 0 and bottom 13, which gives each toggle a tall
		// click target.
		pluginNavigationToggle.setMargins(5, 13, 0, 13);
		pluginNavigationToggle.setText(OverviewPaneEnum.PLUGIN.getComponentName());
		pluginNavigationToggle.setImage(UIUtils.getOverviewIcons(OverviewPaneEnum.PLUGIN));
		pluginNavigationToggle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The callback runs before the restyle, so a callback that calls
				// showPluginSectionView ends in the same highlight.
				onNavigationPanelSelection.accept(OverviewPaneEnum.PLUGIN);
				selectPlugin();
			}
		});

		// Zero margins let the nested view fill its stack slot edge to edge.
		pluginsPaneViewArea = new Composite(viewArea, SWT.NONE);
		pluginsPaneViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl_pluginsPaneViewArea = new GridLayout(1, false);
		gl_pluginsPaneViewArea.marginHeight = 0;
		gl_pluginsPaneViewArea.marginWidth = 0;
		pluginsPaneViewArea.setLayout(gl_pluginsPaneViewArea);

		pluginStatusView = new EclipsePluginStatusView(pluginsPaneViewArea);

	}

	/**
	 * Mirrors setupPluginSection for the scan-log pane; it must run after setupPluginSection to
	 * keep the toggle order.
	 */
	private void setupScanLogSection(Composite navigationPane) {
		scanLogNavigationToggle = new CLabel(navigationPane, SWT.NONE);
		scanLogNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		scanLogNavigationToggle.setMargins(5, 13, 0, 13);
		scanLogNavigationToggle.setText(OverviewPaneEnum.SCAN_LOG.getComponentName());
		scanLogNavigationToggle.setImage(UIUtils.getOverviewIcons(OverviewPaneEnum.SCAN_LOG));
		scanLogNavigationToggle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				onNavigationPanelSelection.accept(OverviewPaneEnum.SCAN_LOG);
				selectScanLog();
			}
		});

		scanLogViewArea = new Composite(viewArea, SWT.NONE);
		scanLogViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl_scanLogViewArea = new GridLayout(1, false);
		gl_scanLogViewArea.marginHeight = 0;
		gl_scanLogViewArea.marginWidth = 0;
		scanLogViewArea.setLayout(gl_scanLogViewArea);

		scanLogView = new EclipseScanLogView(scanLogViewArea);
	}
	
	/**
	 * The active toggle gets white text on the system list-selection color and the other toggle
	 * reverts to the default widget colors; TestAccessor detects the active toggle by that
	 * background.
	 */
	private void selectPlugin() {
		pluginNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		pluginNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));

		scanLogNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		scanLogNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}
	
	private void selectScanLog() {
		scanLogNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		scanLogNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));

		pluginNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		pluginNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}

	@Override
	@CovIgnoreTa(author = "zaman", reason = "No implementation for this method", cimpop = 359635)
	public void setModel(Model model) {
		// This would do nothing as for the plugin view,
		// this view is bound to the models of individual
		// sections(plugin, scan log) directly
	}

	@Override
	public ScanLogView getScanLogView() {
		return scanLogView;
	}

	@Override
	public PluginStatusView getPluginStatusView() {
		return pluginStatusView;
	}
	
	@Override
	public void showScanLogSectionView() {
		selectScanLog();
		// Changing the top control has no visible effect until layout() runs on the stack's
		// parent.
		viewAreaLayout.topControl = scanLogViewArea;
		viewArea.layout();
	}

	@Override
	public void showPluginSectionView() {
		selectPlugin();
		viewAreaLayout.topControl = pluginsPaneViewArea;
		viewArea.layout();
	}

	@Override
	public void setOnNavigationPanelSelectionAction(@NotNull Consumer<OverviewPaneEnum> callback) {
		// Replaces the callback rather than adding one, so only the last callback set receives
		// clicks.
		this.onNavigationPanelSelection = callback;
	}

	public class TestAccessor {
		public boolean isTopControlPlugin() {
			// Identifies the shown section by the class of the top composite's first child, which
			// is the plugin status view only in the plugin section.
			if (((Composite)viewAreaLayout.topControl).getChildren()[0].getClass() == EclipsePluginStatusView.class){
				return true;
			}
			return false;
		}
		public boolean isPluginNavigationToggled() {
			return pluginNavigationToggle.getBackground().equals(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}

		public boolean isScanLogNavigationToggled() {
			return scanLogNavigationToggle.getBackground().equals(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}

		public String getPluginNavigationToggleText() {
			return pluginNavigationToggle.getText();
		}

		public String getScanLogNavigationToggleText() {
			return scanLogNavigationToggle.getText();
		}

		public Image getPluginNavigationToggleIcon() {
			return pluginNavigationToggle.getImage();
		}

		public Image getScanLogNavigationToggleIcon() {
			return scanLogNavigationToggle.getImage();
		}

		public void clickPluginToggle() {
			// Sends a bare MouseUp so the same listener path as a real click runs: first the
			// callback, then the restyle.
			pluginNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
		}

		public void clickScanLogToggle() {
			scanLogNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
		}
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

}
