/*
 * Renders the details pane for the selected issue inside a white, vertically scrolling composite.
 * A SAST issue becomes a list of code events grouped under file-name headers, and a component
 * becomes an expandable dependency tree built from its occurrences. setModel hands the work to the
 * main thread, where initView clears the previous children and picks the layout by issue type.
 * Mouse-up on an event row recolours that row and calls the registered event callback, and tree
 * selection calls the dependency callback. Context menus and tree key handlers put event or tree
 * text on the clipboard. The eventComposites map and selectedEventComposite are rebuilt by each
 * clearView and read by updateSelectedEvent.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.view.ContributingEventView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.Nullable;

/**
 * Populate the composite contributing events view and add listeners to elements
 */
public class ContributingEventsViewImpl extends Composite implements ContributingEventView {

    static private com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(ContributingEventsViewImpl.class.getName());

    /** The eclipse UI control that contains all the event details */
    private ScrolledComposite contributingEventsScrolled;

    /** Content composite of the scrolled composite */
    private Composite contributingEventsComposite;

    /** The eclipse UI control for the selected event */
    private Composite selectedEventComposite;

    /**
     * Tree viewer for component issues, replaced on each addBlackDuckDependencies call and read by
     * the tree's paint, selection, key and copy handlers; clearView disposes its control but does
     * not reset this field.
     */
    private TreeViewer dependencyTree;

    /** A map between all the eventComposites and their corresponding event */
    private HashMap<CodeEvent, Composite> eventComposites;

    /**
     * System colour owned by the display, so unlike the two colour and font objects created here
     * it is not disposed in the dispose listener.
     */
    private final Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);

    /** Foreground for selected dependency tree rows; disposed with this composite */
    private final Color selectedTreeForeground = new Color(getDisplay(), new RGB(225,255,225));

    /**
     * Bold copy of this composite's default font, created in the constructor and disposed with it;
     * used for file-name headers and the no-events message.
     */
    private Font boldFont;
    /**
     * Both callbacks start as EmptyConsumer so the mouse and selection handlers can call accept
     * without null checks before a real callback is registered.
     */
    private Consumer<CodeEvent> onEventSelected;
    private Consumer<ComponentOccurrence> onDependencySelected;
    
    /**
     * Creates the owned Font before building the controls and registers a dispose listener,
     * because SWT fonts and colours made with new hold native resources until they are explicitly
     * disposed.
     */
    public ContributingEventsViewImpl(Composite parent) {
        super(parent, SWT.NONE);
        onEventSelected = new EmptyConsumer<>();
        onDependencySelected = new EmptyConsumer<>();
        // Takes the first FontData entry of the inherited font and keeps its name and height,
        // changing only the style to bold.
        final FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        createControl();
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                boldFont.dispose();
                selectedTreeForeground.dispose();
            }
        });
    }
    
    /**
     * Builds a one-column grid with no vertical gap, holding a scrolled composite that expands in
     * both directions and scrolls only vertically; every view mode later adds its children to the
     * inner content composite.
     */
    private void createControl() {
        final GridLayout gdView = new GridLayout(1, false);
        gdView.verticalSpacing = 0;
        setLayout(gdView);

        contributingEventsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        contributingEventsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        contributingEventsScrolled.setExpandHorizontal(true);
        contributingEventsScrolled.setExpandVertical(true);
        contributingEventsScrolled.setBackground(white);
        // Minimum content height before the scroll bar is needed; addCoverityEvents later sets the
        // full minimum size from the computed content size.
        contributingEventsScrolled.setMinHeight(20);

        contributingEventsComposite = new Composite(contributingEventsScrolled, SWT.NONE);
        final GridData issueDetailsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        contributingEventsComposite.setLayoutData(issueDetailsGridData);
        contributingEventsComposite.setLayout(new GridLayout(1, false));
        contributingEventsComposite.setBackground(white);

        contributingEventsScrolled.setContent(contributingEventsComposite);
        UIUtils.addScrollPaintListener(contributingEventsScrolled, contributingEventsComposite);

    }

    /**
     * Add an event selection listener
     *
     * @param onEventSelected the callback function taking an event
     */
    public void onEventSelected(Consumer<CodeEvent> onEventSelected) {
        // Stores a single callback; a later call replaces the earlier one rather than adding
        // another listener.
        this.onEventSelected = onEventSelected;
    }

    /**
     * Same single-slot rule as onEventSelected; the callback receives the ComponentOccurrence
     * behind the tree row that was selected.
     */
    public void onDependencySelected(Consumer<ComponentOccurrence> onDependencySelected) {
        this.onDependencySelected = onDependencySelected;
    }

    public void updateEventLineNumbers(List<CodeEvent> events) {
        // This view always throws here, so callers of ContributingEventView must not rely on
        // line-number updates in the Eclipse implementation.
        throw new NotImplementedException("This is not yet implemented for eclipse");
    }

    /**
     * Set the view's model
     *
     * @param issue the issue
     */
    @Override
    public void setModel(final Issue issue) {
        // Widgets may only be created on the SWT UI thread, so initView goes through
        // Threading.runOnMainThread; an ExecutionException is only logged as a warning, and the
        // view keeps whatever children initView had made by then.
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    initView(issue);
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error while initializing contributing events view");
        }
    }

    /**
     * Chooses the layout by issue type. The error check must come before the plain Component
     * branch, or a component whose details failed to load would try to build a tree. Any other
     * non-null issue is cast to SASTIssue, so an issue of another type fails with
     * ClassCastException.
     */
    private void initView(Issue issue) {
        // Cleared first so old children are gone and eventComposites is empty before any branch
        // adds new content.
        clearView();
        if (issue == null) {
            addNoEventsComposite(Messages.getMessage("ContributingEventsNoIssueSelected"));
        } else if (issue instanceof Component && ((Component) issue).getErrorLoadingDetails() != null) {
            addNoEventsComposite(Messages.getMessage("ContributingEventsDependencyTreeUnavailableText"));
        } else if (issue instanceof Component) {
            addBlackDuckDependencies((Component) issue);
        } else {
            addCoverityEvents((SASTIssue) issue);
        }
    }
    
    /**
     * Adds a bold title formatted from the component's name and version, then a multi-select tree
     * whose content comes from getElements. Custom measure, erase, selection and key handlers
     * control row height, painting, dependency callbacks and select-all.
     */
    private void addBlackDuckDependencies(Component component) {
        final Label dependencyTreeTitle = new Label(contributingEventsComposite, SWT.NONE);
        dependencyTreeTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        dependencyTreeTitle.setFont(UIUtils.getFontTitle3WithStyle(dependencyTreeTitle, SWT.BOLD));
        dependencyTreeTitle.setText(MessageFormat.format(Messages.getMessage("DependencyTreeTitlePattern"), component.getName(), component.getVersion()));
     
        dependencyTree = new TreeViewer(contributingEventsComposite, SWT.MULTI);
        dependencyTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        dependencyTree.setContentProvider(new DependencyTreeContentProvider());
        dependencyTree.setLabelProvider(new DependencyTreeCellLabelProvider(new DependencyTreeCellRenderer()));
        
        // Input is set before expandAll because expansion walks the element structure supplied by
        // the content provider.
        dependencyTree.setInput(getElements(component));
        dependencyTree.expandAll();

        // Forces every tree row to 25 pixels high, whatever its content would measure.
        dependencyTree.getTree().addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
                event.height = 25;
            }
        });

        
        // Runs before each row is painted: clearing the HOT bit stops the native hover highlight,
        // then the cell's styled text and foreground are rewritten for the row's selected state
        // and the provider repaints the item.
        dependencyTree.getTree().addListener(SWT.EraseItem, event -> {
            event.detail &= ~SWT.HOT;
            final TreeItem item = (TreeItem)event.item;
            if(item != null) {
                final EclipseDependencyTreeElement node = (EclipseDependencyTreeElement)event.item.getData();                          
                final DependencyTreeCellLabelProvider provider = (DependencyTreeCellLabelProvider) dependencyTree.getLabelProvider();
                // The cell is looked up at the event's coordinates; with no cell or no label
                // provider the handler returns and leaves the default painting.
                final ViewerCell vc = dependencyTree.getCell(new Point(event.x,event.y));                 
                if(vc == null || provider == null)
                    return;

                // SWT sets the SELECTED bit in detail for selected rows, which get the selected
                // styled text and the light RGB(225,255,225) foreground; other rows get normal
                // text in system black.
                if((event.detail & SWT.SELECTED) !=0) {
                    provider.update(vc, ((DependencyTreeCellRenderer)provider.getStyledStringProvider()).getSelectedStyledText(node));
                    
                    vc.setForeground(selectedTreeForeground);                    
                } else {
                    provider.update(vc, ((DependencyTreeCellRenderer)provider.getStyledStringProvider()).getStyledText(node));
                    vc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
                provider.repaintItem(event, node);
            }
        });  
        
        // The event's item is the row reported by SWT for this selection; its data is the
        // EclipseDependencyTreeElement from the content provider, and its occurrence is forwarded
        // to the dependency callback.
        dependencyTree.getTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final TreeItem item = (TreeItem)e.item;
                if(item != null) {
                    final EclipseDependencyTreeElement node = (EclipseDependencyTreeElement)e.item.getData();
                    onDependencySelected.accept(node.getComponentOccurrence());
                }
            }
        }); 
        
        
        // The parent is laid out after the title and tree are added so both get sizes before the
        // listeners below are attached.
        dependencyTreeTitle.getParent().layout();

        // The copy callback passes null because copySelectedTreeElements ignores its argument.
        UIUtils.addCopyListenerToControl(dependencyTree.getTree(), () -> copySelectedTreeElements(null));
        dependencyTree.getTree().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Command on macOS, Ctrl elsewhere; stateMask must equal the modifier exactly, so
                // Ctrl+Shift+A does not select all. Both letter cases are accepted.
                int stateMask = ArchUtils.isMac() ? SWT.COMMAND : SWT.CTRL;
                if ((e.stateMask == stateMask) && ((e.keyCode == 'a') || (e.keyCode == 'A'))) {
                    dependencyTree.getTree().selectAll();
                }
            }
        });  
        
        // Packs the tree control to its preferred size once the items are expanded.
        dependencyTree.getControl().pack();    
    }
    
    /**
     * Builds the tree model. The root wraps the first occurrence, so an empty occurrence list
     * throws IndexOutOfBoundsException. For each occurrence the loop collects rootLevel ancestors
     * by following getParent, then walks down from the root, reusing a child that
     * checkIfNodeExists reports and adding a new one otherwise, so shared ancestor chains merge
     * into one branch. The occurrence itself becomes the leaf node and is the only kind built with
     * true.
     */
    private EclipseDependencyTreeElement getElements(Component component) {
        EclipseDependencyTreeElement rootNode = new EclipseDependencyTreeElement(component.getOccurrences().get(0), false);
        for(ComponentOccurrence componentOccurrence : component.getOccurrences()) {
            // Made before the ancestor loop, because that loop reassigns componentOccurrence to
            // each parent in turn.
            EclipseDependencyTreeElement mainNode = new EclipseDependencyTreeElement(componentOccurrence, true);
            
            int rootLevel = componentOccurrence.getRootParentLevel();
            ComponentOccurrence currentOccurrence;
            
            // Filled from the end, so index 0 holds the topmost ancestor. Example: occurrence C
            // with rootLevel 2, parent B and grandparent A gives B at index 1, then A at index 0,
            // so the path is root, A, B, C. A rootLevel of 0 leaves the array empty and attaches C
            // directly under the root.
            ComponentOccurrence[] occurrences = new ComponentOccurrence[rootLevel];
            for(int i = rootLevel-1;  i >= 0; i--) {
                currentOccurrence = componentOccurrence.getParent();
                occurrences[i] = currentOccurrence;
                componentOccurrence = currentOccurrence;
            }
            
            EclipseDependencyTreeElement parentNode = rootNode;
            // A second occurrence D whose ancestors are also A and B finds both nodes already
            // present and is added next to C under B.
            for(ComponentOccurrence occurrence : occurrences) {
                EclipseDependencyTreeElement currentNode = new EclipseDependencyTreeElement(occurrence, false);
                final EclipseDependencyTreeElement existingNode = parentNode.checkIfNodeExists(currentNode);
                if(existingNode != null) {
                    parentNode = existingNode;
                } else {
                    parentNode.add(currentNode);
                    parentNode = currentNode;
                }
            }
            parentNode.add(mainNode);
        }
        return rootNode;
    }
    
    /**
     * Walks the events in list order and starts a new group whenever an event's file path differs
     * from the previous event's, so groups follow consecutive runs: events in a.c, b.c, a.c give
     * three groups, with a.c appearing twice.
     */
    private void addCoverityEvents(SASTIssue issue) {
        String previousFilePath = "";
        Composite currentComposite = null;
        
        Label contributingEventsTitle = new Label(contributingEventsComposite, SWT.NONE);
        contributingEventsTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        contributingEventsTitle.setFont(UIUtils.getFontTitle3WithStyle(contributingEventsTitle, SWT.BOLD));
        contributingEventsTitle.setText(Messages.getMessage("ContributingEventsTitle"));
        
        for (CodeEvent event : issue.getEventsList()) {
            final String currentFilePath = event.getFilePath();
            if (!currentFilePath.equals(previousFilePath)) {
                currentComposite = new Composite(contributingEventsComposite, SWT.NONE);
                currentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                currentComposite.setLayout(new GridLayout(1, false));
                currentComposite.setBackground(white);
                previousFilePath = currentFilePath;
                Composite fileNameComposite = new Composite(currentComposite, SWT.BORDER | 1);
                fileNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                fileNameComposite.setLayout(new GridLayout(2, false));
                fileNameComposite.setBackground(white);
                // The group composite, its icon and its file-name label each get their own menu,
                // because a right-click shows the menu of the control under the pointer. Every
                // item copies all events of the issue, not only those in this file's group.
                final Menu fileNameCompositeMenu = new Menu(currentComposite);
                final MenuItem fileNameCompositeMenuItem = new MenuItem(fileNameCompositeMenu, SWT.NONE);
                fileNameCompositeMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameCompositeMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameComposite.setMenu(fileNameCompositeMenu);
                Label fileNameIcon = new Label(fileNameComposite, SWT.NONE);
                fileNameIcon.setImage(UIUtils.getFileIcon());
                fileNameIcon.setBackground(white);
                final Menu fileNameIconMenu = new Menu(fileNameComposite);
                final MenuItem fileNameIconMenuItem = new MenuItem(fileNameIconMenu, SWT.NONE);
                fileNameIconMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameIconMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameIcon.setMenu(fileNameIconMenu);
                Label fileNameLabel = new Label(fileNameComposite, SWT.NONE);
                fileNameLabel.setFont(boldFont);
                fileNameLabel.setText(event.getEventFileName());
                fileNameLabel.setBackground(white);
                final Menu fileNameLabelMenu = new Menu(fileNameComposite);
                final MenuItem fileNameLabelMenuItem = new MenuItem(fileNameLabelMenu, SWT.NONE);
                fileNameLabelMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameLabelMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameLabel.setMenu(fileNameLabelMenu);
                fileNameCompositeMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
                fileNameIconMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
                fileNameLabelMenuItem.addSelectionListener(new CopyAllSelectionListener(issue));
            }
            // Rows are keyed by CodeEvent for lookup in updateSelectedEvent; an event equal to an
            // earlier one replaces that entry, leaving only the later row selectable through the
            // map.
            Composite eventComposite = addEventComposite(currentComposite, event);
            eventComposites.put(event, eventComposite);
        }
        // The main event is highlighted only once every row exists; if it is not among the listed
        // events the lookup finds nothing and no row is highlighted.
        updateSelectedEvent(issue.getMainEvent());
        contributingEventsComposite.layout();
        // Minimum size is this view's preferred height at the scroller's current client width, so
        // the vertical scroll range covers all wrapped event labels.
        contributingEventsScrolled.setMinSize(computeSize(contributingEventsScrolled.getClientArea().width, SWT.DEFAULT));

        // Reset the scrolled composite to top left
        contributingEventsScrolled.setOrigin(0, 0);
    
    }

    /**
     * Disposes every child of the content composite, skipping any already disposed, then drops the
     * selection and starts a fresh map so no disposed row can be looked up or recoloured later.
     */
    private void clearView() {
        for (Control control : contributingEventsComposite.getChildren()) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }

        selectedEventComposite = null;
        eventComposites = new HashMap<>(); // clean up eventComposites
    }

    /**
     * Shows a centred row with an info icon and the bold message; requestLayout asks SWT to lay
     * the content out again after the new children are added.
     */
    private void addNoEventsComposite(String text) {
        Composite noEventsComposite = new Composite(contributingEventsComposite, SWT.NONE);
        final GridData noEventsData = new GridData(SWT.CENTER, SWT.TOP, true, false);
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
        contributingEventsComposite.requestLayout();
    }

    /**
     * Called when the user selects a new event
     *
     * @param event the new event selected
     */
    public void updateSelectedEvent(CodeEvent event) {
        // An event with no row, including null, which HashMap accepts as a key, leaves the current
        // highlight unchanged. Otherwise the old row is restored, the field is repointed and the
        // new row is highlighted, each step through runOnMainThread. Selecting the already
        // selected event clears and then reapplies its highlight.
        final Composite newSelectedComposite = eventComposites.get(event);
        if (newSelectedComposite != null) {
            if (selectedEventComposite != null) {
                try {
                    Threading.runOnMainThread(new Function<Void, Void>() {
                        @Override
                        public Void apply(@Nullable Void aVoid) {
                            unhighlightComposite(selectedEventComposite);
                            return null;
                        }
                    });
                } catch (ExecutionException e) {
                    logger.warn("Error while unhighlighting event composite");
                }
            }
            selectedEventComposite = newSelectedComposite;
            try {
                Threading.runOnMainThread(new Function<Void, Void>() {
                    @Override
                    public Void apply(@Nullable Void aVoid) {
                        highlightComposite(selectedEventComposite);
                        return null;
                    }
                });
            } catch (ExecutionException e) {
                logger.warn("Error while highlighting event composite");
            }
        }
    }
    
    /**
     * Builds a two-column event row: icon first, then a wrapping description label. That child
     * order is relied on by highlightComposite, unhighlightComposite and TestAccessor, which read
     * children[0] as the icon and children[1] as the label. The icon depends on the event type and
     * on whether its issue is dismissed.
     */
    private Composite addEventComposite(Composite currentComposite, CodeEvent event) {
        Composite eventComposite = new Composite(currentComposite, SWT.NONE);
        eventComposite.setLayout(new GridLayout(2, false));
        eventComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        eventComposite.setBackground(white);
        Label eventIcon = new Label(eventComposite, SWT.NONE);
        eventIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        eventIcon.setImage(UIUtils.getEventIcon(event.getEventType(), event.getIssue().isDismissed()));
        eventIcon.setBackground(white);
        final Menu eventIconMenu = new Menu(eventComposite);
        final MenuItem eventIconMenuItem = new MenuItem(eventIconMenu, SWT.NONE);
        eventIconMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventIconMenuItem.setImage(UIUtils.getCopyIcon());
        eventIcon.setMenu(eventIconMenu);
        
        // WRAP together with horizontal grab lets long descriptions break at the width the grid
        // gives the second column.
        Label eventLabel = new Label(eventComposite, SWT.WRAP);
        eventLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        eventLabel.setText(event.getFullDescription());
        eventLabel.setBackground(white);
        eventLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        final Menu eventLabelMenu = new Menu(eventComposite);
        final MenuItem eventLabelMenuItem = new MenuItem(eventLabelMenu, SWT.NONE);
        eventLabelMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventLabelMenuItem.setImage(UIUtils.getCopyIcon());
        eventLabel.setMenu(eventLabelMenu);
        // Only the label and icon carry the selection listener, so clicking the row's background
        // does not select the event.
        eventLabel.addMouseListener(new EventSelectionListener(event));
        eventIcon.addMouseListener(new EventSelectionListener(event));
        eventIconMenuItem.addSelectionListener(new CopySelectionListener(event));
        eventLabelMenuItem.addSelectionListener(new CopySelectionListener(event));
        return eventComposite;
    }

    /**
     * Paints the row, icon and label in the system list-selection colour and makes the label text
     * white for contrast.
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
     * Restores exactly the colours addEventComposite set, so an unselected row looks as it did
     * when created.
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
    
    /**
     * Clipboard text is the file path, a newline, then the description; for example "src/a.c" and
     * "x is null" give "src/a.c\nx is null" with no trailing newline.
     */
    private void copyEvent(final CodeEvent event) {
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    DesktopIOUtils.copyToClipboard(event.getFilePath() + "\n" + event.getFullDescription());
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying event", e);
        }
    }

    /**
     * Copies every event of the issue, each as path, newline, description and newline, so the text
     * ends with a newline, unlike copyEvent.
     */
    private void copyAllEvents(final SASTIssue issue) {
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    StringBuilder content = new StringBuilder();
                    for (CodeEvent event : issue.getEventsList()) {
                        content.append(event.getFilePath()).append("\n").append(event.getFullDescription()).append("\n");
                    }
                    DesktopIOUtils.copyToClipboard(content.toString());
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying all events", e);
        }
    }

    /**
     * The argument is unused. With no selection it returns before scheduling anything. The first
     * pass finds the smallest getIndex among the selected nodes, and the second prefixes each
     * node's text with one tab per level below that minimum. For example, indices 2, 3 and 4 get
     * 0, 1 and 2 tabs, in getSelection order.
     */
    private void copySelectedTreeElements(Void aVoid) {
        final TreeItem[] selection = dependencyTree.getTree().getSelection();
        if (selection.length <= 0) {
            return;
        }
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    StringBuilder builder = new StringBuilder();
                    EclipseDependencyTreeElement node = (EclipseDependencyTreeElement)selection[0].getData();
                    int minDepth = node.getIndex();
                    for (int i = 1; i < selection.length; i++) {
                        node = (EclipseDependencyTreeElement) selection[i].getData();
                        if (node.getIndex() < minDepth) {
                            minDepth = node.getIndex();
                        }
                    }
                    
                    for (int i = 0; i < selection.length; i++) {
                        node = (EclipseDependencyTreeElement) selection[i].getData();
                        // The count is never negative because minDepth is the minimum of all
                        // selected indices.
                        final String tabs = Stream.generate(() -> "\t").limit(node.getIndex() - minDepth).collect(Collectors.joining());
                        builder.append(tabs);
                        // No separator is added between rows here, so any line break comes from
                        // copyTreeElementString.
                        builder.append(node.copyTreeElementString());
                    }
                    
                    DesktopIOUtils.copyToClipboard(builder.toString());
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying dependency tree", e);
        }
    }

    /**
     * Binds one event to a "Copy" menu item; each event row creates two, one for the icon menu and
     * one for the label menu.
     */
    private class CopySelectionListener extends SelectionAdapter {
        CodeEvent event;
        public CopySelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyEvent(event);
        }
    }

    /**
     * Binds the whole issue to a "Copy all" item, so every group header copies the same complete
     * event list.
     */
    private class CopyAllSelectionListener extends SelectionAdapter {
        SASTIssue issue;
        public CopyAllSelectionListener(SASTIssue issue) {
            this.issue = issue;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyAllEvents(issue);
        }
    }

    /**
     * Listen to selection events from within each event composite
     */
    private class EventSelectionListener extends MouseAdapter {
        CodeEvent event;
        public EventSelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void mouseUp(MouseEvent mouseEvent) {
            // SWT reports the right mouse button as 3, so a right-click opens the context menu
            // without changing the selection. The highlight is updated before the callback runs.
            if (mouseEvent.button != 3) {
                updateSelectedEvent(event);
                onEventSelected.accept(event);
            }
        }
    }

    /**
     * A new accessor is created on each call; it holds no state and reads the live widgets.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
    
    /**
     * Navigates fixed child positions of the SAST layout: child 0 of the content composite is the
     * title label and groups start at 1, and inside a group child 0 is the file-name header and
     * events start at 1. Other layouts have different children.
     */
    public class TestAccessor {
        
        private Composite getEventGroup(int groupIndex) {
            Control[] eventGroups = contributingEventsComposite.getChildren();
            return (Composite) eventGroups[groupIndex + 1];
        }
        
        private Composite getFileNameComposite(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            Composite fileNameComposite = (Composite) eventGroup.getChildren()[0];
            return fileNameComposite;
        }
        
        private Composite getEventComposite(int groupIndex, int eventIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            Composite event = (Composite) eventGroup.getChildren()[eventIndex + 1];
            return event;
        }
        
        /**
         * Counts every child, including the title label, so in the SAST layout the result is the
         * number of groups plus one.
         */
        public int getEventsGroupsCount() {
            return contributingEventsComposite.getChildren().length;
        }
        
        public Image getFileNameIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((Label) fileNameComposite.getChildren()[0]).getImage();
        }
        
        public String getFileNameText(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((Label) fileNameComposite.getChildren()[1]).getText();
        }
        
        public int getEventsCount(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            // Subtracts one for the file-name header, leaving the number of event rows in the
            // group.
            return eventGroup.getChildren().length - 1;
        }
        
        public Image getEventIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((Label) event.getChildren()[0]).getImage();
        }
        
        public String getEventText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((Label) event.getChildren()[1]).getText();
        }
        
        public void selectEventByLabel(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventLabel = (Label) event.getChildren()[1];
            // A new Event has button 0, which passes the right-button check, so the listener
            // selects the row and fires the event callback.
            eventLabel.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
        }
        
        public void selectEventByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            eventIcon.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
        }
        
        public Color getEventBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return event.getBackground();
        }
        
        public Color getEventIconBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            return eventIcon.getBackground();
        }
        
        public Color getEventTextBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getBackground();
        }
        
        public Color getEventTextForegroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getForeground();
        }
        
        public Menu getEventMenuByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            return eventIcon.getMenu();
        }

        public Menu getEventMenuByText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getMenu();
        }
        
        public Menu getGroupMenuByGroup(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getMenu();
        }
        
        public Menu getGroupMenuByLabel(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            // In the file-name header child 1 is the bold file-name label and child 0 is the file
            // icon.
            return fileNameComposite.getChildren()[1].getMenu();
        }
        
        public Menu getGroupMenuByIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getChildren()[0].getMenu();
        }

        public TreeViewer getDependencyTree() {
            return dependencyTree;
        }
        
        public Label getContributingEventsTitle() {
            final Control[] eventGroups = contributingEventsComposite.getChildren();
            // Child 0 is the first label added by addCoverityEvents or addBlackDuckDependencies;
            // in the no-events layout it is a Composite, and the cast fails.
            return (Label) eventGroups[0];
        }
        
        public void copyTreeSelection() {
            // Runs the same copy path as the tree's copy listener, reading the current tree
            // selection.
            copySelectedTreeElements(null);
        }
        
        public void selectAllTreeElements() {
            dependencyTree.getTree().selectAll();
        }
    }
}
