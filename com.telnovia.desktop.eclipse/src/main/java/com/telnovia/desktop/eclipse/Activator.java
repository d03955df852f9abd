package com.telnovia.desktop.eclipse;

import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ThreadingService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.IdeInfo;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.handlers.ResourceChangeHandler;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public class Activator extends AbstractUIPlugin {
    // The plugin ID
    public static final String ID = "com.telnovia.desktop.eclipse";

    // The shared instance
    private static Activator plugin;

    /**
     * Holds a reference to the activator plugin's {@link BundleContext}.
     */
    private BundleContext bundleContext;


    /**
     * Default constructor.
     */
    public Activator() {
        // The static instance is assigned in the constructor, so getDefault() returns null until
        // the framework has constructed this class.
        plugin = this;

        // Disable the usage of the Coverity Team View
        System.setProperty(EnvironmentUtils.SYNOPSYS_DESKTOP_COVERITY_TEAM_VIEW.getId(), "false");

        // Make sure we set up the Threading Service during the plugin constructor
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        // The supplier resolves ThreadingService lazily on each call, so the service is not looked
        // up while the plugin is still being constructed; the ServiceProvider itself is fetched
        // now.
        Threading.setThreadingServiceSupplier(() -> serviceProvider.getService(ThreadingService.class));
    }

    /**
     * Gets the singleton instance of the plugin.
     *
     * @return The instance of the plugin.
     */
    public static Activator getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        // IDE info is filled in and logged before super.start, so the banner is written before any
        // other startup work.
        populateIDEInfo();

        bundleContext = context;
        super.start(context);
        // This runs after super.start, so a test helper can rely on the bundle being started.
        invokeTestActivator();

        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Listen for resource changes in the workspace
        workspace.addResourceChangeListener(new ResourceChangeHandler(serviceProvider), IResourceChangeEvent.POST_CHANGE);

        // Initialize Entitlements.
        serviceProvider.getService(EntitlementService.class);

    }

    /**
     * Runs the Test Activator class, provided it is available on the classpath.
     */
    private void invokeTestActivator() {
        Class<? extends Runnable> testActivatorClass;
        Runnable testActivator;
        try {
            // The helper is loaded by name so the plugin has no compile-time dependency on test
            // code; when the class is absent, nothing happens.
            testActivatorClass = (Class<? extends Runnable>) Class.forName("com.telnovia.desktop.eclipse.test.helper.test.TestActivator");
            // Class.newInstance requires a public no-argument constructor. Any exception thrown by
            // run() is not caught here and propagates out of start().
            testActivator = testActivatorClass.newInstance();
            testActivator.run();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Do nothing.
        }
    }

    public BundleContext getBundleContext() {
        return this.bundleContext;
    }

    /**
     * Set the IDE name and version to {@link IdeInfo}
     */
    private void populateIDEInfo() {
        try {
        	// If the product or the platform bundle is missing, a NullPointerException falls into
        	// the catch below. The name may already be set by then, while the version stays unset.
        	IdeInfo.name = Platform.getProduct().getName();
            IdeInfo.version = Platform.getBundle("org.eclipse.platform").getVersion().toString();
        } catch (Exception e) {
        	// Only the name gets a fallback. The version keeps any earlier value or stays null,
        	// which the banner prints as "unknown".
        	IdeInfo.name = "Eclipse";
        }
        
        Logger.getLogger(Activator.class.getName()).info(
        		"\n############################################################\n"
        		+ "# Synopsys Code Sight Log\n"
        		+ "# IDE: " + IdeInfo.name + "\n"
        		+ "# Version: " + (IdeInfo.version == null ? "unknown" : IdeInfo.version) + "\n"
        		+ "############################################################");
    }


}
