/*
 * Eclipse preference page that hosts the authentication view and wires it to a presenter.
 * createContents builds the view, hooks its size changes to the enclosing scroller, then creates
 * the presenter over it. Showing the page refreshes the view, and applyData can preselect a
 * server-type tab.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.scan.view.PreferencesViewPresenter;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.sig.desktop.controller.ServerType;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class EclipseAuthenticationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationPreferencePage";

    private EclipseAuthenticationPreferenceView view;

    private PreferencesViewPresenter presenter;

    /**
     * Creates a new preference page.
     */
    public EclipseAuthenticationPreferencePage() {
        // Hides the Restore Defaults and Apply buttons, so this page shows neither.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        // Assumes the hosting container is a workbench preference container; the view receives it.
        IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
        this.view = new EclipseAuthenticationPreferenceView(parent, SWT.NONE, container);
        // When the view resizes, search upward starting above parent (parent itself is skipped).
        // Reset the nearest ScrolledComposite's minimum size to the page's new computed size so
        // its scrollbars fit. If there is no such ancestor, nothing changes.
        this.view.setOnSizeChanged(() -> {
            Control control = parent;
            while (control != null) {
                control = control.getParent();
                if (control instanceof ScrolledComposite) {
                    ((ScrolledComposite) control).setMinSize(doComputeSize());
                    break;
                }
            }
        });

        presenter = new PreferencesViewPresenter(EclipseIDE.getServiceProvider(), view);
        return view;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // view stays null until createContents runs, so a page shown earlier skips the refresh.
        if (visible && view != null) {
            view.refreshView();
        }
    }

    /**
     * Any data other than a ServerType is ignored; a ServerType needs the view already built.
     */
    public void applyData(Object data) {
        if (data instanceof ServerType) {
            view.setSelectedTab((ServerType) data);
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Reads the live fields, so both getters return null before createContents.
     */
    public class TestAccessor {
        public EclipseAuthenticationPreferenceView getView() {
            return EclipseAuthenticationPreferencePage.this.view;
        }

        public PreferencesViewPresenter getPresenter() {
            return EclipseAuthenticationPreferencePage.this.presenter;
        }
    }
}
