/*
 * Workbench preference page that hosts the sources view and hands it to a
 * SourcePreferencesPresenter built with the IDE service provider, a fresh model and a loader.
 * createContents builds both and links the view's size changes to the enclosing scroll area.
 * performOk asks the presenter to apply, and keeps the page open when that fails.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.issues.models.SourceConfigurationModel;
import com.telnovia.desktop.core.issues.presenters.SourcePreferencesPresenter;
import com.telnovia.desktop.core.issues.services.SourceConfigurationLoader;
import com.telnovia.desktop.core.models.exceptions.ApplyException;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseSourcesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseSourcesPreferencePage";

    public static final String SOURCES_PAGE_ACTIVITY_ID = "com.telnovia.desktop.eclipse.ui.activity.EclipseTeamViewSources";

    private EclipseSourcesPreferenceView view;
    private SourcePreferencesPresenter presenter;

    public EclipseSourcesPreferencePage() {
        // Removes the Restore Defaults and Apply buttons, so the page's changes are applied only
        // through performOk.
        this.noDefaultAndApplyButton();
    }

    @Override
    public void init(final IWorkbench workbench) {
    }

    @Override
    protected Control createContents(final Composite parent) {
        view = new EclipseSourcesPreferenceView(parent, SWT.NONE);
        view.setOnSizeChanged(() -> {

            // Walks upward starting from parent's own parent and stops at the first
            // ScrolledComposite. It sets that composite's minimum size to the page's computed size
            // so scrollbars can appear; if none is found, nothing happens.
            Control control = parent;
            while (control != null) {
                control = control.getParent();
                if (control instanceof ScrolledComposite) {
                    ScrolledComposite scrolledComposite = (ScrolledComposite) control;
                    scrolledComposite.setMinSize(doComputeSize());
                    break;
                }
            }
        });
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        presenter = new SourcePreferencesPresenter(provider, view, new SourceConfigurationModel(),
                new SourceConfigurationLoader(provider));

        return view;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public EclipseSourcesPreferenceView getView() {
            return view;
        }

        public SourcePreferencesPresenter getPresenter() {
            return presenter;
        }

    }

    @Override
    public boolean performOk() {
        try {
            presenter.apply();
        } catch (ApplyException e) {
            // Returning false keeps the preference dialog open, with the exception message shown
            // as the page error.
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

}
