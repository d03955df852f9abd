package com.telnovia.desktop.eclipse;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for accessing the Eclipse workbench.
 */
public enum EclipseIDE {
    /**
     * An enum with no constants serves as a non-instantiable holder for static helpers.
     */
    ;

    public static final String BUNDLE_SYMBOLIC_NAME = "com.telnovia.desktop.eclipse";
    private static final CSLogger logger = Logger.getLogger(EclipseIDE.class.getName());

    /**
     * @return The {@link ServiceProvider} registered with the Eclipse workbench
     */
    @NotNull
    public static ServiceProvider getServiceProvider() {
        // This depends on the workbench already running; PlatformUI.getWorkbench throws if it has
        // not been created.
        return PlatformUI.getWorkbench().getService(ServiceProvider.class);
    }

    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // There is no active window when this runs off the UI thread or before a window opens, so
        // callers must handle null.
        return window != null ? window.getActivePage() : null;
    }

    /**
     * Shows and activates the view with the given ID.
     *
     * @param id The view ID
     * @return the {@link IViewPart}
     */
    @Nullable
    public static IViewPart showView(String id) {
        return createView(id, IWorkbenchPage.VIEW_ACTIVATE);
    }

    /**
     * Creates the view iff it wasn't already created
     *
     * @param id The view ID
     * @return The {@link IViewPart}
     */
    @Nullable
    public static IViewPart createView(String id) {
        return createView(id, IWorkbenchPage.VIEW_CREATE);
    }

    private static IViewPart createView(String id, int mode) {
        try {
            IWorkbenchPage page = getActivePage();
            if (page == null) return null;

            // A null secondary ID targets the primary instance of the view. The mode decides
            // whether the view is activated or only created.
            return page.showView(id, null, mode);
        } catch (PartInitException e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Gets the Eclipse's IFile object for the provided file.
     *
     * @param file The file to get the Eclipse IFile instance(s) for
     * @return The IFile objects
     */
    public static IFile[] getMatchingIFilesForFile(File file) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // One location can map to several IFiles when projects overlap or are linked. The array is
        // empty when no workspace resource covers the file.
        return root.findFilesForLocationURI(file.toURI());
    }

    /**
     * Determines whether files are open or not.
     *
     * @return true iff there are no open files
     */
    public static boolean noFilesOpen(){
        // Unlike getActivePage(), this has no null checks, so it throws when there is no active
        // window or page.
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences().length == 0) return true;
        return false;
    }

    /**
     * Retrieves the path of the current workspace
     * 
     * @return Absolute path to the current workspace
     */
    public static String getWorkspacePath(){
    	String workspacePath = null;
    	try {
    		// Any failure, including a null root location, is logged and yields a null return
    		// value.
    		workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
    	} catch (Exception e) {
    		logger.error("Could not get workspace path.", e);
    	}
    	return workspacePath;
    }
    
    /**
     * Gets the shell for the current workbench
     * 
     * @return OS specific window shell, null if not found
     */
    @Nullable
    public static Shell getShell() {
    	// The shell comes from the workbench's modal dialog provider.
    	return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
    }
}
