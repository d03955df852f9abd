/*
 * Preference page whose only content is the analysis settings view of links to the two scan
 * preference pages. init does nothing. The Restore Defaults and Apply buttons are removed because
 * the page holds no values of its own.
 */
package com.telnovia.desktop.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseAnalysisSettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseAnalysisSettingsPreferencePage";

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        noDefaultAndApplyButton();
        return new EclipseAnalysisSettingsPreferenceView(parent, SWT.NONE);
    }
}
