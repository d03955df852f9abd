// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A makefile generator set up from a configuration and its builder.
 */
public interface IManagedBuilderMakefileGenerator2 extends IManagedBuilderMakefileGenerator {
    void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor);
}
