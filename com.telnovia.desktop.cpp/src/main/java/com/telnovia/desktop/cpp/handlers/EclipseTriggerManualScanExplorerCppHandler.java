/*
 * Turns the C/C++ element selected in an Eclipse view into a manual scan request. execute reads
 * the current selection and takes its first element. It maps a translation unit to its file, a
 * binary to its resource and a C project to its workspace root, then passes that resource and the
 * event to the inherited requestScan.
 */
package com.telnovia.desktop.cpp.handlers;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.handlers.AbstractEclipseTriggerManualScanHandler;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class EclipseTriggerManualScanExplorerCppHandler extends AbstractEclipseTriggerManualScanHandler {
    /**
     * The menu contribution items in this package return this id as their scan command, which ties
     * them to this handler.
     */
    public static final String commandId = "com.telnovia.desktop.cpp.command.EclipseTriggerManualScanExplorerCpp";

    private final static CSLogger logger = Logger.getLogger(EclipseTriggerManualScanExplorerCppHandler.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            ISelection selection = HandlerUtil.getCurrentSelection(event);
            if (selection instanceof StructuredSelection) {
                StructuredSelection structuredSelection = (StructuredSelection) selection;
                // Only the first element is used, so a multi-element selection scans just one
                // item; an empty selection gives null and falls through every branch without
                // logging.
                Object element = structuredSelection.getFirstElement();
                if (element instanceof ITranslationUnit) {
                    ITranslationUnit translationUnit = (ITranslationUnit) element;
                    requestScan(translationUnit.getFile(), event);
                } else if (element instanceof IBinary) {
                    IBinary binary = (IBinary) element;
                    requestScan(binary.getResource(), event);
                } else if (element instanceof ICProject) {
                    ICProject project = (ICProject) element;
                    // The project itself is not passed; the resource requested is the root of the
                    // workspace that holds it.
                    requestScan(project.getProject().getWorkspace().getRoot(), event);
                } else if (element != null) {
                    logger.error("Unable to scan active file '" + element.toString() + "' of type '" + element.getClass() + "' in C/C++ handler");
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by requestScan, is logged and swallowed here, so
            // execute returns null and never raises ExecutionException.
            logger.error("An exception occurred while triggering manual scan of active file");
        }

        return null;
    }
}
