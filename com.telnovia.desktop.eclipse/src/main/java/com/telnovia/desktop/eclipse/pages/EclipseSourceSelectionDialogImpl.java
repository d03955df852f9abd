/*
 * Shows a resizable dialog in which a source is picked from a Miller-column table, with the
 * current choice echoed in a label below it. A controller registers its selection and paging
 * callbacks and then calls showDialog. createDialogArea hands those callbacks to the MillerTable
 * once, so setters called after the dialog area exists do not reach the table. Column, loading,
 * data, error, clear and label updates are each queued onto the main thread through Fluent. The OK
 * button starts disabled, and getExitStatus reduces the JFace return code to OK or CANCEL.
 */
package com.telnovia.desktop.eclipse.pages;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.models.SourceSelectionDialogModel;
import com.telnovia.desktop.core.issues.views.SourceSelectionDialog;
import com.telnovia.desktop.core.models.view.DialogExitStatus;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.eclipse.ui.components.EclipseDialog;
import com.telnovia.desktop.eclipse.ui.components.MillerTable;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EclipseSourceSelectionDialogImpl extends EclipseDialog implements SourceSelectionDialog {

    private MillerTable millerTable;

    /**
     * No-op defaults, so the table always gets a callback even when the controller registers none.
     */
    private BiConsumer<Integer, Integer> onTableSelectionChanged = new EmptyBiConsumer();
    private Consumer<Integer> onNextPageNeeded = new EmptyConsumer();

    private String selectedSource;
    private Label selectedSourceLabel;
    private Composite selectedSourceComposite;

    public EclipseSourceSelectionDialogImpl(String dialogTitle) {
        super(dialogTitle);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(dialogTitle);
        // Resizing the shell makes the Miller table recompute its table sizes, then re-lays out
        // the shell so the new sizes take effect.
        newShell.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                millerTable.resizeTables();
                newShell.layout();
            }
        });
        positionRelativeToParent(newShell);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // Kept in the inherited field because updateColumns later creates the tables inside this
        // composite.
        dialogComposite = (Composite) super.createDialogArea(parent);

        dialogComposite.setLayout(new GridLayout(1, false));

        millerTable = new MillerTable(dialogComposite, 16);
        millerTable.setOnTableSelectionChanged(this.onTableSelectionChanged);
        millerTable.setOnNextPageNeeded(this.onNextPageNeeded);
        // Created on parent rather than on dialogComposite, so the selected-source row is a
        // sibling placed after the table area.
        selectedSourceComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout;

        gridLayout = new GridLayout(2, false);
        selectedSourceComposite.setLayout(gridLayout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectedSourceComposite.setLayoutData(data);

        Label selectedLabel = new Label(selectedSourceComposite, SWT.WRAP);
        selectedLabel.setText(Messages.getMessage("SourceSelectionSelectedLabel"));

        selectedSourceLabel = new Label(selectedSourceComposite, SWT.WRAP);
        // Shows a label given through setSelectedSourceLabel before this area was built.
        // isNotEmpty skips both the empty string and null, which SWT's Label.setText rejects.
        if (StringUtils.isNotEmpty(selectedSource)) {
            selectedSourceLabel.setText(selectedSource);
        }

        return dialogComposite;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // OK stays disabled until the controller enables it. The button only exists from here on,
        // since getButton finds no button before the bar is created.
        setOkayButtonEnabled(false);
        return control;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setModel(final SourceSelectionDialogModel model) {
    }

    @Override
    public void setOnTableSelectionChanged(BiConsumer<Integer, Integer> action) {
        this.onTableSelectionChanged = action;
    }

    @Override
    public void setOnNextPageNeeded(Consumer<Integer> action) {
        this.onNextPageNeeded = action;
    }

    @Override
    public void showDialog() {
        open();
    }

    @Override
    public void updateColumns(String[] columnHeaders) {
        // thenAsync runs the lambda on the main thread, and the completed null future ends that
        // step. The call returns before the table is rebuilt.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.createTable(dialogComposite, columnHeaders);
            return MoreFutures.immediateNull();
        });

    }

    @Override
    public void setLoadingColumn(int columnIndex) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.showColumnLoading(columnIndex);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void updateColumnData(final int columnIndex, final String[] row, boolean isFirstPage, boolean hasNextPage) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            this.millerTable.updateColumnData(columnIndex, row, isFirstPage, hasNextPage);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void clearRows(Integer columnIndex) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            this.millerTable.clearRows(columnIndex);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void setSelectedSourceLabel(String label) {
        // Stored first so that a later createDialogArea shows it. The queued lambda reads the
        // field when it runs, so if several calls queue up, each one writes the latest value.
        this.selectedSource = label;
        // Before the dialog area exists there is no widget, so only the field is updated.
        if (selectedSourceLabel != null) {
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                selectedSourceLabel.setText(selectedSource);
                selectedSourceComposite.layout();
                return MoreFutures.immediateNull();
            });
        }

    }

    @Override
    public void setOkayButtonEnabled(boolean enabled) {
        // Needs the button bar to exist; createButtonBar calls this itself right after building
        // it.
        getButton(IDialogConstants.OK_ID).setEnabled(enabled);
    }

    @Override
    public DialogExitStatus getExitStatus() {
        // Any code other than Window.OK, such as Cancel or closing the shell, counts as CANCEL.
        return this.getReturnCode() == Window.OK ? DialogExitStatus.OK : DialogExitStatus.CANCEL;
    }

    @Override
    public void setColumnError(int columnIndex, String errorMessage) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.showColumnError(columnIndex, errorMessage);
            return MoreFutures.immediateNull();
        });
    }

    /**
     * Each accessor is a new object, but it reads the live fields, so it sees widgets created
     * after it was obtained.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public Label getSelectedSourceValue() {
            return selectedSourceLabel;
        }

        public MillerTable getMillerTable() {
            return millerTable;
        }
    }
}
