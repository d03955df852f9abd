/*
 * Shows the details for whichever issue is handed to setModel, either as grouped code events with
 * selectable highlighting or as a tree of dependency paths. setModel moves work onto the UI
 * thread, where initView disposes the old widgets and builds new ones. For code events, each
 * event's composite is stored in eventComposites so updateSelectedEvent can move the highlight;
 * clicks on an event also forward it to the registered onEventSelected callback. For dependencies,
 * a tree model is built from each occurrence's parent chain, and selecting a row forwards its line
 * number and file path to onDependencySelected. Right-click menus and a copy listener put event or
 * tree text on the clipboard.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.view.ContributingDetailView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Implementation to display event details for issues
 */

public class ContributingDetailsViewImpl extends Composite implements ContributingDetailView {

    private final static CSLogger logger = Logger.getLogger(SASTIssuesViewImpl.class.getName());
    /**
     * Outer scroller; its content is contributingDetailsComposite, whose children are replaced on
     * every model change.
     */
    private ScrolledComposite contributingDetailsScrolled;
    private Composite contributingDetailsComposite;
    private Composite selectedEventComposite;
    private TreeViewer dependencyTree;
    /**
     * Maps each displayed event to its row composite. It is first assigned in clearView, so
     * lookups in updateSelectedEvent depend on setModel having run at least once.
     */
    private HashMap<CodeEvent, Composite> eventComposites;
    /**
     * A system color owned by the display, so the dispose listener does not dispose it, unlike the
     * two resources it creates itself.
     */
    private final Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    /** Foreground for selected dependency tree rows; disposed with this composite */
    private final Color selectedTreeForeground = new Color(getDisplay(), new RGB(225, 255, 225));
    /**
     * Bold variant of this composite's font, created in the constructor and disposed when the
     * composite is disposed.
     */
    private Font boldFont;
    /**
     * Both callbacks start as adapter instances rather than null, so the listeners can call accept
     * before any callback has been registered.
     */
    private Consumer<CodeEvent> onEventSelected = new EmptyConsumer<>();
    private BiConsumer<Integer, String> onDependencySelected = new EmptyBiConsumer<>();

    /**
     * Builds the bold font before createControl and registers a dispose listener that frees the
     * two resources this class allocates: the bold font and the selected-row foreground color.
     */
    public ContributingDetailsViewImpl(Composite parent) {
        super(parent, SWT.NONE);
        // Only the first FontData entry is used; the bold font keeps its name and height and
        // changes only the style.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        createControl();
        addDisposeListener(e -> {
            boldFont.dispose();
            selectedTreeForeground.dispose();
        });
    }

    /**
     * Lays out a single full-size ScrolledComposite with only vertical scrolling, and sets a white
     * inner composite as its content. Every later view builder adds its widgets to that inner
     * composite.
     */
    private void createControl() {
        GridLayout gdView = new GridLayout(1, false);
        gdView.verticalSpacing = 0;
        setLayout(gdView);
        // Horizontal and vertical expansion let the content fill the viewport. Scrolling then
        // depends on the minimum size set later by setMinSize in addCodeEvents.
        contributingDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        contributingDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        contributingDetailsScrolled.setExpandHorizontal(true);
        contributingDetailsScrolled.setExpandVertical(true);
        contributingDetailsScrolled.setBackground(white);
        contributingDetailsScrolled.setMinHeight(20);
        contributingDetailsComposite = new Composite(contributingDetailsScrolled, SWT.NONE);
        GridData issueDetailsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);;
        contributingDetailsComposite.setLayoutData(issueDetailsGridData);
        contributingDetailsComposite.setLayout(new GridLayout(1, false));
        contributingDetailsComposite.setBackground(white);
        contributingDetailsScrolled.setContent(contributingDetailsComposite);
        UIUtils.addScrollPaintListener(contributingDetailsScrolled, contributingDetailsComposite);
    }
    
    /**
     * Replaces the callback run after the user clicks an event; only the latest consumer is kept.
     */
    @Override
    public void onEventSelected(Consumer<CodeEvent> onEventSelected) {
     this.onEventSelected = onEventSelected;
    }
    
    @Override
    public void onDependencySelected(BiConsumer<Integer, String> onDependencySelected) {
        this.onDependencySelected = onDependencySelected;
    }

    @Override
    public void updateEventLineNumbers(List<CodeEvent> events) {
        throw new NotImplementedException("This is not yet implemented for eclipse");
    }

    /**
     * Rebuilds the view for a new issue. A null issue shows an informational message instead.
     * Failures from the UI-thread call are only logged as warnings, which can leave the view
     * showing the previous content.
     */
    @Override
    public void setModel(Issue issue) {
        try {
            // The widget work runs through Threading.runOnMainThread because SWT widgets must be
            // created and changed on the UI thread; the lambda returns null because no result is
            // needed.
            Threading.runOnMainThread( ignored -> {
                initView(issue);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error while initializing contributing details view");
        }
    }


    /**
     * Chooses one of three layouts: an info message for null, a dependency tree for a Component,
     * and code events otherwise. Any non-null issue that is not a Component must be a SASTIssue,
     * or the cast throws ClassCastException.
     */
    private void initView(Issue issue) {
        // Clearing first disposes the previous widgets and resets the selection state, so the
        // branches below always build on an empty container.
        clearView();
        if (issue == null) {
            addNoEventsComposite(Messages.getMessage("ContributingDetailsNoIssueSelected"));
        } else if (issue instanceof Component) {
            Component component = (Component) issue;
            addBlackDuckDependencies(component);
        } else {
            SASTIssue sastIssue = (SASTIssue) issue;
            addCodeEvents(sastIssue);
        }
    }
    
    /**
     * Builds a bold title from the component's name and version, then a multi-select tree of
     * dependency paths. It adds custom row drawing, a selection callback, a copy listener and a
     * select-all shortcut.
     */
    private void addBlackDuckDependencies (Component component) {
        Label dependencyTreeTitle = new Label(contributingDetailsComposite, SWT.NONE);
        dependencyTreeTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        dependencyTreeTitle.setFont(UIUtils.getFontTitle3WithStyle(dependencyTreeTitle, SWT.BOLD));
        dependencyTreeTitle.setText(MessageFormat.format(Messages.getMessage("DependencyTreeTitlePattern"),
                component.getName(), component.getVersion()));
        
        // SWT.MULTI allows several rows to be selected, which copySelectedTreeElements and the
        // select-all shortcut depend on.
        dependencyTree = new TreeViewer(contributingDetailsComposite, SWT.MULTI);
        dependencyTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        dependencyTree.setContentProvider(new DependencyTreeContentProvider());
         dependencyTree.setLabelProvider(new DependencyTreeCellLabelProvider(new DependencyTreeCellRenderer()));

         // The input is the root element from getElements; expandAll then opens every path so each
         // occurrence is visible at once.
         dependencyTree.setInput(getElements(component));
                
        dependencyTree.expandAll();
        
        // set height for tree items
        dependencyTree.getTree().addListener(SWT.MeasureItem, (Event event) -> {
                    // Fixes every row at 25 pixels high.
                    event.height = 25;
        });
        //avoid hot highlighting of cell
        dependencyTree.getTree().addListener(SWT.EraseItem, (Event event) -> {
            // Clearing the HOT bit stops the platform from drawing its hover highlight. Selected
            // rows then get the renderer's selected styled text and the light foreground color,
            // unselected rows get normal text in black, and the provider repaints the full row
            // background.
            event.detail &= ~SWT.HOT;
            TreeItem item = (TreeItem) event.item;
            if (item != null) {
                EclipseDependencyTreeElement node = (EclipseDependencyTreeElement) event.item.getData();
                // The casts assume the label provider and renderer installed above; replacing
                // either with another type would break this listener.
                DependencyTreeCellLabelProvider provider =
                        (DependencyTreeCellLabelProvider) dependencyTree.getLabelProvider();
                ViewerCell vc = dependencyTree.getCell(new Point(event.x, event.y));
                // No cell at the event point, or no provider, means there is nothing to restyle,
                // so the listener returns before painting.
                if (vc == null || provider == null) {
                    return;
                }
                if ((event.detail & SWT.SELECTED) != 0) {
                    // selection logic
                    provider.update(vc, ((DependencyTreeCellRenderer) provider.getStyledStringProvider()).getSelectedStyledText(node));
                    vc.setForeground(selectedTreeForeground);
                } else { 
                    provider.update(vc, provider.getStyledStringProvider().getStyledText(node));
                    vc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
                // manually paint the background color for entire row
                provider.repaintItem(event, node);
            }

        });
        dependencyTree.getTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TreeItem item = (TreeItem) e.item;
                if (item != null) {
                    EclipseDependencyTreeElement node = (EclipseDependencyTreeElement) e.item.getData();
                    // Rows with no ComponentOccurrence are ignored; otherwise the occurrence's
                    // line number and file path go to the onDependencySelected callback.
                    ComponentOccurrence componentOccurrence = node.getComponentOccurrence();
                    if(componentOccurrence != null) {
                        onDependencySelected.accept(componentOccurrence.getLineNumber(),
                                componentOccurrence.getFilePath());
                    }
                }
            }
            
        });

        // Lays out the parent again so the newly added title and tree get their size and position.
        dependencyTreeTitle.getParent().layout();

        // The copy action registered through UIUtils copies the current selection with its
        // relative indentation.
        UIUtils.addCopyListenerToControl(dependencyTree.getTree(), this::copySelectedTreeElements);
        dependencyTree.getTree().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Command is the select-all modifier on macOS and Ctrl elsewhere. The stateMask
                // check is an exact match, so pressing Shift as well does not select all. Both key
                // codes are checked so the letter's case does not matter.
                int stateMask = ArchUtils.isMac() ? SWT.COMMAND : SWT.CTRL;
                if (e.stateMask == stateMask && (e.keyCode == 'a' || e.keyCode == 'A')) {
                    dependencyTree.getTree().selectAll();
                }
            }
        });

        dependencyTree.getControl().pack();
    }

    /**
     * Builds a tree in which each occurrence is a leaf under the chain of its ancestors, with
     * shared ancestor chains merged. The root element wraps the first occurrence, so the component
     * needs at least one occurrence or get(0) throws.
     */
    private EclipseDependencyTreeElement getElements(Component component) {
        EclipseDependencyTreeElement rootNode = new EclipseDependencyTreeElement(component.getOccurrences().get(0), false);

        // The loop variable is reused to walk up the parent chain, but mainNode has already
        // captured the original occurrence as the leaf.
        for (ComponentOccurrence componentOccurrence: component.getOccurrences()) {
            EclipseDependencyTreeElement mainNode = new EclipseDependencyTreeElement(componentOccurrence, true);
            // The root-parent level sets how many ancestors are collected. A level of 0 leaves the
            // array empty, and the occurrence is then attached straight under the root.
            int rootLevel = componentOccurrence.getRootParentLevel();
            ComponentOccurrence[] occurrences = new ComponentOccurrence[rootLevel];

            // Fills the array from the end so index 0 holds the topmost ancestor. For level 2: i=1
            // gets the parent P1, i=0 gets the grandparent P2, giving [P2, P1] for the top-down
            // walk below.
            for (int i = rootLevel -1 ; i >= 0 ; i--) {
                componentOccurrence = componentOccurrence.getParent();
                occurrences[i] = componentOccurrence;
            }

            // Walks down from the root one ancestor at a time and reuses any matching child, so
            // two occurrences with the same ancestor chain end up as siblings under one path.
            EclipseDependencyTreeElement parentNode = rootNode;
            for (ComponentOccurrence occurrence : occurrences) {
                EclipseDependencyTreeElement currentNode = new EclipseDependencyTreeElement(occurrence, false);
                // check if the same parent and child structure is in the tree
                EclipseDependencyTreeElement existingNode = parentNode.checkIfNodeExists(currentNode);
                // When checkIfNodeExists returns a node, the walk descends into it and the new
                // element is dropped; otherwise the new element is added and becomes the parent
                // for the next level.
                if (existingNode != null) {
                    parentNode = existingNode;
                } else {
                    parentNode.add(currentNode);
                    parentNode = currentNode;
                }
            }
            // The occurrence itself is added under the deepest ancestor, with the flag set to
            // true; ancestor and root elements use false.
            parentNode.add(mainNode);
        }

        return rootNode;
    }
    
    /**
     * Groups events into one block for each run of consecutive events from the same file, with a
     * file header and then one row per event. It then highlights the main event, sizes the scroll
     * content and scrolls back to the top.
     */
    private void addCodeEvents(SASTIssue issue) {
        String previousFilePath = "";
        Composite currentComposite = null;
        // Each event's file path must be non-null because equals is called on it.
        for (CodeEvent event : issue.getEventsList()) {

            String currentFilePath = event.getFilePath();
            // A new group starts whenever the path differs from the previous event's path, so
            // paths A, A, B, A give three groups: [A, A], [B], [A].
            if (!currentFilePath.equals(previousFilePath)) {
                currentComposite = new Composite(contributingDetailsComposite, SWT.NONE);
                currentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false)); 
                currentComposite.setLayout(new GridLayout(1, false)); 
                currentComposite.setBackground(white); 

                previousFilePath = currentFilePath;

                Composite fileNameComposite = new Composite(currentComposite, 2049);
                fileNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                fileNameComposite.setLayout(new GridLayout(2, false));
                fileNameComposite.setBackground(white);
                
                // right-click copy all
                Menu fileNameCompositeMenu = new Menu(currentComposite);
                // Each header control needs its own Menu instance because a menu is attached to
                // one control; the group composite, the icon and the label each get one.
                MenuItem fileNameCompositeMenuItem = new MenuItem(fileNameCompositeMenu, SWT.NONE);
                fileNameCompositeMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameCompositeMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameComposite.setMenu(fileNameCompositeMenu);

                Label fileNameIcon = new Label(fileNameComposite, SWT.NONE);
                fileNameIcon.setImage(UIUtils.getFileIcon());
                fileNameIcon.setBackground(white);
                // right-click copy all
                Menu fileNameIconMenu = new Menu(fileNameComposite);
                MenuItem fileNameIconMenuItem = new MenuItem(fileNameIconMenu, SWT.NONE);
                fileNameIconMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameIconMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameIcon.setMenu(fileNameIconMenu);

                Label fileNameLabel = new Label(fileNameComposite, SWT.NONE);
                fileNameLabel.setFont(boldFont);
                fileNameLabel.setText(event.getEventFileName());
                fileNameLabel.setBackground(white);
                // right-click copy all
                Menu fileNameLabelMenu = new Menu(fileNameComposite);
                MenuItem fileNameLabelMenuItem = new MenuItem(fileNameLabelMenu, SWT.NONE);
                fileNameLabelMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameLabelMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameLabel.setMenu(fileNameLabelMenu);

                // Every copy-all item copies all events of the whole issue, not just the events in
                // this file group.
                fileNameCompositeMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
                fileNameIconMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
                fileNameLabelMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
            }

            // Event rows are added after the header, so in each group child 0 is the header and
            // child n+1 is the n-th event; TestAccessor indexes groups this way.
            Composite eventComposite = addEventComposite(currentComposite, event);
            // If two events are equal under HashMap rules, the later row replaces the earlier one
            // here, and only that later row can be highlighted.
            eventComposites.put(event, eventComposite);
        }

        // Highlights the issue's main event, but only if it is one of the events that got a row
        // above; otherwise updateSelectedEvent does nothing.
        updateSelectedEvent(issue.getMainEvent());
        contributingDetailsComposite.layout();
        // The minimum size comes from this composite's preferred height at the scroller's current
        // client width, so wrapped labels set how far the view can scroll.
        contributingDetailsScrolled.setMinSize(
                computeSize(contributingDetailsScrolled.getClientArea().width, SWT.DEFAULT));
        contributingDetailsScrolled.setOrigin(0, 0);
    }

    /**
     * Disposes every child of the content composite and resets the selection and event map, so no
     * reference to a disposed widget stays in use.
     */
    private void clearView() {
        for (Control control : contributingDetailsComposite.getChildren()) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }
        selectedEventComposite = null;
        eventComposites = new HashMap<>();
    }

    /**
     * Adds a centered row with an info icon and the given text in bold; requestLayout schedules a
     * layout so the new row is sized.
     */
    private void addNoEventsComposite(String text) {
        Composite noEventsComposite = new Composite(contributingDetailsComposite, SWT.NONE);
        GridData noEventsData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        noEventsComposite.setLayoutData(noEventsData);
        noEventsComposite.setLayout(new GridLayout(2, false));
        noEventsComposite.setBackground(white);

        Label iconLabel = new Label(noEventsComposite, SWT.NONE);
        iconLabel.setImage(UIUtils.getMessageInfoIcon());
        iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        iconLabel.setBackground(white);

        Label textLabel = new Label(noEventsComposite, SWT.NONE);
        textLabel.setText(text);
        textLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        textLabel.setBackground(white);
        textLabel.setFont(boldFont);
        contributingDetailsComposite.requestLayout();
    }

    /**
     * Moves the highlight to the row for the given event. An event with no row, including null,
     * leaves the current highlight unchanged. The previous row is unhighlighted first, then the
     * field is updated and the new row is highlighted.
     */
    @Override
    public void updateSelectedEvent(CodeEvent event) {
        Composite newSelectedComposite = eventComposites.get(event);
        if (newSelectedComposite != null) {
            if (selectedEventComposite != null) {
                try {
                    Threading.runOnMainThread( ignore -> {
                        unhighlightComposite(selectedEventComposite);
                        return null;
                    });
                } catch (ExecutionException e) {
                    logger.warn("Error while unhighlighting event composite");
                }
            }

            // The field is assigned before the highlight call so later calls know which row to
            // unhighlight.
            selectedEventComposite = newSelectedComposite;
            try {
                Threading.runOnMainThread(ignore -> {
                    highlightComposite(selectedEventComposite);
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error while highlighting event composite");
            }
        }
    }

    /**
     * Builds one event row with an icon, whose image depends on the event type and on whether its
     * issue is dismissed, and a wrapping description label.
     */
    private Composite addEventComposite(Composite currentComposite, CodeEvent event) {
        Composite eventComposite = new Composite(currentComposite, SWT.NONE);
        eventComposite.setLayout(new GridLayout(2, false));
        eventComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        eventComposite.setBackground(white);

        // The icon must stay child 0 and the label child 1: the highlight methods and TestAccessor
        // cast children by these positions.
        Label eventIcon = new Label(eventComposite, SWT.NONE);
        eventIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        eventIcon.setImage(UIUtils.getEventIcon(event.getEventType(), event.getIssue().isDismissed()));
        eventIcon.setBackground(white);
        // right-click menu copy
        Menu eventIconMenu = new Menu(eventComposite);
        MenuItem eventIconMenuItem = new MenuItem(eventIconMenu, SWT.NONE);
        eventIconMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventIconMenuItem.setImage(UIUtils.getCopyIcon());
        eventIcon.setMenu(eventIconMenu);

        // SWT.WRAP together with horizontal grab lets long descriptions wrap to the row width
        // instead of widening the view.
        Label eventLabel = new Label(eventComposite, SWT.WRAP);
        eventLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        eventLabel.setText(event.getFullDescription());
        eventLabel.setBackground(white);
        eventLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        // right-click menu copy
        Menu eventLabelMenu = new Menu(eventComposite);
        MenuItem eventLabelMenuItem = new MenuItem(eventLabelMenu, SWT.NONE);
        eventLabelMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventLabelMenuItem.setImage(UIUtils.getCopyIcon());
        eventLabel.setMenu(eventLabelMenu);

        // Both the label and the icon select the event on click, so either part of the row works.
        eventLabel.addMouseListener(new EventSelectionListener(event));
        eventIcon.addMouseListener(new EventSelectionListener(event));

        eventIconMenuItem.addSelectionListener(new CopySelectionListener(event));
        eventLabelMenuItem.addSelectionListener(new CopySelectionListener(event));

        return eventComposite;
    }

    /**
     * Sets the list-selection background on the row, its icon and its label, with white label
     * text. unhighlightComposite restores the defaults set in addEventComposite.
     */
    private void highlightComposite(Composite composite) {
        composite.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        Label eventIcon = (Label) composite.getChildren()[0];
        eventIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        Label eventLabel = (Label) composite.getChildren()[1];
        eventLabel.setForeground(white);
        eventLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        composite.layout();
    }

    /**
     * Restores the exact colors from addEventComposite: white backgrounds and the widget
     * foreground for the text.
     */
    private void unhighlightComposite(Composite composite) {
        composite.setBackground(white);
        Label eventIcon = (Label) composite.getChildren()[0];
        eventIcon.setBackground(white);
        Label eventLabel = (Label) composite.getChildren()[1];
        eventLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        eventLabel.setBackground(white);
        composite.layout();
    }

    private void copyEvent(CodeEvent event) {
        try {
            Threading.runOnMainThread(ignored -> {
                // Clipboard text is the file path and the full description joined by one newline.
                DesktopIOUtils.copyToClipboard((event.getFilePath())+"\n" + event.getFullDescription());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying event", e);
        }
    }

    /**
     * Copies every event of a SASTIssue as a path line followed by a description line; for any
     * other issue type nothing is copied.
     */
    private void copyAllEvents(Issue issue) {
        try {
            Threading.runOnMainThread(ignored -> {
                StringBuilder content = new StringBuilder();
                if (issue instanceof SASTIssue) {
                    SASTIssue sastIssue = (SASTIssue)issue;
                    for (CodeEvent event : sastIssue.getEventsList()) {
                        content.append(event.getFilePath()).append("\n").append(event.getFullDescription()).append("\n");;
                    }
                    DesktopIOUtils.copyToClipboard(content.toString());
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying all events", e);
        }
    }

    /**
     * Copies the selected tree rows with indentation relative to the shallowest selected row. An
     * empty selection does nothing.
     */
    private void copySelectedTreeElements() {
        TreeItem[] selection = dependencyTree.getTree().getSelection();

        if (selection.length > 0) {
            try {
                Threading.runOnMainThread( ignored -> {
                    StringBuilder builder = new StringBuilder();
                    EclipseDependencyTreeElement node = (EclipseDependencyTreeElement)selection[0].getData();
                    // Finds the smallest index among the selected elements, which is the
                    // shallowest depth in the selection.
                    int minDepth = node.getIndex();
                    for (int i=1; i< selection.length; i++) {
                        node = (EclipseDependencyTreeElement) selection[i].getData();
                        if (node.getIndex() < minDepth) {
                            minDepth = node.getIndex();
                        }
                    }
                    // Rows are copied in the order getSelection returns them, each prefixed by its
                    // depth minus the minimum: indices 3, 4, 5 give 0, 1 and 2 tabs.
                    for (TreeItem treeItem : selection) {
                        node = (EclipseDependencyTreeElement) treeItem.getData();
                        String tabs = Stream.generate(() -> ("\t")).limit(node.getIndex() - minDepth).collect(Collectors.joining());
                        builder.append(tabs);
                        builder.append(node.copyTreeElementString());
                    }
                    DesktopIOUtils.copyToClipboard(builder.toString());
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error occurred while copying dependency tree", e);
            }
        }
    }

    /**
     * Returns a new inner accessor each time; it reads this view's live widgets, not a snapshot.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Mouse listener bound to one event; it moves the highlight to that event and then notifies
     * the registered callback.
     */
    private class EventSelectionListener extends MouseAdapter {
        CodeEvent event;
        public EventSelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void mouseUp(MouseEvent mouseEvent) {
            // Button 3 is the right mouse button in SWT, so opening the context menu does not
            // change the selection. The synthetic events sent by TestAccessor have button 0 and do
            // select.
            if (mouseEvent.button != 3) {
                updateSelectedEvent(this.event);
                onEventSelected.accept(this.event);
            }
        }
    }

    /**
     * Menu listener that copies the single event it was created for.
     */
    private class CopySelectionListener extends SelectionAdapter {
        CodeEvent event;
        public CopySelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyEvent(this.event);
        }
    }

    /**
     * Menu listener that copies all events of the issue it was created for.
     */
    private class CopyAllSelectionListener extends SelectionAdapter {
        Issue issue;
        public CopyAllSelectionListener(Issue issue) {
            this.issue = issue;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyAllEvents(this.issue);
        }
    }

    @Override
    public void showErrorMessage() {
        
    }

    /*
    * Class for testing purposes only
    */
    @SuppressWarnings("restriction")
    public class TestAccessor {
        /**
         * Group indexes map straight to children of the content composite, so they are only
         * meaningful after a SASTIssue has been shown.
         */
        private Composite getEventGroup(int groupIndex) {
            Control[] eventGroups = contributingDetailsComposite.getChildren();
            return (Composite)eventGroups[groupIndex];
        }

        private Composite getFileNameComposite(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            return (Composite)eventGroup.getChildren()[0];
        }

        /**
         * Skips the header at child 0: getEventComposite(0, 2) returns child 3 of group 0.
         */
        private Composite getEventComposite(int groupIndex, int eventIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            return (Composite)eventGroup.getChildren()[eventIndex+1];
        }

        /**
         * Counts all children, so with no issue selected it reports 1 for the info row.
         */
        public int getEventsGroupsCount() {
            return contributingDetailsComposite.getChildren().length;
        }

        public Image getFileNameIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((org.eclipse.swt.widgets.Label)fileNameComposite.getChildren()[0]).getImage();
        }

        public String getFileNameText(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((org.eclipse.swt.widgets.Label)fileNameComposite.getChildren()[1]).getText();
        }

        /**
         * Subtracts the header composite to count only event rows.
         */
        public int getEventsCount(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            return eventGroup.getChildren().length - 1;
        }

        public Image getEventIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((org.eclipse.swt.widgets.Label)event.getChildren()[0]).getImage();
        }

        public String getEventText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((org.eclipse.swt.widgets.Label)event.getChildren()[1]).getText();
        }

        public void selectEventByLabel(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventLabel = ((org.eclipse.swt.widgets.Label)event.getChildren()[1]);
            // Sends a MouseUp event through the listeners, which runs the same selection path as a
            // real left click.
            eventLabel.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
        }

        public void selectEventByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = ((org.eclipse.swt.widgets.Label)event.getChildren()[0]);
            eventIcon.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
        }

        public Color getEventBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return event.getBackground();
        }

        public Color getEventIconBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = ((org.eclipse.swt.widgets.Label)event.getChildren()[0]);
            return eventIcon.getBackground();
        }

        public Color getEventTextBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = ((org.eclipse.swt.widgets.Label)event.getChildren()[1]);
            return eventText.getBackground();
        }

        public Color getEventTextForegroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = ((org.eclipse.swt.widgets.Label)event.getChildren()[1]);
            return eventText.getForeground();
        }

        public Menu getEventMenuByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = ((org.eclipse.swt.widgets.Label)event.getChildren()[0]);
            return eventIcon.getMenu();
        }

        public Menu getEventMenuByText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = ((org.eclipse.swt.widgets.Label)event.getChildren()[1]);
            return eventText.getMenu();
        }

        public Menu getGroupMenuByGroup(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getMenu();
        }

        public Menu getGroupMenuByLabel(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getChildren()[1].getMenu();
        }

        public Menu getGroupMenuByIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getChildren()[0].getMenu();
        }

        public TreeViewer getDependencyTree() {
            return dependencyTree;
        }

        public void copyTreeSelection() {
            copySelectedTreeElements();
        }

        public void selectAllTreeElements() {
            dependencyTree.getTree().selectAll();
        }
    }
}
