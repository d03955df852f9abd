/*
 * Builds the proxy settings page, which shows Apply but not Restore Defaults. createContents pairs
 * a SynopsysProxySettingsPreferenceView with a ProxyPreferencesViewPresenter over a fresh
 * ProxyModel. OK and Apply are both forwarded to the presenter, but only when it reports that the
 * configuration changed. A TestAccessor exposes the live view and presenter.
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

public class SynopsysProxySettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.telnovia.desktop.eclipse.pages.SynopsysProxySettingsPreferencePage";
    private SynopsysProxySettingsPreferenceView view;
    private ProxyPreferencesViewPresenter proxyPresenter;

    @Override
    protected Control createContents( final Composite parent ) {
        this.view = new SynopsysProxySettingsPreferenceView(parent, SWT.NONE);

        ServiceProvider provider = EclipseIDE.getServiceProvider();
        this.proxyPresenter = new ProxyPreferencesViewPresenter(provider, view, new ProxyModel());
        return this.view;
    }

    public SynopsysProxySettingsPreferencePage() {
    }

    @Override
    public void init( IWorkbench workbench ) {
        // Only the Restore Defaults button is removed, so Apply stays and reaches performApply.
        noDefaultButton();
    }

    @Override
    public boolean performOk() {
        // In JFace, returning false from performOk keeps the dialog open, so a failed apply blocks
        // closing. When nothing changed, it returns true without calling apply.
        if (this.proxyPresenter.isConfigUpdated()) {
            return this.proxyPresenter.apply();
        }
        else {
            return true;
        }
    }

    @Override
    public void performApply() {
        // Apply's outcome is discarded, so the page stays as it is whether or not applying
        // succeeded.
        if (this.proxyPresenter.isConfigUpdated()) {
            this.proxyPresenter.apply();
        }
    }

    // this is for test access only:

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner class that reads the page's fields at call time, so both getters return null until
     * createContents has run.
     */
    public class TestAccessor {
        public SynopsysProxySettingsPreferenceView getView() {
            return SynopsysProxySettingsPreferencePage.this.view;
        }

        public ProxyPreferencesViewPresenter getPresenter() {
            return SynopsysProxySettingsPreferencePage.this.proxyPresenter;
        }
    }

}
