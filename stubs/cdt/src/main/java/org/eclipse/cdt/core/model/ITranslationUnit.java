// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IFile;

/**
 * A C/C++ source or header file of a C/C++ project.
 */
public interface ITranslationUnit {
    IFile getFile();
}
