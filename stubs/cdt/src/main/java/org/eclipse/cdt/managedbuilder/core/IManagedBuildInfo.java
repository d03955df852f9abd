// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build settings of a project.
 */
public interface IManagedBuildInfo {
    IConfiguration getDefaultConfiguration();
}
