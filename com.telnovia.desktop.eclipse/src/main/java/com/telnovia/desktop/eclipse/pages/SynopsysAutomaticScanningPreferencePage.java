/*
 * Preference page that hosts the automatic-scanning view and connects it to a
 * ScanningPreferencesViewPresenter. createContents builds the view, gets the service provider and
 * creates the presenter with the current automatic-scanning state. It also records the workspace
 * root path that every save, defaults and reset call uses. OK and Apply write changes only when
 * the presenter reports an edit, Defaults always acts, and Cancel resets only an edited state. The
 * perform methods use the presenter, which exists only after createContents has run.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.scan.view.ScanningPreferencesViewPresenter;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SynopsysAutomaticScanningPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.telnovia.desktop.eclipse.pages.SynopsysAutomaticScanningPreferences"; //$NON-NLS-1$
    private EclipseAutomaticScanningPreferenceView view;
    private ScanningPreferencesViewPresenter presenter;
    private String workspacePath;
    
    /**
     * Nothing to set up here; everything is built in createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // This is the same root location string the view computes, so the path the presenter saves
        // under matches the one the view's checkbox reports.
        workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
        view = new EclipseAutomaticScanningPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        PluginStateService pluginStateService = provider.getService(PluginStateService.class);
        presenter = new ScanningPreferencesViewPresenter(provider, view, pluginStateService.getAutomaticScanningState());
        return view;
    }

    @Override
    public boolean performOk() {
        // Always returns true, so the dialog may close whether or not anything was applied.
        if (presenter.isConfigUpdated()) {
            presenter.apply(workspacePath);
        }
        return true;
    }

    @Override
    public void performApply() {
        if (presenter.isConfigUpdated()) {
            presenter.apply(workspacePath);
        }
    }

    @Override
    public void performDefaults() {
        // Defaults are restored and saved whether or not the config was edited.
        presenter.defaults(workspacePath);
    }

    @Override
    public boolean performCancel() {
        // Returns true, so cancelling is never blocked.
        if (presenter.isConfigUpdated()) {
            presenter.reset();
        }
        return true;
    }

    public SynopsysAutomaticScanningPreferencePage.TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests reach the presenter and the view; the private constructor means instances come
     * only from getTestAccessor.
     */
    public class TestAccessor {

        private TestAccessor() {

        }

        public ScanningPreferencesViewPresenter getPreferencesViewPresenter() {
            return presenter;
        }

        public EclipseAutomaticScanningPreferenceView getView() {
            return view;
        }
    }
}
