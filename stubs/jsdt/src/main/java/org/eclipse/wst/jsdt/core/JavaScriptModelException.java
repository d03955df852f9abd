// Stand-in for WST JSDT core (not served by Maven Central): only the members the project calls.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Failure to read the JavaScript model of a project.
 */
public class JavaScriptModelException extends CoreException {
    private static final long serialVersionUID = 1L;

    public JavaScriptModelException(IStatus status) {
        super(status);
    }
}
