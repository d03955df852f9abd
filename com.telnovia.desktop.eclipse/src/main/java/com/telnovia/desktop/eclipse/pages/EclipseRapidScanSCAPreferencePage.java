/*
 * Builds a rapid scan SCA view and a RapidScanSCAPreferencesViewPresenter over a new
 * RapidScanSCAModel, and keeps both in package-private fields. The Default and Apply buttons are
 * hidden from the constructor on. Unlike the proxy page, this page overrides neither performOk nor
 * performApply.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.RapidScanSCAModel;
import com.telnovia.desktop.core.scan.view.RapidScanSCAPreferencesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseRapidScanSCAPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseRapidScanSCAPreferencePage";
    /**
     * Package-private fields, filled by createContents or replaced through
     * TestAccessor.setViewAndPresenter.
     */
    EclipseRapidScanSCAPreferenceView view;
    RapidScanSCAPreferencesViewPresenter presenter;

    /**
     * Calling this in the constructor means it takes effect before JFace creates any buttons, so
     * neither Default nor Apply ever appears.
     */
    public EclipseRapidScanSCAPreferencePage() {
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseRapidScanSCAPreferenceView(parent, SWT.NONE);
        
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        
        // The presenter takes the IDE's service provider, the view just built, and a new model
        // each time the contents are created.
        presenter = new RapidScanSCAPreferencesViewPresenter(provider, view, new RapidScanSCAModel());
        
        return view;
    }
    
    public class TestAccessor {
        public EclipseRapidScanSCAPreferenceView getView() {
            return view;
        }
        
        public RapidScanSCAPreferencesViewPresenter getPresenter() {
            return presenter;
        }
        
        /**
         * Replaces both fields on the enclosing page through the qualified this. It does not
         * rebuild or reparent any widgets, and the previous view stays where it is.
         */
        public void setViewAndPresenter( EclipseRapidScanSCAPreferenceView rapidScanSCAPreferenceView, RapidScanSCAPreferencesViewPresenter scaPreferencesViewPresenter ) {
        	EclipseRapidScanSCAPreferencePage.this.view = rapidScanSCAPreferenceView;
        	EclipseRapidScanSCAPreferencePage.this.presenter = scaPreferencesViewPresenter;
        }
    }
    
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
