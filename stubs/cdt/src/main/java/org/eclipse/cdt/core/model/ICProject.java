// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * A C/C++ project: a workspace project with the C or C++ nature.
 */
public interface ICProject {
    IProject getProject();
}
