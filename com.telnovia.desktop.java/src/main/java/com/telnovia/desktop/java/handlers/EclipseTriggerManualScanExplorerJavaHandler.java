/*
 * Runs a manual scan from the Java explorer by turning the first element of the current structured
 * selection into a resource and passing it, with the event, to the inherited requestScan. A
 * compilation unit maps to its underlying resource and a Java project to the workspace root. Any
 * other non-null element is only logged, and failures are logged rather than rethrown.
 */
package com.telnovia.desktop.java.handlers;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.handlers.AbstractEclipseTriggerManualScanHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class EclipseTriggerManualScanExplorerJavaHandler extends AbstractEclipseTriggerManualScanHandler {
	public static final String commandId = "com.telnovia.desktop.java.command.EclipseTriggerManualScanExplorerJava";

	private static final CSLogger logger = Logger.getLogger(EclipseTriggerManualScanExplorerJavaHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			// Selections that are not structured, and empty ones whose first element is null, end
			// without a scan or a log entry.
			if (selection instanceof StructuredSelection ss) {

				Object firstElement = ss.getFirstElement();
				if (firstElement instanceof ICompilationUnit compilationUnit) {
					requestScan(compilationUnit.getUnderlyingResource(), event);
				} else if (firstElement instanceof IJavaProject project) {
					requestScan(project.getProject().getWorkspace().getRoot(), event);
				} else if (firstElement != null) {
					logger.error(new StringBuilder().append("Unable to scan active file '").append(firstElement.toString())
							.append("' of type '").append(firstElement.getClass()).append("' in Java handler").toString());
				}
			}
		} catch (JavaModelException e) { // from getUnderlyingResource()
			// JavaModelException is a subclass of Exception, so it must be caught first or this
			// clause would be unreachable.
			logger.error("JavaModelException occurred while triggering manual scan of active file");
		} catch (Exception e) {
			logger.error("An exception occurred while triggering manual scan of active file");
		}
		return null;
	}
}
