/*
 * Composite that shows the configured sources for the presenter: a description panel with a
 * documentation link, an edit icon, the sources table and a panel linking to server
 * authentication. The constructor builds these in that fixed top-to-bottom order. The presenter
 * then fills them through setupDescriptionPanel, setupTableHeaders, updateSources and
 * doneLoadingSources, and registers its edit callback. Only rows whose first cell names the
 * Polaris server type are shown. The edit icon turns on once a row is selected, and clicking it
 * passes that row's index in the filtered list to the callback. When no row remains, the
 * authentication panel is shown instead of a tall table.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.issues.models.SourceConfigurationModel;
import com.telnovia.desktop.core.issues.views.SourcePreferencesView;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.TableLabelProvider;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.ServerType;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

public class EclipseSourcesPreferenceView extends org.eclipse.swt.widgets.Composite implements SourcePreferencesView {
    private org.eclipse.swt.widgets.Table sourcesTable;

    private org.eclipse.jface.viewers.TableViewer sourcesTableViewer;

    private String[] columnHeaders;

    private Label editSourcesLabel;
    private org.eclipse.swt.widgets.Composite serverPagesComposite;
    private org.eclipse.swt.widgets.Composite sourcesDescriptionComposite;

    /**
     * Holds the rows after filtering, the same array given to the viewer, so row indexes refer to
     * it.
     */
    private String[][] tableData;
    /**
     * No-op defaults keep clicks harmless before the presenter registers real handlers.
     */
    private Consumer<Integer> onEditSourceClicked = new EmptyConsumer();
    private Runnable onOpenDocumentationLinkClicked = new EmptyRunnable();
    private Runnable onSizeChanged = new EmptyRunnable();

    public EclipseSourcesPreferenceView(org.eclipse.swt.widgets.Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    public void constructView() {
        final GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Left empty here; setupDescriptionPanel adds the text later.
        this.sourcesDescriptionComposite = createContainer(this, SWT.NONE);
        createEditSourcesButtonComposite(this);
        createSourcesTableComposite(this);
        createNoSourcesSelectedComposite(this);

        ThemeUtils.setCssClass(this, "preferences__background");
        this.layout();
    }

    private void createEditSourcesButtonComposite(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite editSourcesButtonComposite = createContainer(parent, SWT.BORDER);

        // A label serves as the edit button. It starts disabled, with the disabled icon, until a
        // table row is selected.
        editSourcesLabel = new Label(editSourcesButtonComposite, SWT.NONE);
        editSourcesLabel.setToolTipText(Messages.getMessage("SourceDropdownEditSources"));
        editSourcesLabel.setImage(UIUtils.EDIT_ICON_DISABLED);
        editSourcesLabel.setEnabled(false);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        editSourcesLabel.setLayoutData(gridData);

        editSourcesLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Passes the index within the filtered rows, not within the presenter's original
                // array. SWT returns -1 when nothing is selected.
                onEditSourceClicked.accept(sourcesTable.getSelectionIndex());
            }
        });

    }

    /**
     * Gives each section a one-column grid that fills and grabs horizontal space but does not grab
     * extra vertical space.
     */
    private org.eclipse.swt.widgets.Composite createContainer(org.eclipse.swt.widgets.Composite parent, int style) {
        org.eclipse.swt.widgets.Composite composite = new org.eclipse.swt.widgets.Composite(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gridData);

        ThemeUtils.setCssClass(composite, "preferences__background");

        return composite;
    }

    private void createNoSourcesSelectedComposite(org.eclipse.swt.widgets.Composite parent) {
        serverPagesComposite = createContainer(parent, 4);

        org.eclipse.swt.widgets.Composite serverPagesLinks = new org.eclipse.swt.widgets.Composite(serverPagesComposite,
                4);
        GridLayout gridLayout = new GridLayout(1, true);
        serverPagesLinks.setLayout(gridLayout);

        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        serverPagesLinks.setLayoutData(gridData);

        ThemeUtils.setCssClass(serverPagesLinks, "preferences__background");

        final Label headerLabel = new Label(serverPagesLinks, SWT.NONE);
        headerLabel.setText(Messages.getMessage("PreferencesSourcesNoServerConnections"));

        ThemeUtils.setCssClass(headerLabel, "preferences__background");

        // Looks up the preference page service when the link is clicked, then opens the
        // authentication page for the Polaris server type.
        Consumer<String> openPreferencePageConsumer = id -> {
            final OpenPreferencePageService openPreferencePageService = EclipseIDE.getServiceProvider()
                    .<OpenPreferencePageService> getService(OpenPreferencePageService.class);
            openPreferencePageService.openAuthenticationPreferencePage(ServerType.Polaris);
        };

        StyledText polarisAuthenitcationPageLink = new StyledText(serverPagesLinks, SWT.NONE);
        polarisAuthenitcationPageLink.setEditable(false);
        polarisAuthenitcationPageLink.setCaret(null);

        // The link text is the connect message with the Polaris server name filled into its
        // placeholder.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(MessageFormat.format(Messages.getMessage("PreferencesSourcesConnectToServer"),
                        Messages.getMessage("ServerNamePolaris")),
                        "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationParentPreferencePage",
                        openPreferencePageConsumer)
                .apply(polarisAuthenitcationPageLink);

        ThemeUtils.setCssClass(polarisAuthenitcationPageLink, "preferences__background");

    }

    private void createSourcesTableComposite(org.eclipse.swt.widgets.Composite parent) {
        sourcesTable = new org.eclipse.swt.widgets.Table(parent, 268503936);
        sourcesTable.setHeaderVisible(true);
        sourcesTable.setLinesVisible(true);

        GridData tabGridData = new GridData(GridData.FILL_BOTH);
        // Preferred size hints. doneLoadingSources later replaces this GridData, which drops both
        // hints.
        tabGridData.widthHint = 700;
        tabGridData.heightHint = 600;
        sourcesTable.setLayoutData(tabGridData);
        sourcesTableViewer = new org.eclipse.jface.viewers.TableViewer(sourcesTable);
        // Hash lookup maps row arrays to table items by their hash. String arrays use identity
        // hashing, so each row is found as the same array object.
        sourcesTableViewer.setUseHashlookup(true);
        sourcesTableViewer.setContentProvider(new org.eclipse.jface.viewers.ArrayContentProvider());

        ThemeUtils.setCssClass(sourcesTable, "preferences__background");

        sourcesTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // Splits the client width evenly with integer division: 700 pixels over 3 columns
                // gives 233 each, with 1 pixel left over. With no columns the loop body never
                // runs, so nothing is divided.
                int width = sourcesTable.getClientArea().width;

                for (final org.eclipse.swt.widgets.TableColumn column : sourcesTable.getColumns()) {
                    column.setWidth(width / sourcesTable.getColumns().length);
                }

                sourcesTable.layout();

            }
        });

        sourcesTable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Any selection enables the edit icon; updateSources turns it off again.
                editSourcesLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
                editSourcesLabel.setEnabled(true);
            }
        });

        sourcesTableViewer.setLabelProvider(new TableLabelProvider());

        sourcesTable.layout();
        sourcesTable.pack();
    }

    @Override
    public void doneLoadingSources() {
        // With no rows, the authentication panel is shown and the table stops filling vertically.
        // Otherwise the panel is hidden and the table fills both ways. Re-laying out the parent
        // applies the new layout data.
        if (sourcesTable.getItemCount() == 0) {
            serverPagesComposite.setVisible(true);
            sourcesTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            sourcesTable.getParent().layout();
        } else {
            serverPagesComposite.setVisible(false);
            sourcesTable.setLayoutData(new GridData(GridData.FILL_BOTH));
            sourcesTable.getParent().layout();
        }
    }

    @Override
    public void setModel(SourceConfigurationModel model) {
    }

    /**
     * Stores the callback the page registers to update its scroll area.
     */
    public void setOnSizeChanged(Runnable action) {
        this.onSizeChanged = action;
    }

    @Override
    public void setupDescriptionPanel(String descriptionBeforeLink, String descriptionLinkText,
            String descriptionAfterLink, Runnable openDocumentation) {
        this.onOpenDocumentationLinkClicked = openDocumentation;

        StyledText sourcesDescriptionStyledText = new StyledText(sourcesDescriptionComposite,
                1073758272);
        // A 400-pixel width hint sets the text's preferred width.
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        gridData.widthHint = 400;
        sourcesDescriptionStyledText.setLayoutData(gridData);
        sourcesDescriptionStyledText.setCaret(null);
        sourcesDescriptionStyledText.setEditable(false);

        ThemeUtils.setCssClass(sourcesDescriptionStyledText, "preferences__background");

        // Builds the text before the link, a space, the link and the text after it; clicking the
        // link runs the stored runnable. Each call adds another StyledText to the description
        // container rather than replacing the last one.
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(descriptionBeforeLink).addUnstyledText(" ")
                .addLink(descriptionLinkText, "sourcesDocumentationLink", (aVoid) -> this.onOpenDocumentationLinkClicked.run())
                .addUnstyledText(descriptionAfterLink).apply(sourcesDescriptionStyledText);
    }

    @Override
    public void setupEditAction(Consumer<Integer> editSelectedSource) {
        this.onEditSourceClicked = editSelectedSource;
    }

    @Override
    public void setupTableHeaders(String[] columnHeaders) {
        // Width is measured before the columns exist, so a 700-pixel client area with 4 headers
        // gives 175 each. The header count is the divisor, so at least one header is required.
        final int width = sourcesTable.getClientArea().width / columnHeaders.length;

        // Store the column headers for the unit tests.
        this.columnHeaders = columnHeaders;
        for (String columnHeader : columnHeaders) {
            // Each call appends columns and keeps the existing ones.
            final TableColumn column = new TableColumn(sourcesTable, SWT.LEFT);
            column.setText(columnHeader);
            column.setWidth(width);
            column.setMoveable(false);
            column.setResizable(true);
        }
    }

    @Override
    public void updateSources(String[][] tableData) {
        // Keeps a row only when its first cell contains the lower-cased text of
        // ServerType.Polaris, in any letter case. Every row needs a non-null first cell, and an
        // empty input yields an empty table.
        tableData = Arrays.stream(tableData)
                .filter(data -> data[0].toLowerCase().contains(ServerType.Polaris.toString().toLowerCase()))
                .toArray(String[][]::new);
        this.tableData = tableData;
        sourcesTableViewer.setInput(tableData);

        // New input resets the edit icon to disabled, since the earlier selection index may no
        // longer match a row.
        editSourcesLabel.setEnabled(false);

        editSourcesLabel.setImage(UIUtils.EDIT_ICON_DISABLED);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Reads live fields, so tests see values set after the accessor was created.
     */
    public class TestAccessor {
        public String[] getTableHeaders() {
            return columnHeaders;
        }

        public org.eclipse.swt.widgets.Table getSourcesTable() {
            return sourcesTable;
        }

        public Label getEditSourcesLabel() {
            return editSourcesLabel;
        }

        public org.eclipse.swt.widgets.Composite getServerPagesComposite() {
            return serverPagesComposite;
        }

        public String[][] getTableData() {
            return tableData;
        }
    }
}
