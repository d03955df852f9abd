package com.telnovia.desktop.eclipse;

import com.google.common.base.Function;
import com.telnovia.desktop.core.services.PluginInitializationService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.handlers.FileEditorOpenListener;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * Contains actions that plugin needs to run at startup, if any.
 */
public class StartupActions implements IStartup {

    private static final CSLogger logger = Logger.getLogger(StartupActions.class.getName());

    /**
     * Executes startup actions
     * <p>
     * Current actions include:
     * - Adding a file open listener
     * - Showing/hiding Synopsys tabs if eclipseTeamViewPolaris feature flag is enabled/disabled
     * - Creating the Synopsys views on a new plugin install
     * - Initializing the plugin
     */
    @Override
    public void earlyStartup() {
        // This is called on a background thread. UI work is handed to the main thread, and
        // initialize() below runs without waiting for that work.
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        Threading.runOnMainThreadAsync((Function<Void, Void>) input -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) {
                for (IWorkbenchPage page : window.getPages()) {
                    // A listener is added to every page of the active window at startup. Pages
                    // opened later do not get one.
                    page.addPartListener(new FileEditorOpenListener(serviceProvider));
                }
            }

            // The same flag controls both activities and the view tab, so the menu entries and the
            // view appear or disappear together.
            toggleViewMenuVisibility(
                    EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled(),
                    "com.telnovia.desktop.eclipse.ui.activity.eclipseTeamViewActivityId"
            );
            // The view tab can only be toggled when an active window exists.
            if (window != null) {
                toggleViewsTabVisibility(
                        EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled(),
                        "com.telnovia.desktop.eclipse.ui.views.EclipseTeamViewFactory",
                        window.getActivePage()
                );
            }
            toggleViewMenuVisibility(
                    EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled(),
                    "com.telnovia.desktop.eclipse.ui.activity.EclipseTeamViewSources"
            );
            // The files-closed state is reported at startup when no editor is open, because no
            // editor-close event would otherwise report it.
            if (EclipseIDE.noFilesOpen()) {
                EclipseIDE.getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED);
            }

            // handle the situation when the plugin is downloaded and installed for the 1st time
            PluginStateService pluginStateService = serviceProvider.getService(PluginStateService.class);
            // The views are created only on the first run. The flag is cleared afterwards, so
            // later startups do not recreate views the user closed.
            if (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_LOAD_ON_STARTUP.isEnabled() && pluginStateService.isNewPluginInstall()) {
                ViewService viewService = serviceProvider.getService(ViewService.class);
                viewService.createSASTIssuesView();
                viewService.createSCAIssuesView();
                viewService.createStatusView();
                pluginStateService.setIsNewPluginInstall(false);
            }

            return null;
        });

        // This runs on the calling thread, possibly before the UI task above has finished.
        EclipseIDE.getServiceProvider().getService(PluginInitializationService.class).initialize();
    }

    /**
     * Helper method for toggling menu visibility depending on the state of featureEnabled
     *
     * @param featureEnabled true if feature display should be enabled, false otherwise
     * @param activityId     the ID of the activity to be toggled for visibility
     */
    private void toggleViewMenuVisibility(boolean featureEnabled, String activityId) {
        IWorkbenchActivitySupport activitySupport =
                PlatformUI.getWorkbench().getActivitySupport();
        IActivityManager activityManager = activitySupport.getActivityManager();
        // The manager's set is copied into a modifiable set; changes take effect only through
        // setEnabledActivityIds.
        Set<String> enabledActivityIds = new HashSet<>(activityManager.getEnabledActivityIds());
        if (featureEnabled) {
            enabledActivityIds.add(activityId);
        } else {
            enabledActivityIds.remove(activityId);
        }
        activitySupport.setEnabledActivityIds(enabledActivityIds);
    }

    /**
     * Helper method for toggling view bar tab visibility
     *
     * @param featureEnabled whether the feature is enabled
     * @param pageId         the ID of the tab to be toggled for visibility
     * @param page           the {@link IWorkbenchPage} in which the view is shown or hidden
     */
    private void toggleViewsTabVisibility(boolean featureEnabled, String pageId, IWorkbenchPage page) {
        if (featureEnabled) {
            try {
                // showView also activates the view.
                page.showView(pageId);
            } catch (PartInitException e) {
                logger.error(MessageFormat.format("Unabele to show view for pageId {0} with error: {1}", pageId, e.getMessage()));
            }
        } else {
            // When the feature is off and the view was never opened, nothing needs hiding.
            IViewPart view = page.findView(pageId);
            if (view != null) {
                page.hideView(view);
            }
        }
    }
}
