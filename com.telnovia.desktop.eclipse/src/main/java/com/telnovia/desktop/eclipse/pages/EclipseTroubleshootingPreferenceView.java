/*
 * Lays out the troubleshooting preference content as a single-column composite holding an
 * indented, width-limited area, and the export-logs view is placed into that area on demand.
 * Construction only builds the empty area. createExportLogs then creates the EclipseExportLogsView
 * inside it, hands over the size-change callback, re-lays the composite and returns the child for
 * a presenter to drive. The TestAccessor forwards its calls to the child view's own accessor, so
 * tests can press buttons and inspect status widgets through one object.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.EclipseExportLogsView;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseTroubleshootingPreferenceView extends Composite
{

    private Composite exportLogsComposite;
    EclipseExportLogsView exportLogsEclipse;

    private static final int EXPORT_LOGS_INDENT = 12;
    private static final int EXPORT_LOGS_TEXT_LENGTH = 450;

    /**
     * Defaults to an EmptyRunnable and is only handed to the child inside createExportLogs.
     * setOnSizeChanged must therefore be called before that to reach the export-logs view.
     */
    private Runnable onSizeChanged = new EmptyRunnable();

    public EclipseTroubleshootingPreferenceView(final Composite parent, final int style)
    {
        super(parent, style);
        constructView();
    }

    private void constructView()
    {
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createExportLogsSection(this);
    }

    private void createExportLogsSection(Composite base)
    {
        exportLogsComposite = new Composite(base, SWT.NONE);
        GridLayout exportLogsLayout = new GridLayout(1, false);
        // Zero margins keep the child flush with the area, so the only offset is the 12-pixel
        // horizontal indent set below.
        exportLogsLayout.marginHeight = 0;
        exportLogsLayout.marginWidth = 0;
        exportLogsComposite.setLayout(exportLogsLayout);

        // Stretches across the width but stays centred vertically at its own height. widthHint
        // sets the preferred width to 450 pixels instead of the child's natural width.
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalIndent = EXPORT_LOGS_INDENT;
        gridData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
        exportLogsComposite.setLayoutData(gridData);
    }

    /**
     * Expected to be called once after construction. Each call adds another EclipseExportLogsView
     * to the same area and overwrites exportLogsEclipse.
     */
    public ExportLogsView createExportLogs()
    {
        exportLogsEclipse = new EclipseExportLogsView(exportLogsComposite, SWT.NONE, true, Messages.getMessage("ExportLogsButtonText"));
        exportLogsEclipse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        exportLogsEclipse.setOnSizeChanged(onSizeChanged);
        // pack resizes this composite to its new preferred size now that the child exists, and
        // layout then positions the child inside it.
        pack();
        layout();
        return exportLogsEclipse;
    }

    public void setOnSizeChanged(Runnable action)
    {
        onSizeChanged = action;
    }

    public TestAccessor getTestAccessor()
    {
        return new TestAccessor();
    }

    /**
     * getExportLogsView returns null until createExportLogs has run. Every forwarding method here
     * needs that call first, or it throws NullPointerException.
     */
    public class TestAccessor
    {
        public void invokeExportLogsButton()
        {
            getExportLogsView().getTestAccessor().invokeExportLogsButton();
        }

        public void invokeMouseEnterOpenFolderButton()
        {
            getExportLogsView().getTestAccessor().invokeMouseEnterOpenFolderButton();
        }

        public void invokeMouseExitOpenFolderButton()
        {
            getExportLogsView().getTestAccessor().invokeMouseExitOpenFolderButton();
        }

        public Label getOpenFolderButton()
        {
            return getExportLogsView().getTestAccessor().getOpenFolderButton();
        }

        public boolean isExportLogsStatusIconVisible()
        {
            return getExportLogsView().getTestAccessor().isExportLogsStatusIconVisible();
        }

        public void clickExportLogsButton(String response, CollectLogsResponse.Status status)
        {
            getExportLogsView().getTestAccessor().clickExportLogsButton(response, status);
        }

        public boolean isExportLogsStatusTextVisible()
        {
            return getExportLogsView().getTestAccessor().isExportLogsStatusTextVisible();
        }

        public boolean isExportedLogsLocationSectionVisible()
        {
            return getExportLogsView().getTestAccessor().isExportedLogsLocationSectionVisible();
        }

        public StyledText getExportedLogsLocationText()
        {
            return getExportLogsView().getTestAccessor().getExportedLogsLocationText();
        }

        public Label getExportedLogsStatusIcon()
        {
            return getExportLogsView().getTestAccessor().getExportedLogsStatusIcon();
        }

        public Label getExportedLogsStatusText()
        {
            return getExportLogsView().getTestAccessor().getExportedLogsStatusText();
        }

        public EclipseExportLogsView getExportLogsView()
        {
            return exportLogsEclipse;
        }

        public AnimatedSpinner getExportLogsSpinner()
        {
            return exportLogsEclipse.getTestAccessor().getExportLogsSpinner();
        }
    }
}
