/*
 * Shows plugin alerts as a two-column table, with a severity icon and summary text, stacked with a
 * popover panel so that only one of the two fills the area at a time. Alerts arrive as
 * NotificationMessage lists through setModel or updateAlerts and are fed to a JFace TableViewer
 * with an array content provider. Popover swaps, row selection, alert updates, count reporting and
 * selection reads all run inside Threading.runOnMainThread, and each of them logs an
 * ExecutionException instead of throwing it. showPopover and hidePopover only change which stack
 * child is on top; the popover's own content goes into the composite returned by
 * getPopoverContainer.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.google.common.base.Function;
import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.PluginStatusModel;
import com.telnovia.desktop.core.models.view.PluginStatusView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfo;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfoViewLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View that displays the plug-in status alerts
 */
public class EclipsePluginStatusView extends EclipsePopoverDisplayingView<PluginStatusModel> implements PluginStatusView {

	private com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(EclipsePluginStatusView.class.getName());

	private StackLayout stackLayout;
	private Table alertTable;
	
	private TableViewer alertTableViewer;
	private Composite tablePopoverStack;
	private Composite popoverComposite;
	/**
	 * Receives the row count on each updateAlertsCount call; setOnAlertsCountChanged replaces it
	 * wholesale.
	 */
	private Consumer<Integer> onAlertsCountChange = new EmptyConsumer();

	public EclipsePluginStatusView(Composite parent) {
		super(parent, SWT.NONE);
	}

	@Override
	public void doCreateContent(Composite parent) {
		// Builds the widget tree: this composite, a marginless base composite, and the stack that
		// holds the table and the popover.
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite baseComposite = new Composite(this, SWT.NONE);
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		baseComposite.setLayout(createMarginlessLayout());

		tablePopoverStack = new Composite(baseComposite, SWT.NONE);
		tablePopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		tablePopoverStack.setLayout(stackLayout);

		// Both children must exist in tablePopoverStack before either can be picked as top
		// control; the table is chosen so the view opens on the alert list.
		createAlertsTableComposite();
		createPopoverComposite();

		stackLayout.topControl = alertTable;
		tablePopoverStack.layout();
	}

	private void createPopoverComposite() {
		// White bordered panel that popover content is drawn into; it stays hidden until
		// showPopover runs.
		popoverComposite = new Composite(tablePopoverStack, SWT.BORDER);
		popoverComposite.setLayout(createMarginlessLayout());
		popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		popoverComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	private void createAlertsTableComposite() {
		// VIRTUAL lets the table create items as rows become visible; headers and grid lines are
		// hidden, so column names never appear on screen.
		alertTable = new Table(tablePopoverStack, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.VIRTUAL | SWT.TOP);
		alertTable.setHeaderVisible(false);
		alertTable.setLinesVisible(false);
		alertTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		alertTableViewer = new TableViewer(alertTable);
		// Hash lookup makes the viewer map elements to rows through a hash table, so refreshing
		// large alert lists avoids linear searches; this relies on consistent equals and hashCode
		// in the elements.
		alertTableViewer.setUseHashlookup(true);
		alertTableViewer.setContentProvider(new ArrayContentProvider());
		List<ColumnInfo> columns = null;
		columns = createColumns();
		ColumnInfo[] columnInfo = columns.toArray(new ColumnInfo[columns.size()]);

		List<String> colNames = new ArrayList<String>(columnInfo.length);
		for (int i = 0; i < columnInfo.length; i++) {
			ColumnInfo col = columnInfo[i];

			colNames.add(col.getName());

			// Column 0 is the centered, fixed-width icon column, and later columns are
			// left-aligned and resizable; each column's text, image and tooltip come from its
			// ColumnInfo through the label provider.
			TableColumn column = new TableColumn(alertTable, i == 0 ? SWT.CENTER : SWT.LEFT);
			column.setText(col.getName());
			column.setResizable(i == 0 ? false : true);
			column.setMoveable(false);
			column.setWidth(col.getWidth());
			TableViewerColumn tcol = new TableViewerColumn(alertTableViewer, column);
			tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
		}

		alertTable.layout();
		alertTable.pack();
	}

	/**
	 * Returns the columns in display order: the 30-pixel icon column, which shows the severity
	 * image and no text, and the 400-pixel description column, whose tooltip repeats its text.
	 * Elements that are not NotificationMessage get no image and no text.
	 */
	private List<ColumnInfo> createColumns() {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		columns.add(new ColumnInfo("icon", 30) {
			@Override
			public String getColumnText(Object element) {
				return null;
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof NotificationMessage) {
					return UIUtils.getAlertSeverityIcon(((NotificationMessage) element).getSeverity());
				}
				return null;
			}
			
			@Override
			@CovIgnoreTa(author = "zaman", reason = "cannot test tooltip", cimpop = { })
			public String getToolTipText(Object element) {
				return null;
			}
		});
		columns.add(new ColumnInfo("description", 400) {
			@Override
			public String getColumnText(Object element) {
				if (element instanceof NotificationMessage) {
					return ((NotificationMessage) element).getMessageSummaryForState();
				}

				return null;
			}

			@Override
			@CovIgnoreTa(author = "zaman", reason = "cannot test tooltip", cimpop = { })
			public String getToolTipText(Object element) {
				return getColumnText(element);
			}
		});
		return columns;
	}

	@Override
	public void setModel(PluginStatusModel model) {
		// Passes the model's current alert list into the same main-thread update path that
		// updateAlerts uses.
		updateAlerts(model.getAlerts());
	}

	/**
	 * Each call adds another listener, so if callbacks are set twice, both run; each callback gets
	 * the selected row index, or -1 when nothing is selected.
	 */
	public void setOnMouseDoubleClickAction(@NotNull Consumer<Integer> onMouseDoubleClick) {
		alertTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				onMouseDoubleClick.accept(alertTable.getSelectionIndex());
			}
		});
	}

	@Override
	public void showPopover() {
		try {
			// Only the stack's top control changes; the popover's contents stay as they were.
			Threading.runOnMainThread(unused -> {
				stackLayout.topControl = popoverComposite;
				tablePopoverStack.layout();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to show popover", e);
		}
	}

	@Override
	public void hidePopover() {
		try {
			Threading.runOnMainThread(unused -> {
				stackLayout.topControl = alertTable;
				tablePopoverStack.layout();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to hide popover", e);
		}
	}

	@Override
	public void selectAlertAtIndex(int alertIndex) {
		try {
			Threading.runOnMainThread(unused -> {
				// setSelection alone fires no SWT event, so a Selection event is sent to let
				// listeners react as if the user had picked the row.
				alertTable.setSelection(alertIndex);
				alertTable.notifyListeners(SWT.Selection, new Event());
				return null;
			});
		} catch (ExecutionException e) {
			logger.error(String.format("Failed to select alert at index %d", alertIndex), e);
		}
	}

	@Override
	public void updateAlerts(List<NotificationMessage> alerts) {
		try {
			Threading.runOnMainThread(unused -> {
				try {
					// Redraw is paused while the input is replaced and refreshed; the finally
					// block restores redraw and lays out the stack again even if the viewer
					// throws, so the table is never left frozen.
					alertTable.setRedraw(false);
					alertTableViewer.setInput(alerts);
					alertTableViewer.refresh();
				} finally {
					alertTable.setRedraw(true);
					tablePopoverStack.layout();
				}
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to update alerts for the plug-in status pane", e);
		}
	}

	@Override
	public boolean isPopoverVisible() {
		// Reads the stack state directly on the calling thread; the popover counts as visible only
		// while it is the top control.
		if (stackLayout.topControl == popoverComposite) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setOnAlertsCountChanged(Consumer<Integer> onAlertsCountChange) {
		this.onAlertsCountChange = onAlertsCountChange;
	}

	@Override
	public void updateAlertsCount() {
		try {
			Threading.runOnMainThread(new Function<Void, Void>() {
	
				@Override
				public Void apply(@Nullable Void unused) {
					// Reports the number of rows currently in the table to the registered
					// consumer, for example 3 after an updateAlerts call with three alerts.
					onAlertsCountChange.accept(alertTable.getItemCount());
					return null;
				}
	
			});
		} catch (ExecutionException e) {
			logger.warn("Error occurred while updating alerts count");
		}
	}

	@Override
	public Composite getPopoverContainer() {
		return popoverComposite;
	}

	private GridLayout createMarginlessLayout() {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		return gridLayout;
	}

	@Override
	public int getSelectedAlertIndex() {
		// -1 is returned both when no row is selected and when the main-thread call fails.
		int selection = -1;
		try {
			selection = (int) Threading.runOnMainThread(unused -> {
				return alertTable.getSelectionIndex();
			});
		} catch (ExecutionException e) {
			logger.error("Failed to update alerts for the plug-in status pane", e);
		}
		return selection;
	}
	
	/**
	 * Gives direct widget access; unlike the public methods, these calls do not go through
	 * Threading, so SWT requires them to run on the UI thread.
	 */
	public class TestAccessor {
		public TableItem getRow(int i) {
			return alertTable.getItem(i);
		}
		
		public int getRowCount() {
			return alertTable.getItemCount();
		}
		
		public void doubleClick(int index) {
			alertTable.setSelection(index);
			// Sends a double-click to the table so that listeners added through
			// setOnMouseDoubleClickAction see the row that was just selected.
			alertTable.notifyListeners(SWT.MouseDoubleClick, new Event());
		}
		
		public void selectRow(int index) {
			alertTable.setSelection(index);
			alertTable.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}
}
