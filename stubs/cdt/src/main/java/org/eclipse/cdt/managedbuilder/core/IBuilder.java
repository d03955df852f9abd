// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.IPath;

/**
 * The builder of a configuration: the command that builds it, where, and with which targets.
 */
public interface IBuilder {
    IPath getBuildCommand();

    String getBuildArguments();

    String getIncrementalBuildTarget();

    String getFullBuildTarget();

    String getCleanBuildTarget();

    /** The absolute file-system directory the build command runs in. */
    IPath getBuildLocation();

    /** The makefile generator of this builder, or null if it has none. */
    IManagedBuilderMakefileGenerator getBuildFileGenerator();
}
