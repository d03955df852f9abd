// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/**
 * A binary (executable, object file or library) of a C/C++ project.
 */
public interface IBinary {
    IResource getResource();
}
