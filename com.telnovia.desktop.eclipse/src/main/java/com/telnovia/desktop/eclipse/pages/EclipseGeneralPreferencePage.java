/*
 * Hides the Default and Apply buttons, builds the general preference view, and connects its
 * telemetry section to a TelemetryPreferencesViewPresenter. The presenter gets the IDE's service
 * provider and an empty anonymous Model. The page keeps no fields and init does nothing.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.scan.view.TelemetryPreferencesViewPresenter;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * User preferences related to Coverity general settings like telemetry
 *
 */
public class EclipseGeneralPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseGeneralPreferencePage";

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        noDefaultAndApplyButton();
        
        EclipseGeneralPreferenceView view = new EclipseGeneralPreferenceView(parent, SWT.NONE);
        
        // The presenter reference is not stored anywhere on the page. The Model is an anonymous
        // subclass that overrides nothing.
        new TelemetryPreferencesViewPresenter( EclipseIDE.getServiceProvider(), view.getTelemetrySettingsSection(), new Model() {} );

        return view;
    }
    
}
