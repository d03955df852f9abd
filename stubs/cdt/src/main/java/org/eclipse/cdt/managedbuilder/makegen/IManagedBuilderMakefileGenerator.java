// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Writes the makefiles of a managed-build project.
 */
public interface IManagedBuilderMakefileGenerator {
    void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

    MultiStatus regenerateMakefiles() throws CoreException;
}
