/*
 * Builds a project's non-system class path in two passes over one ordered set. The shared visitor
 * adds existing library jars, zips and folders. A second visitor then adds the output folders of
 * the project's own source entries.
 */
package com.telnovia.desktop.java.model;

import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

public class ClassPathResolver extends JavaPathResolver {

    @Override
    protected Collection<String> collectPaths(IWorkspaceRoot workspaceRoot, IProject project) throws CoreException {
        Collection<String> paths = new LinkedHashSet<>();
        IClassPathVisitor classPathVisitor = getClassPathVisitor(project, paths);
        ClassPathScanner.createNonSystemScanner(workspaceRoot, classPathVisitor).scanModel(project);
        IClassPathVisitor classFileVisitor = new IClassPathVisitor() {

            @Override
            public void visitSource(final IJavaProject javaProject, final IClasspathEntry cpEntry) throws CoreException {
                // Only source entries of the requested project count here, which is the opposite
                // of the shared visitor's check, so each source entry is handled by just one of
                // the two passes.
                if (!project.equals(javaProject.getProject())) {
                    return;
                }
                // A source entry with no output location of its own uses the project's default
                // output folder.
                IPath outputLocation = cpEntry.getOutputLocation();
                if (outputLocation == null) {
                    outputLocation = javaProject.getOutputLocation();
                }
                paths.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(outputLocation));
            }
            
            @Override
            public void visitLibrary(final IJavaProject javaProject, final IClasspathEntry cpEntry) {
            }
        };
        ClassPathScanner.createNonSystemScanner(workspaceRoot, classFileVisitor).scanModel(project);
        return paths;
    }

}
