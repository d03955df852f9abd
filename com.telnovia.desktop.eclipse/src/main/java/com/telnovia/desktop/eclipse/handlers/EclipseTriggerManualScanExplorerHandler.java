/*
 * Runs the manual scan command from an explorer selection, using only the first element of a
 * structured selection. A file is scanned on its own. A selected project or an empty selection
 * leads to a scan request for the whole workspace root. Other element types are only logged.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class EclipseTriggerManualScanExplorerHandler extends AbstractEclipseTriggerManualScanHandler {
	public static final String commandId = "com.telnovia.desktop.eclipse.command.EclipseTriggerManualScanExplorer";
	private static final CSLogger logger = Logger.getLogger(EclipseTriggerManualScanExplorerHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			if (selection instanceof StructuredSelection) {
				Object firstElement = ((StructuredSelection) selection).getFirstElement();
				if (firstElement instanceof IFile) {
					requestScan((IFile) firstElement, event);
				} else if (firstElement instanceof IProject) {
					IProject project = (IProject) firstElement;
					// A project selection scans the workspace root rather than just that project.
					requestScan(project.getWorkspace().getRoot(), event);
				} else if (firstElement == null) {
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					requestScan(root, event);
				} else if (firstElement != null){
					logger.error("Unable to scan active file '" + firstElement.toString() + "' of type '" + firstElement.getClass() + "' in common handler");
				}
			}
		} catch (Exception e) {
			logger.error("An exception occurred while triggering manual scan of active file");
		}

		return null;
	}
}
