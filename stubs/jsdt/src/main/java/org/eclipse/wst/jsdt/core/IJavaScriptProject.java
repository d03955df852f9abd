// Stand-in for WST JSDT core (not served by Maven Central): only the members the project calls.
package org.eclipse.wst.jsdt.core;

/**
 * A JavaScript project: a workspace project with the JavaScript nature and its include path.
 */
public interface IJavaScriptProject {
    /**
     * The include path entries with their paths made absolute in the workspace.
     *
     * @param ignoreUnresolvedEntry whether entries that cannot be resolved are skipped instead of
     *                              failing
     */
    IIncludePathEntry[] getResolvedIncludepath(boolean ignoreUnresolvedEntry) throws JavaScriptModelException;
}
