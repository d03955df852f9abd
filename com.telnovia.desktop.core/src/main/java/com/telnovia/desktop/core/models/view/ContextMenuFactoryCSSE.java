/*
 * Builds the list of context-menu entries shown for one or more SAST events and defines the entry
 * types that list holds. createContextMenu sends a single event to createSingleEventContextMenu.
 * For several events it reads the current issue and event selections from services obtained
 * through the shared ServiceProvider, then emits header text, an optional dismiss entry, select
 * entries for the unselected events and navigation entries. Every entry extends ContextMenuBase
 * and carries a label, an optional icon, an enabled flag and performAction. The action classes are
 * inner, non-static classes that reach serviceProvider through the enclosing factory, so a factory
 * instance must create them.
 */
package com.telnovia.desktop.core.models.view;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTEvent;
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
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ContextMenuFactoryCSSE {

    private final ServiceProvider serviceProvider;
    private static final CSLogger logger = Logger.getLogger(ContextMenuFactoryCSSE.class.getName());
    /**
     * Length limit passed to MessageUtils.shortenText for every issue type display text placed in
     * a label.
     */
    private static final int shortenedEventLength = 20;

    public ContextMenuFactoryCSSE(ServiceProvider serviceProvider) {
	this.serviceProvider = serviceProvider;
    }

    /**
     * Compares the issue's id with the id IssueSelectionService holds as selected for that issue's
     * tab; StringUtils.equals treats two nulls as equal, so a null issue id matches a null
     * selected id.
     */
    private boolean isSelectedIssue(Issue issue) {
	final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	return StringUtils.equals(issue.getIssueId(), issueSelectionService.getSelectedIssueId(issue.getTab()));
    }

    /**
     * Past the single-event case, the entries come in this order: a header for the selection, an
     * optional dismiss entry, a separator, select-event entries for unselected supporting events,
     * select-issue entries for unselected main events, then navigation for the selected event or
     * issue. An empty collection takes this path and yields only the no-selection text and a
     * separator.
     */
    public List<ContextMenuBase> createContextMenu(final Collection<SASTEvent> events) {
	// Create special case for single issue related events
	if (events.size() == 1) {
	    // Iterables.get with index 0 works on any Collection, including ones without list
	    // indexing.
	    final SASTEvent event = Iterables.get(events, 0);
	    final boolean isSelectedIssue = isSelectedIssue(event.getIssue());
	    return createSingleEventContextMenu(event, isSelectedIssue);
	}
	final List<ContextMenuBase> contextMenuBaseList = new ArrayList<>();

	// Both lookups return only an element of this collection, so a selection made elsewhere yields
	// null here.
	final SASTEvent selectedIssue = getSelectedIssue(events);
	final SASTEvent selectedEvent = getSelectedSupportingEvent(events);

	// Neither lookup matched; this also covers an empty collection.
	if ((selectedEvent == null) && (selectedIssue == null)) {
	    contextMenuBaseList.add(new CommonTextContextMenuItem(Messages.getMessage("NoSelectionsText")));
	}

	if (selectedEvent != null) {
	    contextMenuBaseList.add(new CommonTextContextMenuItem(
		    MessageFormat.format(Messages.getMessage("SelectedEvent_EventText"), selectedEvent.getFlattenEventOrder())));

	    // With both selected, the event line is followed by an issue line that shows the line
	    // number of the selected issue's main event.
	    if (selectedIssue != null) {
		contextMenuBaseList.add(new CommonTextContextMenuItem(MessageFormat.format(
			Messages.getMessage("SelectedEvent_IssueText"),
			MessageUtils.shortenText(selectedIssue.getIssue().getTypeDisplayText(), shortenedEventLength), selectedIssue.getLineNumber())));
	    }
	} else if (selectedIssue != null) {
	    contextMenuBaseList.add(new CommonTextContextMenuItem(MessageFormat.format(Messages.getMessage("SelectedIssueDescriptiveText"),
		    MessageUtils.shortenText(selectedIssue.getIssue().getTypeDisplayText(), shortenedEventLength))));
	}

	// Dismiss is offered only for a selected main event whose issue is not yet dismissed; a
	// selected supporting event alone never adds it.
	if ((selectedIssue != null) && (!selectedIssue.getIssue().isDismissed())) {
	    contextMenuBaseList.add(new CommonSeparator());
	    contextMenuBaseList.add(new CommonDismissIssue(selectedIssue));
	}

	contextMenuBaseList.add(new CommonSeparator());
	final List<SASTEvent> supportingEvents = new ArrayList<>();
	final List<SASTEvent> mainEvents = new ArrayList<>();

	// Split the unselected events into supporting events and main events
	for (final SASTEvent event : events) {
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

	supportingEvents.forEach(supportingEvent -> contextMenuBaseList.add(new CommonSelectEventAction(supportingEvent)));
	mainEvents.forEach(mainEvent -> contextMenuBaseList.add(new CommonSelectIssueAction(mainEvent)));

	// A selected supporting event takes precedence over a selected issue for the navigation actions
	if (selectedEvent != null) {
	    addSelectedIssueContextMenuItems(contextMenuBaseList, selectedEvent);
	} else if (selectedIssue != null) {
	    addSelectedIssueContextMenuItems(contextMenuBaseList, selectedIssue);
	}

	return contextMenuBaseList;
    }

    /**
     * Adds three separator-led groups bound to the given event: previous/next issue, previous/next
     * event, then open in the issues list.
     */
    private void addSelectedIssueContextMenuItems(final Collection<ContextMenuBase> contextMenuBaseList, final SASTEvent event) {
	contextMenuBaseList.add(new CommonSeparator());
	contextMenuBaseList.add(new CommonPreviousIssueAction(event));
	contextMenuBaseList.add(new CommonNextIssueAction(event));
	contextMenuBaseList.add(new CommonSeparator());
	final CommonPreviousEventAction previousEventAction = new CommonPreviousEventAction(event);
	final CommonNextEventAction nextEventAction = new CommonNextEventAction(event);
	contextMenuBaseList.add(previousEventAction);
	contextMenuBaseList.add(nextEventAction);
	contextMenuBaseList.add(new CommonSeparator());
	contextMenuBaseList.add(new CommonOpenInIssuesListAction(event));
    }

    /**
     * Returns the collection's own element equal to the service's selected event, but only when it
     * is not a main event; it returns null when nothing is selected, when the selected event is a
     * main event, or when the event is absent from the collection.
     */
    private SASTEvent getSelectedSupportingEvent(final Collection<SASTEvent> events) {
	final EventSelectionService eventSelectionService = serviceProvider.getService(EventSelectionService.class);

	final SASTEvent selectedEvent = eventSelectionService.getSelectedEvent();
	if (selectedEvent == null) {
	    return null;
	}

	for (final SASTEvent event : events) {
	    if (event.equals(selectedEvent) && (event.getEventType() != Event.Type.MainEvent)) {
		return event;
	    }
	}

	return null;
    }

    /**
     * Returns the first main event, in iteration order, whose issue is the selected one for its
     * tab; supporting events of that issue are passed over. isSelectedIssue looks up the service
     * again for each element.
     */
    private SASTEvent getSelectedIssue(final Collection<SASTEvent> events) {
	for (final SASTEvent event : events) {
	    if (isSelectedIssue(event.getIssue()) && event.isMainEvent()) {
		return event;
	    }
	}

	return null;
    }

    /**
     * Hands the work to Threading.runOnBackgroundThreadAsync and ignores the returned result, so
     * the caller does not wait. Inside the task, joining the selection future lets a failure be
     * logged with the issue id.
     */
    private void selectEventInContributingDetailsView(final SASTEvent event) {
	Threading.runOnBackgroundThreadAsync(input -> {
	    final EventSelectionService eventSelectionService = serviceProvider.getService(EventSelectionService.class);
	    try {
		Threading.join(eventSelectionService.selectEventAsync(event, false));
	    } catch (final ExecutionException e) {
		logger.warn("Error occurred while selecting an event in contributing details view with issueId: " + event.getIssue().getIssueId(), e);
	    }
	    return null;
	});
    }

    /**
     * Create a context menu for a single event
     *
     * @return List of items to show in a context menu
     */
    private List<ContextMenuBase> createSingleEventContextMenu(final SASTEvent event, final boolean isSelected) {
	final List<ContextMenuBase> actionList = new ArrayList<>();

	// A main event whose issue is selected gets a header and, unless already dismissed, a dismiss
	// entry. An unselected one gets a select entry. Both end with previous/next issue.
	if (event.isMainEvent()) {
	    final CommonPreviousIssueAction previousIssueAction = new CommonPreviousIssueAction(event);
	    final CommonNextIssueAction nextIssueAction = new CommonNextIssueAction(event);

	    if (isSelected) {
		// Building the menu already selects the event in the details view, before the user picks
		// anything.
		selectEventInContributingDetailsView(event);
		actionList.add(
			new CommonTextContextMenuItem(MessageFormat.format(Messages.getMessage("SelectedIssueDescriptiveText"),
				MessageUtils.shortenText(event.getIssue().getTypeDisplayText(), shortenedEventLength))));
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
	    // A supporting event is always selected in the details view here, whatever isSelected
	    // says, and gets two header lines.
	    selectEventInContributingDetailsView(event);
	    actionList
		    .add(new CommonTextContextMenuItem(MessageFormat.format(Messages.getMessage("SelectedEvent_EventText"), event.getFlattenEventOrder())));
	    actionList.add(new CommonTextContextMenuItem(MessageFormat.format(Messages.getMessage("SelectedEvent_IssueText"),
		    MessageUtils.shortenText(event.getIssue().getTypeDisplayText(), shortenedEventLength), event.getIssue().getIssueLineNumber())));
	}

	actionList.add(new CommonSeparator());

	// Only show event navigation actions when the event has been selected
	if (isSelected) {
	    final CommonPreviousEventAction previousEventAction = new CommonPreviousEventAction(event);
	    final CommonNextEventAction nextEventAction = new CommonNextEventAction(event);
	    actionList.add(previousEventAction);
	    actionList.add(nextEventAction);
	    actionList.add(new CommonSeparator());
	}

	actionList.add(new CommonOpenInIssuesListAction(event));

	return actionList;
    }

    /**
     * Icon keys an entry may carry; text items and separators set none, so getImageType returns
     * empty for them.
     */
    public enum ContextMenuImages {
	// Icons
	PREVIOUS_ISSUE_ICON,
	NEXT_ISSUE_ICON,
	PREVIOUS_EVENT_ICON,
	NEXT_EVENT_ICON,
	SYNOPSYS_BRAND_ICON,
	SELECT_ISSUE_ICON,
	PATH_EVENT_ICON,
	EVENT_ICON,
	DISMISSED_EVENT_ICON,
	DISMISS_ICON,
    }

    /**
     * Base for every entry: the label is fixed at construction, and subclasses set the icon
     * through setImageType. Entries are enabled and not separators unless a subclass overrides
     * this.
     */
    public abstract static class ContextMenuBase {
	private final String message;
	/**
	 * Null means no icon; getImageType exposes it as an Optional.
	 */
	private ContextMenuImages imageType;

	public ContextMenuBase(final String message) {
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

	protected void setImageType(final ContextMenuImages imageTypeEnum) {
	    imageType = imageTypeEnum;
	}

	public Optional<ContextMenuImages> getImageType() {
	    return Optional.ofNullable(imageType);
	}
    }

    /**
     * Displayable text in a context menu (non-interactive)
     */
    public static class CommonTextContextMenuItem extends ContextMenuBase {

	public CommonTextContextMenuItem(final String text) {
	    super(text);
	}

	@Override
	public boolean isEnabled() {
	    // Always disabled, so it renders as a label the user cannot pick.
	    return false;
	}

	@Override
	public void performAction() {
	    // non-interactive; nothing to perform
	}

    }

    /**
     * Represents a simple horizontal line in a context menu
     */
    public static class CommonSeparator extends ContextMenuBase {

	public CommonSeparator() {
	    // The label is empty; isSeparator is what marks this entry.
	    super("");
	}

	@Override
	public boolean isSeparator() {
	    return true;
	}

	@Override
	public void performAction() {

	}
    }

    public class CommonSelectIssueAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonSelectIssueAction(@NotNull final SASTEvent event) {
	    // The label holds the shortened issue type. The icon shows whether the issue is already
	    // dismissed.
	    super(MessageFormat.format(Messages.getMessage("SelectIssueText"),
		    MessageUtils.shortenText(event.getIssue().getTypeDisplayText(), shortenedEventLength)));
	    this.event = event;
	    if (event.getIssue().isDismissed()) {
		setImageType(ContextMenuImages.DISMISS_ICON);
	    } else {
		setImageType(ContextMenuImages.SELECT_ISSUE_ICON);
	    }
	}

	@Override
	public void performAction() {
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	    try {
		// Blocks the caller until the selection finishes; a failure is logged, not rethrown.
		Threading.join(issueSelectionService.selectIssueAsync(event.getIssue(), false, event.getIssue().getTab()));
	    } catch (final ExecutionException e) {
		logger.warn("Error occurred while selecting an Issue with issueId: " + event.getIssue().getIssueId(), e);
	    }
	}
    }

    public class CommonSelectEventAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonSelectEventAction(@NotNull final SASTEvent event) {
	    // The label combines the event's flattened order with its issue's line number.
	    super(MessageFormat.format(Messages.getMessage("SelectEventText"), event.getFlattenEventOrder(), event.getIssue().getIssueLineNumber()));
	    this.event = event;
	    setEventTypeImage(event.getEventType());

	}

	private void setEventTypeImage(final Event.Type eventType) {
	    // Only Event and PathEvent get an icon; any other type, such as MainEvent, leaves the
	    // image empty.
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
	    final EventSelectionService eventSelectionService = serviceProvider.getService(EventSelectionService.class);
	    // Unlike the other actions, this neither joins nor logs; the returned future is dropped,
	    // so a failure is not reported here.
	    eventSelectionService.selectEventAsync(event, false);
	}
    }

    /**
     * Contains definition of a previous issue action
     */
    public class CommonPreviousIssueAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonPreviousIssueAction(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("PreviousIssueMarkerText"));
	    this.event = event;
	    setImageType(ContextMenuImages.PREVIOUS_ISSUE_ICON);
	}

	@Override
	public void performAction() {
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	    issueSelectionService.selectPreviousIssue(event);
	}

	@Override
	public boolean isEnabled() {
	    // Enabled only when this action's issue is the selected one in its tab and
	    // IssueCoordinator reports more than one issue. With zero or one issue there is nothing to
	    // move to. performAction does not repeat this check.
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);

	    if (StringUtils.equals(event.getIssue().getIssueId(), issueSelectionService.getSelectedIssueId(event.getIssue().getTab()))
		    && (serviceProvider.getService(IssueCoordinator.class).getAllIssues().size() > 1)) {
		return true;
	    }
	    return false;
	}
    }

    /**
     * Contains definition of a previous event action
     */
    public class CommonPreviousEventAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonPreviousEventAction(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("PreviousEventMarkerText"));
	    this.event = event;
	    setImageType(ContextMenuImages.PREVIOUS_EVENT_ICON);
	}

	@Override
	public void performAction() {
	    final EventSelectionService eventSelectionService = serviceProvider.getService(EventSelectionService.class);

	    try {
		// This event is selected first, with true where the select-event entry passes false. Only
		// after that future completes is the previous event requested, so navigation starts from
		// this event. Joining the chained future surfaces a failure of either step as the caught
		// ExecutionException.
		final ListenableFuture<Void> selectEvent = eventSelectionService.selectEventAsync(event, true);
		Threading.join(MoreFutures.transformAsync(selectEvent, input -> eventSelectionService.selectPreviousEventAsync()));
	    } catch (final ExecutionException e) {
		logger.warn("Exception occurred while navigating to previous event. Issue ID: " + event.getIssue().getIssueId(), e);
	    }
	}

	@Override
	public boolean isEnabled() {
	    // Depends only on the event itself, not on the current selection.
	    return event.hasPreviousEvent();
	}
    }

    /**
     * Contains definition of a open issue list action
     */
    public class CommonOpenInIssuesListAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonOpenInIssuesListAction(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("OpenInIssuesListMarkerText"));
	    this.event = event;
	    setImageType(ContextMenuImages.SYNOPSYS_BRAND_ICON);
	}

	@Override
	public void performAction() {
	    // Opens the issues view for the issue's tab before selecting the issue there, passing true
	    // where the select-issue entry passes false.
	    serviceProvider.getService(ViewService.class).openIssuesView(event.getIssue().getTab());
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	    try {
		Threading.join(issueSelectionService.selectIssueAsync(event.getIssue(), true, event.getIssue().getTab()));
	    } catch (final ExecutionException e) {
		logger.warn("Error occurred while selecting an Issue with issueId: " + event.getIssue().getIssueId(), e);
	    }
	}
    }

    /**
     * Contains definition of a next issue action
     */
    public class CommonNextIssueAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonNextIssueAction(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("NextIssueMarkerText"));
	    setImageType(ContextMenuImages.NEXT_ISSUE_ICON);
	    this.event = event;
	}

	@Override
	public void performAction() {
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	    issueSelectionService.selectNextIssue(event);
	}

	@Override
	public boolean isEnabled() {
	    final IssueSelectionService issueSelectionService = serviceProvider.getService(IssueSelectionService.class);
	    // Same rule as the previous-issue entry: the issue must be selected in its tab and more
	    // than one issue must exist.
	    if (StringUtils.equals(event.getIssue().getIssueId(), issueSelectionService.getSelectedIssueId(event.getIssue().getTab()))
		    && (serviceProvider.getService(IssueCoordinator.class).getAllIssues().size() > 1)) {
		return true;
	    }
	    return false;
	}
    }

    /**
     * Contains definition of a next event action
     */
    public class CommonNextEventAction extends ContextMenuBase {
	private final SASTEvent event;

	public CommonNextEventAction(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("NextEventMarkerText"));
	    this.event = event;
	    setImageType(ContextMenuImages.NEXT_EVENT_ICON);
	}

	@Override
	public void performAction() {
	    final EventSelectionService eventSelectionService = serviceProvider.getService(EventSelectionService.class);

	    try {
		// Same chaining as the previous-event entry: select this event first, then move to the
		// next one once that completes.
		final ListenableFuture<Void> selectEvent = eventSelectionService.selectEventAsync(event, true);
		Threading.join(MoreFutures.transformAsync(selectEvent, input -> eventSelectionService.selectNextEventAsync()));
	    } catch (final ExecutionException e) {
		logger.warn("Exception occurred while navigating to next event. Issue ID: " + event.getIssue().getIssueId(), e);
	    }
	}

	@Override
	public boolean isEnabled() {
	    // Depends only on the event itself, not on the current selection.
	    return event.hasNextEvent();
	}

    }

    public class CommonDismissIssue extends ContextMenuBase {
	private final SASTEvent event;

	public CommonDismissIssue(@NotNull final SASTEvent event) {
	    super(Messages.getMessage("DismissContextMenuText"));
	    this.event = event;
	    setImageType(ContextMenuImages.DISMISS_ICON);
	}

	@Override
	public void performAction() {
	    final Issue issue = event.getIssue();
	    // The entry only opens the dialog through DialogService; what happens to the issue is left
	    // to that dialog.
	    serviceProvider.getService(DialogService.class).showDismissDialog(issue);
	}
    }
}
