/*
 * Finds the issue marker on the line last clicked in the vertical ruler of the active text editor.
 * It goes from the active page to a file-backed text editor, reads the clicked ruler line, and
 * returns the first marker of the plugin's marker type on that line. It returns null when any step
 * finds nothing.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

public class EclipseMarkerService implements MarkerService {
	private static final CSLogger logger = Logger.getLogger(EclipseMarkerService.class.getName());

	@Override
	public IMarker findClickedMarker() {
		IWorkbenchPage page = EclipseIDE.getActivePage();
		if (page == null) {
			return null;
		}
		IEditorPart part = page.getActiveEditor();
		if (!(part instanceof ITextEditor)) {
			return null;
		}
		IEditorInput editorInput = part.getEditorInput();
		if (!(editorInput instanceof IFileEditorInput)) {
			return null;
		}
		IFileEditorInput input = (IFileEditorInput) editorInput;
		IFile file = input.getFile();
		ITextEditor textEditor = (ITextEditor) part;
		IVerticalRulerInfo verticalRulerInfo = (IVerticalRulerInfo) textEditor.getAdapter(IVerticalRulerInfo.class);
		try {
			// Subtypes of the marker type are included, searched at every depth below the file.
			IMarker[] markers = file.findMarkers("com.telnovia.desktop.markers", true, IResource.DEPTH_INFINITE);
			int clickedLineEclipseDoesNotUseZeroIndexing = verticalRulerInfo.getLineOfLastMouseButtonActivity() + 1;
			for (IMarker marker : markers) {
				if (marker.getAttribute(IMarker.LINE_NUMBER, 0) == clickedLineEclipseDoesNotUseZeroIndexing) {
					return marker;
				}
			}
		} catch (CoreException e) {
			// A failed marker lookup is logged and treated as if no marker were found.
			logger.info(e);
		}
		return null;
	}
}
