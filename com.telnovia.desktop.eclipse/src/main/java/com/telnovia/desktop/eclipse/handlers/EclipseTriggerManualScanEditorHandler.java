package com.telnovia.desktop.eclipse.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.EditorPart;

public class EclipseTriggerManualScanEditorHandler extends AbstractEclipseTriggerManualScanHandler {
	public static final String commandId = "com.telnovia.desktop.eclipse.command.EclipseTriggerManualScanEditor";

	/**
	 * Scans the file shown in the active editor; with no active editor nothing happens.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		//Get the part, the active editor, and the file to be scanned
		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof EditorPart && activeEditor.getEditorInput() instanceof IFileEditorInput) {
			// Only an EditorPart that shows a workspace file is scanned; any
			// other editor is ignored.
			EditorPart editorPart = (EditorPart) activeEditor;
			IFileEditorInput input = (IFileEditorInput) editorPart.getEditorInput();
			requestScan(input.getFile(), event);
		}
		return null;
	}
}
