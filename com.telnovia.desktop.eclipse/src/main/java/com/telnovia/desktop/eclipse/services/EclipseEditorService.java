/*
 * Connects the editor service to the Eclipse workbench: it opens files at a line, closes editors,
 * reads and refreshes the active editor's file, and draws issue markers. Each workbench action is
 * scheduled through Threading, and the returned futures complete with the result of that work.
 * Markers are tracked in the inherited markers map, keyed first by a path normalized with
 * separatorsToSystem and then by start line, with one EventMarker per line. The show methods add
 * events to that map and draw markers not yet shown. The hide methods remove the drawing and
 * either flag markers as not shown or drop them from the map.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.base.Function;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.EventMarker;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.AbstractEditorService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.event.EclipseEventMarker;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.ui.util.MarkerUtils;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Eclipse implementation of the editor service.
 */
public class EclipseEditorService extends AbstractEditorService {
	private static final CSLogger logger = Logger.getLogger(EclipseEditorService.class.getName());

	@Override
	public ListenableFuture<Boolean> openTextEditorAsync(String filePath, int lineNumber, boolean shouldFocus) {
		// Workbench calls run through Threading.runOnMainThreadAsync; the lambda returns an
		// already completed future, so the outer future yields TRUE or FALSE once this work has
		// finished.
		return Threading.runOnMainThreadAsync((AsyncFunction<Void, Boolean>) ignored -> {
			try {
				File file = new File(filePath);
				IFile eclipseFile = null;
				// A disk file can map to several workspace files, for example through linked
				// folders; only the first match is opened.
				IFile[] matches = EclipseIDE.getMatchingIFilesForFile(file);
				if (matches.length != 0) {
					eclipseFile = matches[0];
				}
				IWorkbenchPage page = EclipseIDE.getActivePage();
				IEditorPart part = null;
				if (eclipseFile != null) {
					part = IDE.openEditor(page, eclipseFile, false);
				} else {
					// With no workspace match, the file is opened straight from the local file
					// system, but only if it exists and is not a directory; otherwise part stays
					// null and nothing is opened.
					IFileStore fileStore = EFS.getLocalFileSystem().fromLocalFile(file);
					if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
						part = IDE.openEditorOnFileStore(page, fileStore);
					}
				}
				// Multi-page form editors are unwrapped to their active page so the text
				// navigation below can apply to it.
				if (part instanceof FormEditor) {
					part = ((FormEditor) part).getActiveEditor();
				}
				if (part instanceof ITextEditor) {
					ITextEditor editor = (ITextEditor) part;
					try {
						IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
						// Callers pass 1-based lines while IDocument counts from 0, and lines past
						// the end are clamped to the last one: with 10 lines, lineNumber 4 selects
						// index 3 and lineNumber 25 selects index 9. A lineNumber of 0 or less
						// gives a negative index, which getLineInformation rejects, landing in the
						// catch below.
						int lineNumberInDocument = Math.min(doc.getNumberOfLines() - 1, lineNumber - 1);
						IRegion region = doc.getLineInformation(lineNumberInDocument);
						int offset = region.getOffset();
						// A zero-length selection at the line start moves the caret there and
						// scrolls it into view without highlighting any text.
						editor.selectAndReveal(offset, 0);
						if (shouldFocus) {
							editor.setFocus();
						}
					} catch (BadLocationException e) {
						logger.warn("Bad location while trying to select and reveal in editor.", e);
						return Futures.immediateFuture(Boolean.FALSE);
					}
				}
			} catch (PartInitException e) {
				logger.warn(MessageFormat.format("Error while trying to open {0} in editor.", filePath), e);
				return Futures.immediateFuture(Boolean.FALSE);
			}
			// Reached whenever no exception was caught, including when no text editor was opened.
			return Futures.immediateFuture(Boolean.TRUE);
		});
	}

	@Override
	public ListenableFuture<Void> closeEditorAsync(String filePath) {
		return Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
			IWorkbenchPage page = EclipseIDE.getActivePage();
			if (page == null) {
				return null;
			}
			IEditorPart editor = EclipseProjectUtils.findEditorPart(filePath);
			page.closeEditor(editor, false);
			return null;
		});
	}

	@Override
	public ListenableFuture<Void> showMarkersAsync(String filePath) {
		// Separators are normalized first so the path matches the keys that the other marker
		// methods use in the markers map.
		filePath = FilenameUtils.separatorsToSystem(filePath);
		String finalFilePath = filePath;
		File file = new File(filePath);
		if (!file.isFile()) {
			logger.trace(MessageFormat.format("Tried to show markers for {0} which is not a file", filePath));
			return MoreFutures.immediateNull();
		}
		// Events are fetched from IssueCoordinator on the calling thread before scheduling; only
		// the drawing is deferred.
		List<CodeEvent> events = EclipseIDE.getServiceProvider().getService(IssueCoordinator.class).getAllEvents(filePath);
		return Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
			showEventMarkers(events, finalFilePath);
			return null;
		});
	}

	/**
	 * Show markers for the specified list of {@link CodeEvent}s and file path.
	 * Store the showed markers in a {@link Map<String, Map<Integer, EventMarker>>}
	 *
	 * @param events   the {@link List<CodeEvent>} events
	 * @param filePath the file path
	 */
	private void showEventMarkers(List<CodeEvent> events, String filePath) {
		filePath = FilenameUtils.separatorsToSystem(filePath);

		//Update data structures
		markers.putIfAbsent(filePath, Collections.synchronizedMap(new LinkedHashMap<>()));
		// The path entry is created before the file and editor checks, so hideMarkersAsync finds a
		// key for this path even when nothing was drawn.
		IFile file = EclipseProjectUtils.findEditorFile(filePath);
		if (file == null) {
			return;
		}
		// Markers are drawn only when the file is open in an editor; otherwise the events are not
		// recorded at all.
		IEditorPart editorPart = EclipseProjectUtils.findEditorPart(filePath);
		if (editorPart == null) {
			return;
		}
		Map<Integer, EventMarker> markerMap = markers.get(filePath);

		//Assemble a group of events for each line
		LinkedHashMultimap<Integer, CodeEvent> eventsForLine = LinkedHashMultimap.create();
		for (CodeEvent event : events) {
			eventsForLine.put(event.getStartLineNumber(), event);
		}

		//Create or retrieve existing markers from marker map, add events to the markers in the map, then create or update
		//the graphical representation of the markers
		for (Integer line : eventsForLine.keySet()) {
			EventMarker eventMarker = markerMap.get(line);
			for (CodeEvent codeEvent : eventsForLine.get(line)) {
				//If this marker is not in the hash map yet, create one for it
				if (eventMarker == null) {
					eventMarker = new EclipseEventMarker(codeEvent, editorPart, file);
					markerMap.put(codeEvent.getStartLineNumber(), eventMarker);
				}
				eventMarker.addEvent(codeEvent);
			}
			//If this marker is being seen for the first time, create its graphical representation
			if (eventMarker != null) {
				// Markers already flagged as shown are not drawn again here.
				if (!eventMarker.isShown()) {
					eventMarker.showMarker();
				}
			}
		}
	}

	@Override
	public ListenableFuture<Void> hideMarkersAsync(String filePath) {
		filePath = FilenameUtils.separatorsToSystem(filePath);
		String finalFilePath = filePath;
		return Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
			// Editor markers are deleted and every tracked marker is flagged as not shown but
			// kept, so a later show for the same lines draws them again.
			if (markers.containsKey(finalFilePath)) {
				MarkerUtils.deleteMarkersInEditor(finalFilePath);
				markers.get(finalFilePath).values().forEach(eventMarker -> eventMarker.setIsShown(false));
			}
			// updateMap is called whether or not the path had tracked markers.
			updateMap(finalFilePath);
			return null;
		});
	}

	@Override
	public ListenableFuture<Void> hideMarkersAsync(List<CodeEvent> events, String filePath) {
		filePath = FilenameUtils.separatorsToSystem(filePath);
		String finalFilePath = filePath;
		//Find EventMarker objects that contain any of the given CodeEvent objects
		Set<EventMarker> toRemove = new HashSet<>();
		// With no entry for the path there is nothing to hide, and the returned future is already
		// complete.
		if (!markers.containsKey(filePath)) {
			return MoreFutures.immediateNull();
		}
		// Matching uses List.contains, so equals decides whether an event belongs to a marker. A
		// marker holding several of the events is added once, because toRemove is a set. This scan
		// runs on the calling thread.
		markers.get(filePath).values().forEach(marker -> {
			List<CodeEvent> markerEvents = marker.getEvents();
			for (CodeEvent event : events) {
				if (markerEvents.contains(event)) {
					toRemove.add(marker);
				}
			}
		});
		return Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
			//Remove the markers from the editor, hide them, and remove the markers from the map
			toRemove.forEach(EventMarker::hideAndRemoveMarker);
			// Removing through the values view deletes those line entries from the map, so later
			// show calls create fresh markers for those lines.
			markers.get(finalFilePath).values().removeAll(toRemove);
			return null;
		});
	}

	@Override
	public ListenableFuture<Void> showMarkersAsync(List<CodeEvent> events, String filePath) {
		// Unlike the path-only overload, the caller supplies the events and no isFile check is
		// made.
		filePath = FilenameUtils.separatorsToSystem(filePath);
		String finalFilePath = filePath;
		return Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
			showEventMarkers(events, finalFilePath);
			return null;
		});
	}

	@Override
	public String getCurrentEditorFile() {
		//The default response is an empty file path
		final AtomicReference<String> path = new AtomicReference<>();
		// The empty string is the result when no file-backed editor is active, when the file
		// cannot be turned into a java.io.File, or when the main-thread call fails.
		// AtomicReference lets the lambda write the result.
		path.set("");

		try {
			Threading.runOnMainThread(ignored -> {
				IFile iFile = getCurrentEclipseFile();
				if (iFile != null) {
					File file = EclipseProjectUtils.eclipseFileToJavaFile(iFile);
					if (file != null) {
						path.set(FilenameUtils.separatorsToSystem(file.getAbsolutePath()));
					}
				}
				return null;
			});
		} catch (ExecutionException e) {
			logger.warn(e);
		}

		return path.get();
	}

	@Override
	public void reloadCurrentEditorFile() {
		try {
			Threading.runOnMainThread(ignored -> {
				IFile iFile = getCurrentEclipseFile();
				if (iFile != null) {
					try {
						// Refreshing the file brings the workspace copy in line with changes made
						// on disk.
						iFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					} catch (CoreException coreException) {
						logger.warn("Exception occurred while trying to refresh the file", coreException);
					}
				}
				return null;
			});
		} catch (ExecutionException e) {
			logger.warn(e);
		}
	}

	/**
	 * Returns null when there is no active page or editor, or when the editor input is not a
	 * workspace file, as with editors opened from the local file system.
	 */
	private IFile getCurrentEclipseFile() {
		IWorkbenchPage activePage = EclipseIDE.getActivePage();
		if (activePage != null) {
			IEditorPart editor = activePage.getActiveEditor();
			if (editor != null) {
				IEditorInput editorInput = editor.getEditorInput();
				if (editorInput instanceof IFileEditorInput) {
					return ((IFileEditorInput) editorInput).getFile();
				}
			}
		}

		return null;
	}

	@Override
	public Resource getCurrentEditorFileResource() {
		// Relies on getCurrentEditorFile returning an empty string to mean there is no current
		// file.
		String currenEditorFilePath = this.getCurrentEditorFile();

		if (currenEditorFilePath.isEmpty()) {
			return null;
		}
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath filePath = Path.fromOSString(currenEditorFilePath);
        // Attempt to get the file resource
        IFile currentWorkingFile = workspace.getRoot().getFileForLocation(filePath);
        // If getFileForLocation finds no file, fall back to a lookup by location URI
        if (currentWorkingFile == null) {
            // The URI lookup may return several files; the first is used, and null is returned
            // when there are none.
            IFile[] files = workspace.getRoot().findFilesForLocationURI(filePath.toFile().toURI());
	        if (files != null && files.length > 0) {
			    return new EclipseResource(files[0]);
            }
            return null;
        }
        return new EclipseResource(currentWorkingFile);
	}

	/**
	 * Checks if the workspace contains any project
	 * 
	 * @return true if the workspace contains a project, otherwise false
	 */
	public Boolean isProjectOpen() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projectsInWorkspace = workspace.getRoot().getProjects();

		// Closed projects count too, since getProjects returns every project under the workspace
		// root.
		return projectsInWorkspace.length > 0;
	}

}
