/*
 * Contributes a workbench preference page for the rapid static engine that hides the Restore
 * Defaults and Apply buttons. createContents builds the view first and then a presenter that gets
 * the service provider, that view and a new model. OK and Cancel act through the presenter only
 * when it reports modifications, and both always let the dialog close. The null checks cover a
 * page whose contents were never created. TestAccessor lets tests read or swap the view and
 * presenter.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryModel;
import com.telnovia.desktop.core.scan.view.RapidScanStaticPreferencesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseRapidScanStaticPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseRapidScanStaticPreferencePage";

    EclipseRapidScanStaticPreferenceView view;
    RapidScanStaticPreferencesViewPresenter presenter;

    public EclipseRapidScanStaticPreferencePage() {
        // Called in the constructor because the button setting must be in place before the page's
        // controls are created.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseRapidScanStaticPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        // Each call to createContents pairs the new view with a fresh model, and the view must
        // exist first because the presenter takes it.
        presenter = new RapidScanStaticPreferencesViewPresenter(provider, view, new RapidScanStaticLocalBinaryModel());
        return view;
    }

    @Override
    public boolean performOk() {
        // The chosen file is registered at once; OK writes it into the configuration.
        if (presenter != null && presenter.isModified()) {
            presenter.apply();
        }
        // Returning true closes the preference dialog whether or not anything was applied.
        return true;
    }

    @Override
    public boolean performCancel() {
        // Cancel restores the path known before the edits.
        if (presenter != null && presenter.isModified()) {
            presenter.reset();
        }
        return true;
    }

    public EclipseRapidScanStaticPreferencePage.TestAccessor getTestAccessor() {
        return new EclipseRapidScanStaticPreferencePage.TestAccessor();
    }
    public class TestAccessor {
        /**
         * Getter for the view.
         * @return view
         */
        public EclipseRapidScanStaticPreferenceView getView() {
            return EclipseRapidScanStaticPreferencePage.this.view;
        }

        public RapidScanStaticPreferencesViewPresenter getPresenter() {
            return EclipseRapidScanStaticPreferencePage.this.presenter;
        }

        /**
         * Setter for the view and presenter.
         * @param scanEnginesView the scan engines view
         * @param scanEnginesPresenter the scan engines presenter
         */
        public void setViewAndPresenter(EclipseRapidScanStaticPreferenceView scanEnginesView, RapidScanStaticPreferencesViewPresenter scanEnginesPresenter) {
            EclipseRapidScanStaticPreferencePage.this.view = scanEnginesView;
            EclipseRapidScanStaticPreferencePage.this.presenter = scanEnginesPresenter;
        }
    }
}
