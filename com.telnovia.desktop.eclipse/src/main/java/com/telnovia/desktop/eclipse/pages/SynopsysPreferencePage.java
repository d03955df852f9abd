/*
 * Builds the main preference page, on which the Apply and Restore Defaults buttons are turned off.
 * createContents makes an EclipsePreferenceView and wires it to a PreferencesViewPresenter and an
 * ExportLogsPresenter, both fed by the IDE's service provider. It also keeps the nearest enclosing
 * ScrolledComposite sized to the view. The view is refreshed whenever the page becomes visible.
 * applyData lets a caller pick a tab by passing a ServerType.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.scan.view.ExportLogsPresenter;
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

public class SynopsysPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.SynopsysPreferences";
    private EclipsePreferenceView view;

    public SynopsysPreferencePage() {
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {}

    @Override
	protected Control createContents(Composite parent) {
		// getContainer is cast to the workbench container type, so hosting this page in any other
		// kind of preference container fails here with a ClassCastException.
		IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) this.getContainer();
		this.view = new EclipsePreferenceView(parent, SWT.NONE, container);
		// When the view's size changes, this walks up from parent to the first ScrolledComposite
		// ancestor and resets its minimum size to doComputeSize so the new content can be scrolled
		// to. If no such ancestor exists, the loop ends once getParent returns null.
		this.view.setOnSizeChanged(() -> {
		    Control control = parent;
	        while (control != null) {
	            control = control.getParent();
	            if (control instanceof ScrolledComposite) {
	                ScrolledComposite scrolledComposite = (ScrolledComposite)control;
	                scrolledComposite.setMinSize(doComputeSize());
	                break;
	            }
	        }
		});
		// Neither presenter is stored; the page keeps no reference to them after construction.
		new PreferencesViewPresenter(EclipseIDE.getServiceProvider(), this.view, new AuthenticationModel());
		new ExportLogsPresenter(EclipseIDE.getServiceProvider(), this.view.createExportLogs(), null);
		
        return this.view;
    }

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The null check covers setVisible arriving before createContents has built the view.
		if (visible && this.view != null) {
			view.refreshView();
		}
	}

    @Override
    public void applyData(Object data) {
        // Any other data, including null, is ignored.
        if (data instanceof ServerType) {
            view.setSelectedTab((ServerType) data);
        }
    }
}
