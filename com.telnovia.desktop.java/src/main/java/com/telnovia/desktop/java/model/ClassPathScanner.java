/*
 * Walks the resolved class path of one Java project and passes its library and source entries to a
 * visitor, filtered against a set of JRE entries. Each scan first builds that set from the
 * project's system classpath containers, or else from the default installed VM. It then visits
 * either only those entries (system-only mode) or only the others. The set lives in a field that
 * scanModel rebuilds and shouldVisit reads, so filtering is valid only inside scanModel.
 */
package com.telnovia.desktop.java.model;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

public class ClassPathScanner {
    private final IWorkspaceRoot root;
    private static final CSLogger logger = Logger.getLogger(ClassPathScanner.class.getName());
    private final boolean visitSystemLibsOnly;
    private final IClassPathVisitor visitor;
    /**
     * JRE entries for the current scan; null until scanModel first assigns it.
     */
    private Set<IClasspathEntry> allSystemClassPath;

    public static ClassPathScanner createSystemOnlyScanner(final IWorkspaceRoot _workspaceRoot, final IClassPathVisitor _visitor) {
        return new ClassPathScanner(true, _workspaceRoot, _visitor);
    }

    public static ClassPathScanner createNonSystemScanner(final IWorkspaceRoot _workspaceRoot, final IClassPathVisitor _visitor) {
        return new ClassPathScanner(false, _workspaceRoot, _visitor);
    }

    private ClassPathScanner(final boolean _visitSystemLibsOnly, final IWorkspaceRoot _workspaceRoot, final IClassPathVisitor _visitor) {
        this.visitSystemLibsOnly = _visitSystemLibsOnly;
        this.root = _workspaceRoot;
        this.visitor = _visitor;
    }

    public void scanModel(IProject project) throws CoreException {

        if (visitSystemLibsOnly) {
            logger.info(String.format("Scanning the bootclasspath for Project: %s", project.getName()));
        } else {
            logger.info(String.format("Scanning the classpath for Project(s): %s", project.getName()));
        }

        final IJavaModel javaModel = JavaCore.create(root);
        // A missing Java model ends the scan after a warning, with nothing visited.
        if (javaModel == null) {
            logger.warn("Could not instantiate IJavaModel");
            return;
        }

        // Throws a CoreException, which aborts the scan, when no existing Java project has this
        // project's name.
        IJavaProject javaProject = collectJavaProjects(project, javaModel);

        Set<IClasspathEntry> systemEntries = new HashSet<>();

        final boolean isCpeContainerFound = findJreLibrariesInProject(javaProject, systemEntries);

        // For example, a project whose raw classpath holds a JRE container is compared against
        // that container's entries; a project without one is compared against the default VM's
        // libraries.
        allSystemClassPath = isCpeContainerFound ? systemEntries : getDefaultJre();// project only jre or default installed
                                                                                   // vm

        final IClasspathEntry[] classPath = javaProject.getResolvedClasspath(true);
        if (classPath != null) {
            boolean anyVisited = false;
            for (IClasspathEntry cpEntry : classPath) {
                final boolean doVisit = shouldVisit(cpEntry);
                if (doVisit) {
                    anyVisited = true;
                    visitClassPathEntry(visitor, javaProject, cpEntry);
                }
            }
            //we have IClasspathContainer of entryKind CPE_CONTAINER(5)
            //skip this part if we found the jre libraries in the project    
            if (anyVisited && !isCpeContainerFound && visitSystemLibsOnly) {
                // Runs only in system-only mode when the project had no JRE container and at least
                // one resolved entry matched a default VM library; every default VM library is
                // then visited again, and the resolvers here collect into sets, so repeats
                // collapse.
                for (IClasspathEntry systemEntry : allSystemClassPath) {
                    visitClassPathEntry(visitor, javaProject, systemEntry);
                }
            }
        }
    }

    private boolean findJreLibrariesInProject(IJavaProject project, final Set<IClasspathEntry> systemEntries) throws JavaModelException {
        boolean isCpeContainerFound = false;
        // Only container entries of the default-system or system kind count, and their entries are
        // merged, so several JRE containers all contribute.
        for (IClasspathEntry rawCP : project.getRawClasspath()) {
            if (rawCP.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                IClasspathContainer container = JavaCore.getClasspathContainer(rawCP.getPath(), project);
                if (container != null && (container.getKind() == IClasspathContainer.K_DEFAULT_SYSTEM
                        || container.getKind() == IClasspathContainer.K_SYSTEM)) {
                    systemEntries.addAll(Arrays.asList(container.getClasspathEntries()));
                    isCpeContainerFound = true;
                }
            }//if we are project jre then copy the classpathentries to systemEntries.
        }
        return isCpeContainerFound;
    }

    private IJavaProject collectJavaProjects(final IProject project, final IJavaModel javaModel) throws CoreException {
        final IJavaProject javaProject = javaModel.getJavaProject(project.getName());
        if ((javaProject != null) && javaProject.exists()) {
            return javaProject;
        }
        throw new CoreException(
                new Status(IStatus.ERROR, "com.telnovia.desktop.eclipse", "No project found with name " + project.getName(), null));
    }

    private void visitClassPathEntry(IClassPathVisitor visitor, IJavaProject project, IClasspathEntry cpEntry) throws CoreException {
        // Only library and source entries reach the visitor; every other entry kind is ignored.
        switch (cpEntry.getEntryKind()) {
        case IClasspathEntry.CPE_LIBRARY:
            visitor.visitLibrary(project, cpEntry);
            break;
        case IClasspathEntry.CPE_SOURCE:
            visitor.visitSource(project, cpEntry);
            break;
        default:
            break;
        }
    }

    private Set<IClasspathEntry> getDefaultJre() {
        Set<IClasspathEntry> systemClassPaths = new HashSet<>();
        IVMInstall defaultVm = JavaRuntime.getDefaultVMInstall();
        // With no default VM the set stays empty, so a system-only scan visits nothing and a
        // non-system scan visits every library and source entry.
        if (defaultVm == null) {
            logger.warn("No Default Installed JRE Vm was found!");
            return systemClassPaths;
        }
        LibraryLocation[] libs = JavaRuntime.getLibraryLocations(defaultVm);
        if (libs != null) {
            for (LibraryLocation libLocation : libs) {
                // Each location becomes a plain library entry without a source attachment,
                // compared with resolved entries by IClasspathEntry equality.
                systemClassPaths.add(JavaCore.newLibraryEntry(libLocation.getSystemLibraryPath(), null, null));
            }
        } else {
            logger.warn(new StringBuilder().append("Could not read library locations from ").append(defaultVm.getName()).toString());
        }
        return systemClassPaths;
    }

    /**
     * In system-only mode only entries of allSystemClassPath pass; otherwise only entries outside
     * it.
     */
    private boolean shouldVisit(IClasspathEntry classPathEntry) {
        // scanModel assigns allSystemClassPath before the loop that calls this method.
        assert allSystemClassPath != null;

        if (visitSystemLibsOnly) {
            return allSystemClassPath.contains(classPathEntry);
        }
        boolean isSystemLibrary = allSystemClassPath.contains(classPathEntry);
        return !isSystemLibrary;
    }
}
