/*
 * Builds a project's boot class path: a system-only scan feeds its JRE library entries through the
 * shared visitor into an ordered set.
 */
package com.telnovia.desktop.java.model;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;

public class BootClassPathResolver extends JavaPathResolver {

    @Override
    protected Collection<String> collectPaths(IWorkspaceRoot workspaceRoot, IProject project) throws CoreException {
        // The linked set drops repeated paths and keeps first-seen order.
        Collection<String> paths = new LinkedHashSet<>();
        IClassPathVisitor visitor = getClassPathVisitor(project, paths);
        ClassPathScanner scanner = ClassPathScanner.createSystemOnlyScanner(workspaceRoot, visitor);
        scanner.scanModel(project);
        return paths;
    }

}
