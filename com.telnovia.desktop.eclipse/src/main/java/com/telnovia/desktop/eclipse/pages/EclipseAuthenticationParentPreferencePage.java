/*
 * Preference page that hosts per-server authentication tabs and wires a presenter to each.
 * createContents builds the view and hooks a size-change callback. It creates the flag-gated tab's
 * presenter only when an environment flag is on, then creates the two always-present presenters,
 * and selects a starting tab from the same flag. performOk applies only the flag-gated presenter,
 * and only when that presenter reports changes. The other two presenters are held in fields and
 * exposed through TestAccessor.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.telnovia.desktop.core.issues.services.ServerAuthenticationModelProvider;
import com.telnovia.desktop.core.models.exceptions.ApplyException;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.scan.view.PreferencesViewPresenter;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseAuthenticationParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationParentPreferencePage";

    private EclipseAuthenticationParentPreferenceView view;

    private PreferencesViewPresenter coverityPresenter;
    private PreferencesViewPresenter blackduckPresenter;
    /**
     * Stays null when the environment flag is off; performOk checks for that before using it.
     */
    private ServerAuthenticationPresenterImpl polarisAuthPresenterImpl;

    public EclipseAuthenticationParentPreferencePage() {
        // Only Restore Defaults is removed. Apply stays, and the JFace default performApply calls
        // performOk.
        noDefaultButton();
    }

    @Override
    public void init(IWorkbench workbench){
    }

    @Override
    protected Control createContents(Composite parent) {
        this.view = new EclipseAuthenticationParentPreferenceView(parent, SWT.NONE);
        this.view.setOnSizeChanged(() -> {
            // Walk up the hierarchy to the enclosing ScrolledComposite and update its minimum size
            // so the preferences page follows the size of its contents.
            for (Composite element = parent; element != null; ) {
                // The loop moves to the parent before testing, so parent itself is never taken as
                // the scrolled container. Reaching the top yields null, which ends the loop.
                element = element.getParent();
                if (element instanceof ScrolledComposite) {
                    ((ScrolledComposite) element).setMinSize(doComputeSize());
                    break;
                }
            }
        });

        // The flag-gated tab is created first, ahead of the two fixed tabs.
        initializePolarisPresenter();

        initializeCoverityPresenter();
        initializeBlackduckPresenter();

        // With the flag on, the flag-gated tab created above is selected; otherwise the platform
        // server tab is selected.
        if (EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled()) {
            this.view.setSelectedTab(ServerType.Polaris);
        } else {
            this.view.setSelectedTab(ServerType.SynopsysPlatform);
        }

        return view;
    }

    private void initializeCoverityPresenter() {
        coverityPresenter = new PreferencesViewPresenter(
                EclipseIDE.getServiceProvider(),
                view.createCoverityViewTab(),
                new AuthenticationModel(LicensedToolsConfig.Type.Coverity)
        );
    }

    private void initializeBlackduckPresenter() {
        blackduckPresenter = new PreferencesViewPresenter(
                EclipseIDE.getServiceProvider(),
                view.createBlackduckViewTab(),
                new AuthenticationModel(LicensedToolsConfig.Type.Blackduck)
        );
    }

    private void initializePolarisPresenter() {
        if (EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled()) {
            polarisAuthPresenterImpl = new ServerAuthenticationPresenterImpl(
                    EclipseIDE.getServiceProvider(),
                    view.createPolarisViewTab(),
                    ServerAuthenticationModelProvider.getPolarisModel()
            );
        }
    }

    @Override
    public void applyData(Object data) {
        // Lets a caller opening this page pass a ServerType to preselect that tab; any other data
        // is ignored.
        if (data instanceof ServerType) {
            view.setSelectedTab((ServerType)data);
        }
    }

    @Override
    public boolean performOk() {
        // Clear previous error message
        setErrorMessage(null);

        // Tries to apply the configuration for Polaris. If an exception
        // occurs then the error message is displayed and false is returned.
        if (polarisAuthPresenterImpl != null && polarisAuthPresenterImpl.isModified()) {
            // For example, a modified presenter whose apply throws shows the exception message and
            // returns false, which keeps the dialog open. An unmodified or absent presenter skips
            // straight to true.
            try {
                polarisAuthPresenterImpl.apply();
            } catch (ApplyException exception) {
                setErrorMessage(exception.getMessage());
                return false;
            }
        }
        return true;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * An inner class so tests can read the page's private view and presenters. Each
     * getTestAccessor call makes a new accessor over the same fields.
     */
    public class TestAccessor {
        public EclipseAuthenticationParentPreferenceView getView() {
            return view;
        }

        public PreferencesViewPresenter getCoverityPresenter() {
            return coverityPresenter;
        }

        public PreferencesViewPresenter getBlackduckPresenter() {
            return blackduckPresenter;
        }
    }
}
