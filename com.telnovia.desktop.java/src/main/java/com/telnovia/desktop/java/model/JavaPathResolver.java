/*
 * Base for turning a project's class path into one separator-joined string. Subclasses gather
 * paths in collectPaths, and resolveValue joins them in iteration order, starting from the
 * workspace root. getClassPathVisitor supplies the shared visitor that adds library locations and
 * the output folders of other projects' source entries.
 */
package com.telnovia.desktop.java.model;

import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

public abstract class JavaPathResolver {

    /**
     * Semicolon on Windows and colon elsewhere, the platform's path-list separator.
     */
    public static final String CP_SEPARATOR = ArchUtils.isWindows() ? ";" : ":";

    public String resolveValue(final IProject project) throws CoreException {
        final Collection<String> paths = collectPaths(ResourcesPlugin.getWorkspace().getRoot(), project);
        final StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            // The separator goes only between items: ["a.jar", "bin"] gives "a.jar:bin" off
            // Windows, and an empty collection gives an empty string.
            if (builder.length() > 0) {
                builder.append(CP_SEPARATOR);
            }
            builder.append(path);
        }

        return builder.toString();
    }

    protected abstract Collection<String> collectPaths(final IWorkspaceRoot workspaceRoot, final IProject project) throws CoreException;

    protected IClassPathVisitor getClassPathVisitor(final IProject project, final Collection<String> paths) {
        return new IClassPathVisitor() {
            @Override
            public void visitLibrary(final IJavaProject javaProject, final IClasspathEntry cpEntry) {
                IWorkspaceRoot workspaceRoot = javaProject.getProject().getWorkspace().getRoot();

                IPath path = cpEntry.getPath();
                // A workspace member's path becomes its file-system location, a member that no
                // longer exists is dropped, and a path outside the workspace is used as given.
                IResource libraryResource = workspaceRoot.findMember(path);
                if (libraryResource != null) {
                    if (!libraryResource.exists()) {
                        return;
                    }
                    path = libraryResource.getLocation();
                }

                File file = new File(path.toOSString());
                // Only existing folders and .zip or .jar files are kept.
                if (file.exists()
                        && (file.isDirectory() || file.getPath().endsWith(".zip") || file.getPath().endsWith(".jar"))) {
                    paths.add(path.toOSString());
                }
            }

            @Override
            public void visitSource(final IJavaProject javaProject, final IClasspathEntry cpEntry) throws CoreException {
                // Source entries of the project passed to getClassPathVisitor are skipped. For
                // other projects, the entry's output folder, or the project default when it is
                // unset, is added as an absolute path.
                if (project.equals(javaProject.getProject())) {
                    return;
                }
                IPath outputLocation = cpEntry.getOutputLocation();
                if (outputLocation == null) {
                    outputLocation = javaProject.getOutputLocation();
                }
                paths.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(outputLocation));
            }

        };
    }

}
