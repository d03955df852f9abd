/*
 * Builds the troubleshooting preference page. It creates the troubleshooting view as the page
 * content and connects that view's export-logs part to an ExportLogsPresenter backed by the IDE's
 * service provider.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.scan.view.ExportLogsPresenter;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseTroubleshootingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseTroubleshootingPreferencePage";

    private EclipseTroubleshootingPreferenceView view;

    @Override
    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Hides the JFace Restore Defaults and Apply buttons for this page.
        noDefaultAndApplyButton();
        // The view must exist before the presenter is built, since createExportLogs adds its
        // widgets into the composite constructed here.
        view = new EclipseTroubleshootingPreferenceView(parent, SWT.NONE);

        // The presenter wires itself to the export logs view
        new ExportLogsPresenter(EclipseIDE.getServiceProvider(), view.createExportLogs(), null);
        return view;
    }
}
