/*
 * Builds the scan-engines preference page: createContents creates a
 * SynopsysScanEnginesPreferenceView and a ScanEnginesPreferencesViewPresenter over a new
 * ScanEnginesLocalBinaryModel. The page adds no OK or Apply handling of its own, so any saving is
 * left to the view and presenter. The constructor turns off both Apply and Restore Defaults, and
 * init turns off Restore Defaults once more. A TestAccessor can read the view and presenter or
 * swap both in.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryModel;
import com.telnovia.desktop.core.scan.view.ScanEnginesPreferencesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SynopsysScanEnginesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.telnovia.desktop.eclipse.pages.SynopsysScanEnginesPreferencePage";
    private SynopsysScanEnginesPreferenceView view;
    private ScanEnginesPreferencesViewPresenter presenter;

    @Override
    protected Control createContents( final Composite parent ) {
        this.view = new SynopsysScanEnginesPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        // The presenter is kept in a field so that the TestAccessor can hand it out.
        this.presenter = new ScanEnginesPreferencesViewPresenter(provider, view, new ScanEnginesLocalBinaryModel());
        return this.view;
    }

    public SynopsysScanEnginesPreferencePage() {
        noDefaultAndApplyButton();
    }

    @Override
    public void init( IWorkbench workbench ) {
        noDefaultButton();
    }

    // this is for test access only:
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public SynopsysScanEnginesPreferenceView getView() {
            return SynopsysScanEnginesPreferencePage.this.view;
        }

        public ScanEnginesPreferencesViewPresenter getPresenter() {
            return SynopsysScanEnginesPreferencePage.this.presenter;
        }

        /**
         * Lets tests put in their own view and presenter, for example mocks. A later
         * createContents call overwrites both with fresh instances.
         */
        public void setViewAndPresenter(SynopsysScanEnginesPreferenceView scanEnginesView, ScanEnginesPreferencesViewPresenter scanEnginesPresenter) {
            SynopsysScanEnginesPreferencePage.this.view = scanEnginesView;
            SynopsysScanEnginesPreferencePage.this.presenter = scanEnginesPresenter;
        }
    }

}
