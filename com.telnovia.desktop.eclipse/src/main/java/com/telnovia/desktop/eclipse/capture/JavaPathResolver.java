package com.telnovia.desktop.eclipse.capture;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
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

/**
 * Turns a project's classpath-like paths into one string. Subclasses choose which paths are
 * collected.
 */
public abstract class JavaPathResolver {
	/**
	 * Picked once, from the OS the class loads on.
	 */
	public static final String CP_SEPARATOR = ArchUtils.isWindows() ? ";" : ":"; //$NON-NLS-1$ //$NON-NLS-2$

	public String resolveValue(IProject project) throws CoreException {
		Collection<String> paths = collectPaths(ResourcesPlugin.getWorkspace().getRoot(), project);
		StringBuilder builder = new StringBuilder();

		// The separator goes only between entries, so an empty collection gives "".
		for (String path : paths) {
			if (builder.length() > 0)
				builder.append(CP_SEPARATOR);

			builder.append(path);
		}

		return builder.toString();
	}

	protected IClassPathVisitor getClassPathVisitor(final IProject project, final Collection<String> paths) {
		IClassPathVisitor visitor = new IClassPathVisitor() {
			@Override
			@CovIgnoreTa(author = "devuser", cimpop = 357615, reason = "Will be resolved in UD-1947")
			public void visitLibrary(IJavaProject aJavaProject, IClasspathEntry aCpEntry) {
				// Try to determine if we're dealing with an workspace
				// (project) file or not.
				IWorkspaceRoot workspaceRoot = aJavaProject.getProject().getWorkspace().getRoot();
				IPath path = aCpEntry.getPath();
				// findMember finds the entry only if it is inside the workspace. External library
				// paths get null and are used as they are.
				IResource libraryResource = workspaceRoot.findMember(path);

				if (libraryResource != null) {
					// Skip if not exist
					if (!libraryResource.exists()) {
						return;
					}

					// Swaps the workspace path for a path on the file system.
					path = libraryResource.getLocation();
				}

				File file = new File(path.toOSString());

				// Last sanity check in case we're mistaken
				if (file.exists()) {
					// Only folders and .zip or .jar archives are added. Other files, and paths
					// that do not exist, are dropped without a message.
					if (file.isDirectory() || file.getPath().endsWith(".zip") || file.getPath().endsWith(".jar")) //$NON-NLS-1$ //$NON-NLS-2$
						paths.add(path.toOSString());
				}
			}

			@Override
			@CovIgnoreTa(author = "devuser", cimpop = 357608, reason = "Will be resolved in UD-1947")
			public void visitSource(IJavaProject aJavaProject, IClasspathEntry aCpEntry) throws CoreException {
				// Skip the current project
				if (project.equals(aJavaProject.getProject())) {
					return;
				}

				IPath outputLocation = aCpEntry.getOutputLocation();
				// If output location for entry is null, that means the java
				// build path for the source entry is the default. In this
				// case we must get default output path for the java project.
				if (outputLocation == null) {
					outputLocation = aJavaProject.getOutputLocation();
				}
				paths.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(outputLocation));
			}
		};

		return visitor;
	}

	protected abstract Collection<String> collectPaths(IWorkspaceRoot aRoot, IProject aProject) throws CoreException;
}
