/*
 * Shows notification messages in a two-column table (severity icon, summary text) that shares a
 * stack with a popover panel, and reports hover, click and selection as row indexes to callbacks.
 * doCreateContent builds the stack, table and popover and must run first, since every other method
 * uses alertTable. setModel and updateAlerts pass the message list to a JFace viewer, which fills
 * the rows through the column label providers. Methods that touch the table from outside run their
 * work through Threading.runOnMainThread and log an ExecutionException instead of throwing it.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.NotificationsTabModel;
import com.telnovia.desktop.core.models.view.NotificationsTabView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

public class EclipseNotificationsTabView extends EclipsePopoverDisplayingView<NotificationsTabModel> implements NotificationsTabView {
	private static final CSLogger logger = Logger.getLogger(EclipseNotificationsTabView.class.getName());
	
	private Table alertTable;
	private TableViewer alertTableViewer;
	
	/**
	 * Both callbacks start as EmptyConsumer so events that fire before a setter runs call no null;
	 * the setters replace the consumer rather than adding one.
	 */
	private Consumer<Integer> onAlertsCountChange = new EmptyConsumer<Integer>();
	private Consumer<Integer> onAlertSelected = new EmptyConsumer<Integer>();
	
	public EclipseNotificationsTabView(Composite parent) {
		super(parent, SWT.NONE);
	}

	@Override
	public void doCreateContent(Composite parent) {
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite baseComposite = new Composite(this, SWT.NONE);
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		baseComposite.setLayout(createMarginlessLayout(1, false));
		// The stack has to exist before the table and popover are created inside it, and
		// setTopControl then shows the table first.
		createTablePopoverStack(baseComposite);
		createAlertsTableComposite(getTablePopoverStack());
		createPopoverComposite(getTablePopoverStack());
		setTopControl(alertTable);
		
		// Selection follows the pointer: each move over a row clears the selection and selects
		// that row, so a later click reports the hovered row's index.
		alertTable.addMouseMoveListener(e -> {
			TableItem item = alertTable.getItem(new Point(e.x, e.y));
			
			if (item != null) {
				alertTable.deselectAll();
				alertTable.setFocus();
				alertTable.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				int index = getIndexFromTableItem(item);
				
				if (index >= 0) {
					alertTable.select(index);
				}
			} else {
				// Off any row, the default cursor comes back and nothing stays selected, so a
				// click on empty space reports -1.
				alertTable.setCursor(null);
				alertTable.deselectAll();
			}
		});
	}
	
	/**
	 * Finds the row by a linear scan with equals over all items, giving -1 when the item is not in
	 * the table; this runs on every mouse move.
	 */
	private int getIndexFromTableItem(final TableItem item) {
		final TableItem[] items = alertTable.getItems();
		
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(item)) {
				return i;
			}
		}
		
		return -1;
	}
	
	private void createAlertsTableComposite(Composite parent) {
		alertTable = new Table(parent, 268503680);
		alertTable.setHeaderVisible(false);
		alertTable.setLinesVisible(false);
		alertTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		alertTableViewer = new TableViewer(alertTable);
		// Hash lookup lets the viewer find the row for an element without scanning all rows on
		// each refresh.
		alertTableViewer.setUseHashlookup(true);
		alertTableViewer.setContentProvider(new ArrayContentProvider());
		
		List<ColumnInfo> columns = createColumns();
		ColumnInfo[] columnInfo = columns.toArray(new ColumnInfo[0]);
		
		for (int i = 0; i < columnInfo.length; i++) {
			ColumnInfo col = columnInfo[i];
			// The first column, the icon, is centred and cannot be resized; every later column is
			// left-aligned and resizable.
			TableColumn column = new TableColumn(alertTable, i == 0 ? SWT.CENTER : SWT.LEFT);
			column.setText(col.getName());
			column.setResizable(i !=0 ? true : false);
			column.setMoveable(false);
			column.setWidth(col.getWidth());
			
			TableViewerColumn tcol = new TableViewerColumn(alertTableViewer, column);
			tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
		}
		
		alertTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// getSelectionIndex gives -1 when no row is selected, so the callback must accept
				// -1.
				onAlertSelected.accept(alertTable.getSelectionIndex());
			}
		});
		
		alertTable.layout();
		alertTable.pack();
	}
	
	private List<ColumnInfo> createColumns() {
		List<ColumnInfo> columns = new ArrayList<>();
		
		columns.add(new ColumnInfo("icon", 30) {
			@Override
			public String getColumnText(Object element) {
				// The icon column shows no text or tooltip, only the icon for the message's
				// severity; elements that are not NotificationMessage get no icon.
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
			public String getToolTipText(Object element) {
				return null;
			}
		});
		
		columns.add(new ColumnInfo("description", 800) {
			@Override
			public String getColumnText(Object element) {
				if (element instanceof NotificationMessage) {
					NotificationMessage message = (NotificationMessage) element;
					String text = message.getMessageSummaryForState();
					
					// For authentication errors the title of the "general.info" content replaces
					// the state summary, but only when that content exists.
					if (message.isAuthenticationError()) {
						com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent generalInfo = message.getContentByID("general.info");
						if (generalInfo != null) {
							text = generalInfo.getTitle();
						}
					}
					return text;
				}
				
				return null;
			}
			
			@Override
			public String getToolTipText(Object element) {
				// The tooltip repeats the cell text, so summaries cut off by the 800-pixel column
				// can still be read in full.
				return getColumnText(element);
			}
		});
		
		return columns;
	}
	
	@Override
	public void setModel(NotificationsTabModel model) {
		updateAlerts(model.getAlerts());
	}
	
	/**
	 * Each call adds another mouse-up listener without removing earlier ones, so two calls run
	 * both consumers on every click.
	 */
	public void setOnMouseClickAction(@NotNull Consumer<Integer> onMouseClick) {
		alertTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				onMouseClick.accept(alertTable.getSelectionIndex());
			}
		});
	}
	
	@Override
	public void hidePopover() {
		try {
			// Hiding the popover brings the table back on top and gives it focus.
			Threading.runOnMainThread((Void ignore) -> {
				setTopControl(alertTable);
				alertTable.setFocus();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to hide popover", e);
		}
	}
	
	public void selectAlertAtIndex(int alertIndex) {
		try {
			Threading.runOnMainThread((Void ignore) -> {
				alertTable.setSelection(alertIndex);
				// Sending a Selection event runs the selection listener, so onAlertSelected
				// receives alertIndex just as for a user's selection.
				alertTable.notifyListeners(SWT.Selection, new Event());
				return null;
			});
		} catch (ExecutionException e) {
			logger.error(String.format("Failed to select alert at index %d", alertIndex), e);
		}
	}
	
	public void updateAlerts(List<NotificationMessage> alerts) {
		try {
			Threading.runOnMainThread((Void ignore) -> {
				try {
					// Redraw is off while the input is replaced; the finally block turns it back
					// on and lays out the stack even if setInput or refresh throws.
					alertTable.setRedraw(false);
					alertTableViewer.setInput(alerts);
					alertTableViewer.refresh();
				} finally {
					alertTable.setRedraw(true);
					doTablePopoverStackLayout();
				}
				
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to update alerts for the plug-in status pane", e);
		}
	}
	
	@Override
	public void setOnAlertsCountChanged(Consumer<Integer> onAlertsCountChange) {
		this.onAlertsCountChange = onAlertsCountChange;
	}
	
	public void updateAlertsCount() {
		try {
			Threading.runOnMainThread((Void ignore) -> {
				// The count is the table's current row count, so it matches the latest list only
				// when called after updateAlerts.
				onAlertsCountChange.accept(alertTable.getItemCount());
				return null;
			});
		} catch (ExecutionException e) {
			logger.warn("Error occurred while updating alerts count");
		}
	}
	
	public int getSelectedAlertIndex() {
		// Stays -1 when the call fails, which looks the same to callers as no row being selected.
		int selection = -1;;
		
		try {
			selection = Threading.runOnMainThread((Void ignore) -> alertTable.getSelectionIndex());
		} catch (ExecutionException e) {
			logger.error("Failed to update alerts for the plug-in status pane", e);
		}
		
		return selection;
	}
	
	public void setOnAlertSelected(Consumer<Integer> onAlertSelected) {
		this.onAlertSelected = onAlertSelected;
	}
	
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}
	
	/**
	 * Reads rows and sends synthetic events straight to the table, without going through
	 * Threading.runOnMainThread.
	 */
	public class TestAccessor {
		public TableItem getRow(int index) {
			return alertTable.getItem(index);
		}
		
		public int getRowCount() {
			return alertTable.getItemCount();
		}
		
		public void mouseClick(int index) {
			alertTable.setSelection(index);
			// Sets the selection first because the mouse-up listeners read getSelectionIndex
			// rather than the event's position.
			alertTable.notifyListeners(SWT.MouseUp, new Event());
		}
		
		public void selectRow(int index) {
			alertTable.setSelection(index);
			alertTable.notifyListeners(SWT.Selection, new Event());
		}
		
		public boolean testIsPopoverVisible() {
			return isPopoverVisible();
		}
	}
}
