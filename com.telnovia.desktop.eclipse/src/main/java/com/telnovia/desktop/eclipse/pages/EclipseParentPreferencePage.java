/*
 * Hides the Default and Apply buttons and shows only an EclipseParentPreferenceView of links to
 * sub-pages. The page keeps no state and init does nothing.
 */
package com.telnovia.desktop.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Users preferences related to Synopsys tools, user can disable/enable/configure product specific settings 
 */
public class EclipseParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseParentPreference";

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        // This runs inside createContents, which JFace calls before it creates the page's buttons,
        // so the call takes effect.
        noDefaultAndApplyButton();
        return new EclipseParentPreferenceView(parent, SWT.NONE);
    }
    
}
