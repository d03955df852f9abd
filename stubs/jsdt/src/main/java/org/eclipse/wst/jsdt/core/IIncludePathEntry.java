// Stand-in for WST JSDT core (not served by Maven Central): only the members the project calls.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.IPath;

/**
 * One entry of a JavaScript project's include path.
 */
public interface IIncludePathEntry {
    /** The workspace path of the entry, e.g. /Project/WebContent. */
    IPath getPath();

    /** Glob patterns of files under the entry that are left out, relative to the entry. */
    IPath[] getExclusionPatterns();
}
