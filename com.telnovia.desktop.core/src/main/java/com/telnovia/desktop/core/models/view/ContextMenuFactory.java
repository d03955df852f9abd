/*
 * Builds the context menu entries for one or more code events at a location, based on which issue
 * and which supporting event are currently selected. createContextMenu takes a single-event path
 * or a multi-event path. Both produce one flat ordered list in which separators and disabled text
 * rows are entries alongside the actions. The action classes are inner classes that share the
 * factory's serviceProvider and look up the selection, view, coordinator or dialog service each
 * time they run or are asked whether they are enabled. Selection changes go through the selection
 * services' async methods, and the returned futures are not waited on here.
 */
package com.telnovia.desktop.core.models.view;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ContextMenuFactory {

	/**
	 * Shared by the factory and every inner action class. Services are fetched from it at each use
	 * rather than held in fields.
	 */
	private final ServiceProvider serviceProvider;

	/**
	 * Length passed to MessageUtils.shortenText whenever an issue's type display text goes into a
	 * menu label.
	 */
	private static final int shortenedEventLength = 20;

	public ContextMenuFactory(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * Compares the issue's id with the id the selection service reports for that issue's tab.
	 * StringUtils.equals treats two nulls as equal, so an issue with a null id counts as selected
	 * when the service also returns null for its tab.
	 */
	private boolean isSelectedIssue(Issue issue) {
		IssueSelectionService issueSelectionService = serviceProvider
				.getService(IssueSelectionService.class);
		return StringUtils.equals(issue.getIssueId(), issueSelectionService.getSelectedIssueId(
				issue.getTab()));
	}

	/**
	 * Exactly one event takes the single-event path. Zero or several events take the multi-event
	 * path. An empty collection finds no selection and yields just the "NoSelectionsText" row
	 * followed by a separator.
	 */
	public List<ContextMenuBase> createContextMenu(Collection<CodeEvent> events) {
		if (events.size() == 1) {
			// With one element, Iterables.get at index 0 is that element whatever the collection
			// type.
			final CodeEvent event = Iterables.get(events, 0);
			boolean isSelectedIssue = isSelectedIssue(event.getIssue());
			return createSingleEventContextMenu(event, isSelectedIssue);
		}

		List<ContextMenuBase> contextMenuBaseList = new ArrayList<>();

		// selectedIssue is the first main event whose issue is selected on its tab. selectedEvent
		// is the first non-main element equal to the service's selected event. Either may be null,
		// and the header rows below depend on which of the four combinations holds.
		CodeEvent selectedIssue = getSelectedIssue(events);
		CodeEvent selectedEvent = getSelectedSupportingEvent(events);

		if (selectedEvent == null && selectedIssue == null) {
			contextMenuBaseList.add(
					new CommonTextContextMenuItem(Messages.getMessage("NoSelectionsText")));
		}

		// A selected supporting event shows its flat order, plus the selected issue's type and
		// start line when a selected issue is also present here. Without a supporting event, only
		// the issue's shortened type is shown.
		if (selectedEvent != null) {
			contextMenuBaseList.add(
					new CommonTextContextMenuItem(MessageFormat.format(Messages
							.getMessage("SelectedEvent_EventText"), selectedEvent
							.getFlatEventOrder())));
			if (selectedIssue != null) {
				contextMenuBaseList.add(
						new CommonTextContextMenuItem(MessageFormat.format(Messages
								.getMessage("SelectedEvent_IssueText"), MessageUtils
								.shortenText(selectedIssue.getIssue().getTypeDisplayText(),
										shortenedEventLength), selectedIssue
								.getStartLineNumber())));
			}
		} else if (selectedIssue != null) {
			contextMenuBaseList.add(
					new CommonTextContextMenuItem(MessageFormat.format(Messages
							.getMessage("SelectedIssueDescriptiveText"), MessageUtils
							.shortenText(selectedIssue.getIssue().getTypeDisplayText(),
									shortenedEventLength))));
		}

		// Dismiss is offered only for a selected issue among these events that is not already
		// dismissed.
		if (selectedIssue != null && !selectedIssue.getIssue().isDismissed()) {
			contextMenuBaseList.add(new CommonSeparator());
			contextMenuBaseList.add(new CommonDismissIssue(selectedIssue));
		}

		contextMenuBaseList.add(new CommonSeparator());

		List<CodeEvent> supportingEvents = new ArrayList<>();
		List<CodeEvent> mainEvents = new ArrayList<>();

		// Splits the remaining events into main and supporting ones, leaving out the two already
		// described in the header so they are not offered again as select actions. When a
		// selection is null, equals against null keeps every event of that kind.
		for (CodeEvent event : events) {
			if (event.isMainEvent()) {
				if (!event.equals(selectedIssue)) {
					mainEvents.add(event);
				}
			} else {
				if (!event.equals(selectedEvent)) {
					supportingEvents.add(event);
				}
			}
		}

		// Select-event entries come before select-issue entries, each group in the collection's
		// iteration order.
		supportingEvents.forEach(supportingEvent -> contextMenuBaseList.add(
				new CommonSelectEventAction(supportingEvent)));
		mainEvents.forEach(mainEvent -> contextMenuBaseList.add(
				new CommonSelectIssueAction(mainEvent)));

		// The navigation block is anchored on the selected supporting event if there is one, else
		// on the selected issue. With neither, the menu ends at the select actions.
		if (selectedEvent != null) {
			addSelectedIssueContextMenuItems(contextMenuBaseList, selectedEvent);
		} else if (selectedIssue != null) {
			addSelectedIssueContextMenuItems(contextMenuBaseList, selectedIssue);
		}

		return contextMenuBaseList;
	}

	/**
	 * Appends three groups, each preceded by a separator: previous/next issue, previous/next
	 * event, then open-in-issues-list. Whether each entry is enabled is not decided here but by
	 * its own isEnabled when asked.
	 */
	private void addSelectedIssueContextMenuItems(
			Collection<ContextMenuBase> contextMenuBaseList, CodeEvent event) {
		contextMenuBaseList.add(new CommonSeparator());

		contextMenuBaseList
				.add(new CommonPreviousIssueAction(event));
		contextMenuBaseList
				.add(new CommonNextIssueAction(event));
		contextMenuBaseList.add(new CommonSeparator());

		CommonPreviousEventAction previousEventAction
				= new CommonPreviousEventAction(event);
		CommonNextEventAction nextEventAction
				= new CommonNextEventAction(event);

		contextMenuBaseList.add(previousEventAction);
		contextMenuBaseList.add(nextEventAction);

		contextMenuBaseList.add(new CommonSeparator());

		contextMenuBaseList.add(new CommonOpenInIssuesListAction(event));
	}

	/**
	 * Returns the matching element from events, not the service's own instance. Main events are
	 * excluded even when they equal the selected event, and null is returned when nothing is
	 * selected or nothing matches.
	 */
	private CodeEvent getSelectedSupportingEvent(Collection<CodeEvent> events) {
		EventSelectionService eventSelectionService = serviceProvider
				.getService(EventSelectionService.class);

		CodeEvent selectedEvent = eventSelectionService.getSelectedEvent();
		if (selectedEvent == null) {
			return null;
		}

		for (CodeEvent event : events) {
			if (event.equals(selectedEvent) && event.getEventType() != Event.Type.MainEvent) {
				return event;
			}
		}

		return null;
	}

	/**
	 * Queries the selection service once per event until the first selected main event is found.
	 */
	private CodeEvent getSelectedIssue(Collection<CodeEvent> events) {
		for (CodeEvent event : events) {
			if (isSelectedIssue(event.getIssue()) && event.isMainEvent()) {
				return event;
			}
		}

		return null;
	}

	/**
	 * Selecting the event on a background thread keeps building the menu off the service call.
	 * Passes false, the same flag the select actions pass, whereas the previous/next event actions
	 * pass true.
	 */
	private void selectEventInContributingDetailsView(CodeEvent event) {
		Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, Void>) (ignoredResult) -> {
			EventSelectionService eventSelectionService = serviceProvider
					.getService(EventSelectionService.class);
			eventSelectionService.selectEventAsync(event, false);
			return MoreFutures.immediateNull();
		});
	}

	/**
	 * Example: an unselected main event gives six entries: select issue, separator, previous
	 * issue, next issue, separator, open in issues list. A selected main event instead gets a
	 * description row, optionally a dismiss entry, and the previous/next event group.
	 */
	private List<ContextMenuBase> createSingleEventContextMenu(CodeEvent event,
			boolean isSelected) {
		final List<ContextMenuBase> actionList = new ArrayList<>();

		if (event.isMainEvent()) {
			CommonPreviousIssueAction previousIssueAction =
					new CommonPreviousIssueAction(event);
			CommonNextIssueAction nextIssueAction =
					new CommonNextIssueAction(event);

			// Building the menu for a selected issue also pushes its event into the contributing
			// details view as a side effect.
			if (isSelected) {
				selectEventInContributingDetailsView(event);
				actionList.add(new CommonTextContextMenuItem(
						MessageFormat.format(
								Messages.getMessage("SelectedIssueDescriptiveText"),
								MessageUtils.shortenText(event.getIssue().getTypeDisplayText(),
										shortenedEventLength))));
				if (!event.getIssue().isDismissed()) {
					actionList.add(new CommonSeparator());
					actionList.add(new CommonDismissIssue(event));
				}
			} else {
				actionList.add(new CommonSelectIssueAction(event));
			}

			actionList.add(new CommonSeparator());
			actionList.add(previousIssueAction);
			actionList.add(nextIssueAction);
		} else {
			// A non-main event is selected whether or not its issue is selected. Its label uses
			// the issue's line number, not the event's start line.
			selectEventInContributingDetailsView(event);
			actionList.add(new CommonTextContextMenuItem(MessageFormat.format(
					Messages.getMessage("SelectedEvent_EventText"),
					event.getFlatEventOrder())));
			actionList.add(new CommonTextContextMenuItem(MessageFormat.format(
					Messages.getMessage("SelectedEvent_IssueText"),
					MessageUtils.shortenText(event.getIssue().getTypeDisplayText(),
							shortenedEventLength), event.getIssue().getIssueLineNumber())));
		}

		actionList.add(new CommonSeparator());
		// Event stepping is offered only when the event's issue is the selected one on its tab.
		if (isSelected) {
			CommonPreviousEventAction previousEventAction =
					new CommonPreviousEventAction(event);
			CommonNextEventAction nextEventAction =
					new CommonNextEventAction(event);
			actionList.add(previousEventAction);
			actionList.add(nextEventAction);
			actionList.add(new CommonSeparator());
		}

		actionList.add(new CommonOpenInIssuesListAction(event));

		return actionList;
	}

	/**
	 * Keys for the icon an entry carries. This class only assigns them and holds no images.
	 */
	public enum ContextMenuImages {
		PREVIOUS_ISSUE_ICON, NEXT_ISSUE_ICON, PREVIOUS_EVENT_ICON, NEXT_EVENT_ICON,
		SYNOPSYS_BRAND_ICON, SELECT_ISSUE_ICON, PATH_EVENT_ICON, EVENT_ICON, DISMISSED_EVENT_ICON,
		DISMISS_ICON
	}

	/**
	 * The message is fixed at construction, and the icon stays null until a subclass calls
	 * setImageType. By default an entry is enabled and not a separator.
	 */
	public abstract static class ContextMenuBase {
		private final String message;
		private ContextMenuImages imageType;

		public ContextMenuBase(String message) {
			this.message = message;
			imageType = null;
		}

		public boolean isSeparator() {
			return false;
		}

		public String getMessage() {
			return message;
		}

		public boolean isEnabled() {
			return true;
		}

		public abstract void performAction();

		protected void setImageType(ContextMenuImages imageTypeEnum) {
			this.imageType = imageTypeEnum;
		}

		/**
		 * Empty for entries that never set an icon, such as text rows and separators.
		 */
		public Optional<ContextMenuImages> getImageType() {
			return Optional.ofNullable(imageType);
		}
	}

	/**
	 * Read-only label row: always disabled, and its action does nothing.
	 */
	public static class CommonTextContextMenuItem extends ContextMenuBase {

		public CommonTextContextMenuItem(String text) {
			super(text);
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public void performAction() {
			// This implementation does not do anything.
		}
	}

	/**
	 * isEnabled stays true from the base class, so isSeparator is what marks this entry.
	 */
	public static class CommonSeparator extends ContextMenuBase {

		public CommonSeparator() {
			super("");
		}

		@Override
		public boolean isSeparator() {
			return true;
		}

		@Override
		public void performAction() {
			// This implementation does not do anything.
		}
	}

	/**
	 * Non-static inner class, so it needs a factory instance for serviceProvider and
	 * shortenedEventLength. Dismissed issues get the dismiss icon instead of the select icon.
	 */
	public class CommonSelectIssueAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonSelectIssueAction(@NotNull CodeEvent event) {
			super(MessageFormat.format(Messages.getMessage("SelectIssueText"),
					MessageUtils.shortenText(event.getIssue().getTypeDisplayText(),
							shortenedEventLength)));
			this.event = event;
			if (event.getIssue().isDismissed()) {
				setImageType(ContextMenuImages.DISMISS_ICON);
			} else {
				setImageType(ContextMenuImages.SELECT_ISSUE_ICON);
			}
		}

		@Override
		public void performAction() {
			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			// Selects the issue on its own tab, passing false.
			issueSelectionService.selectIssueAsync(event.getIssue(), false,
					event.getIssue().getTab());
		}
	}

	public class CommonSelectEventAction extends ContextMenuBase {
		private final CodeEvent event;

		/**
		 * The label combines the event's flat order with its issue's line number.
		 */
		public CommonSelectEventAction(@NotNull CodeEvent event) {
			super(MessageFormat.format(Messages.getMessage("SelectEventText"), event
					.getFlatEventOrder(), event.getIssue().getIssueLineNumber()));
			this.event = event;
			setEventTypeImage(event.getEventType());
		}

		/**
		 * Only Event and PathEvent get an icon. Other types, such as MainEvent, leave it null.
		 */
		private void setEventTypeImage(Event.Type eventType) {
			switch (eventType) {
				case Event:
					if (event.getIssue().isDismissed()) {
						setImageType(ContextMenuImages.DISMISSED_EVENT_ICON);
					} else {
						setImageType(ContextMenuImages.EVENT_ICON);
					}
					break;
				case PathEvent:
					setImageType(ContextMenuImages.PATH_EVENT_ICON);
					break;
				default:
					break;
			}
		}

		@Override
		public void performAction() {
			EventSelectionService eventSelectionService = serviceProvider
					.getService(EventSelectionService.class);
			eventSelectionService.selectEventAsync(event, false);
		}
	}

	public class CommonPreviousIssueAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonPreviousIssueAction(@NotNull CodeEvent event) {
			super(Messages.getMessage("PreviousIssueMarkerText"));
			this.event = event;
			setImageType(ContextMenuImages.PREVIOUS_ISSUE_ICON);
		}

		@Override
		public void performAction() {
			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			issueSelectionService.selectPreviousIssue(event);
		}

		/**
		 * Enabled only while this event's issue is selected on its tab and the coordinator holds
		 * more than one issue; with a single issue it is disabled. It is re-evaluated on each
		 * call, so it reflects the state at that moment.
		 */
		@Override
		public boolean isEnabled() {
			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			if (StringUtils.equals(event.getIssue().getIssueId(),
					issueSelectionService.getSelectedIssueId(event.getIssue().getTab()))) {
				IssueCoordinator issueCoordinator = serviceProvider
						.getService(IssueCoordinator.class);
				if (issueCoordinator.getAllIssues().size() > 1) {
					return true;
				}
			}
			return false;
		}
	}

	public class CommonPreviousEventAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonPreviousEventAction(@NotNull CodeEvent event) {
			super(Messages.getMessage("PreviousEventMarkerText"));
			this.event = event;
			setImageType(ContextMenuImages.PREVIOUS_EVENT_ICON);
		}

		@Override
		public void performAction() {
			EventSelectionService eventSelectionService = serviceProvider
					.getService(EventSelectionService.class);
			// Selecting this event first, then stepping only after that future completes, makes
			// the step relative to this event rather than whatever was selected before.
			ListenableFuture<Void> selectEvent = eventSelectionService.selectEventAsync(event,
					true);
			MoreFutures.transformAsync(selectEvent,
					ignore -> eventSelectionService.selectPreviousEventAsync());
		}

		@Override
		public boolean isEnabled() {
			// Depends only on the event itself, not on the current selection.
			return event.hasPreviousEvent();
		}
	}

	public class CommonOpenInIssuesListAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonOpenInIssuesListAction(@NotNull CodeEvent event) {
			super(Messages.getMessage("OpenInIssuesListMarkerText"));
			this.event = event;
			setImageType(ContextMenuImages.SYNOPSYS_BRAND_ICON);
		}

		@Override
		public void performAction() {
			ViewService viewService = serviceProvider
					.getService(ViewService.class);
			// Opens the issues view for the issue's tab before selecting the issue there, passing
			// true.
			viewService.openIssuesView(event.getIssue().getTab());

			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			issueSelectionService.selectIssueAsync(event.getIssue(), true,
					event.getIssue().getTab());
		}
	}

	public class CommonNextIssueAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonNextIssueAction(@NotNull CodeEvent event) {
			super(Messages.getMessage("NextIssueMarkerText"));
			setImageType(ContextMenuImages.NEXT_ISSUE_ICON);
			this.event = event;
		}

		@Override
		public void performAction() {
			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			issueSelectionService.selectNextIssue(event);
		}

		/**
		 * Same rule as the previous-issue entry: the issue must be selected on its tab and more
		 * than one issue must exist.
		 */
		@Override
		public boolean isEnabled() {
			IssueSelectionService issueSelectionService = serviceProvider
					.getService(IssueSelectionService.class);
			if (StringUtils.equals(event.getIssue().getIssueId(),
					issueSelectionService.getSelectedIssueId(event.getIssue().getTab()))) {
				IssueCoordinator issueCoordinator = serviceProvider
						.getService(IssueCoordinator.class);
				if (issueCoordinator.getAllIssues().size() > 1) {
					return true;
				}
			}
			return false;
		}
	}

	public class CommonNextEventAction extends ContextMenuBase {
		private final CodeEvent event;

		public CommonNextEventAction(@NotNull CodeEvent event) {
			super(Messages.getMessage("NextEventMarkerText"));
			this.event = event;
			setImageType(ContextMenuImages.NEXT_EVENT_ICON);
		}

		@Override
		public void performAction() {
			EventSelectionService eventSelectionService = serviceProvider
					.getService(EventSelectionService.class);
			// Mirrors the previous-event action: select this event, then step forward once that
			// selection completes.
			ListenableFuture<Void> selectEvent = eventSelectionService.selectEventAsync(event,
					true);
			MoreFutures.transformAsync(selectEvent, ignore -> eventSelectionService
					.selectNextEventAsync());
		}

		@Override
		public boolean isEnabled() {
			return event.hasNextEvent();
		}
	}

	public class CommonDismissIssue extends ContextMenuBase {
		private final CodeEvent event;

		public CommonDismissIssue(@NotNull CodeEvent event) {
			super(Messages.getMessage("DismissContextMenuText"));
			this.event = event;
			setImageType(ContextMenuImages.DISMISS_ICON);
		}

		@Override
		public void performAction() {
			Issue issue = event.getIssue();
			DialogService dialogService = serviceProvider.getService(DialogService.class);
			// Dismissal itself is left to the dialog service; this entry changes no state of its
			// own.
			dialogService.showDismissDialog(issue);
		}
	}
}
