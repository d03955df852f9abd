/*
 * Builds a proxy settings view and pairs it with a ProxyPreferencesViewPresenter over a new
 * ProxyModel. On OK or Apply, it asks the presenter to apply changes only when the presenter
 * reports the configuration as updated. Both fields are set in createContents, so performOk and
 * performApply expect the contents to exist already.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.ProxyModel;
import com.telnovia.desktop.core.scan.view.ProxyPreferencesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * User preferences related to proxy settings
 */
public class EclipseProxySettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseProxySettingsPreferencePage";
    private EclipseProxySettingsPreferenceView view;
    private ProxyPreferencesViewPresenter proxyPresenter;

    @Override
    protected Control createContents(Composite parent) {
        this.view = new EclipseProxySettingsPreferenceView(parent, SWT.NONE);
                
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        
        proxyPresenter = new ProxyPreferencesViewPresenter(provider, view, new ProxyModel());

        return view;
    }

    @Override
    public void init(IWorkbench workbench) {
        // Only the Default button is hidden, so Apply stays available and is handled by
        // performApply.
        noDefaultButton();
    }
    
    @Override
    public boolean performOk() {
        // When something changed, apply's result becomes OK's result, and JFace keeps the dialog
        // open when performOk returns false. With no changes, it returns true without calling
        // apply.
        if ( proxyPresenter.isConfigUpdated() ) {
            // Update the proxy settings if there were any changes
            return proxyPresenter.apply();
        }
        
        return true;
    }
    
    @Override
    public void performApply() {
        if ( proxyPresenter.isConfigUpdated() ) {
            // apply's result is discarded here because performApply returns nothing.
            proxyPresenter.apply();
        }
    }

    public class TestAccessor {
        public EclipseProxySettingsPreferenceView getView() {
            return view;
        }
        
        public ProxyPreferencesViewPresenter getPresenter() {
            return proxyPresenter;
        }
        
    }
    
    /**
     * Each call returns a new accessor that reads this page's current fields.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
