/*
 * Registers an Eclipse workbench preference page whose whole content is the server settings view
 * of links to other preference pages. init does nothing, and createContents builds the view.
 */
package com.telnovia.desktop.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseServerSettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseServerSettingsPreferencePage";

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        // Removes the Restore Defaults and Apply buttons, because the page holds only links and no
        // values to store.
        noDefaultAndApplyButton();

        return new EclipseServerSettingsPreferenceView(parent, SWT.NONE);
    }
}
