/*
 * Maps between workspace resources, file system paths and open editors. findEditorPart,
 * getOpenIFiles and findEditorFile look only at the active page of the active window.
 * getOpenTextEditors scans every page of every workbench window. Paths are matched by exact string
 * equality with the absolute path of an editor file's location. A PartInitException on one editor
 * reference is logged at info level and that reference is skipped, so the scan goes on. A lookup
 * that finds nothing returns null, an empty set or an empty string, as each method states.
 */
package com.telnovia.desktop.eclipse.utils;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A Utility class related to Eclipse IProject.
 *
 */
public final class EclipseProjectUtils {

    /**
     * Shared by all methods; it records skipped editor references and the open-editor count.
     */
    private static final CSLogger logger = Logger.getLogger(EclipseProjectUtils.class.getName());

    /**
     * Returns absolute path from the project relative path.
     * 
     * @param ifilePath
     *            IPath
     */
    public static String getAbsolutePathFromProjectRelativePath(IPath ifilePath) {
        // findMember resolves the path relative to the workspace root and returns null when no
        // resource exists there.
        IResource ifileFromPath = ResourcesPlugin.getWorkspace().getRoot().findMember(ifilePath);
        if (ifileFromPath == null) {
            return "";
        } else {
            // A missing resource and a resource with no local location both give an empty string
            // rather than null, so callers test for empty.
            return ifileFromPath.getLocation() == null ? "" : ifileFromPath.getLocation().toString();
        }
    }

    /**
     * Converts an Eclipse IFile to a Java File.
     * 
     * @param ifile
     *            IFile
     */
    public static File eclipseFileToJavaFile(final IFile ifile) {
        // getLocation is null when the file has no local file system location; this method then
        // returns null.
        final IPath filePath = ifile.getLocation();
        if (filePath != null) {
            return filePath.toFile();
        }

        return null;
    }

    /**
     * Returns the IEditorPart from a given path
     * 
     * @param filePath
     *            String
     */
    public static IEditorPart findEditorPart(String filePath) {
        // With no active page there are no editors to search, so the method returns null at once.
        final IWorkbenchPage activePage = EclipseIDE.getActivePage();
        if (activePage == null) {
            return null;
        }

        final IEditorReference[] references = activePage.getEditorReferences();
        IEditorInput editorInput;
        IFile openFile;

        for (final IEditorReference reference : references) {
            try {
                editorInput = reference.getEditorInput();
                if (editorInput instanceof IFileEditorInput) {
                    openFile = ((IFileEditorInput) editorInput).getFile();
                    // Plain string equality with no normalization. "/ws/p/A.java" matches only if
                    // the caller passes exactly that form, with the same case and separators.
                    if (openFile != null && openFile.getLocation() != null
                            && filePath.equals(openFile.getLocation().toFile().getAbsolutePath())) {
                        // Passing false returns the editor only if it is already instantiated, so
                        // this can be null for an editor that has not been restored yet.
                        return reference.getEditor(false);
                    }
                }
            } catch (PartInitException e) {
                // Logged at info level and skipped, so the remaining references are still checked.
                logger.info("Error while finding text editor for path", e);
            }
        }
        return null;
    }

    /**
     * Returns the IFiles which are open in the active page of the active workbench window.
     */
    public static Set<IFile> getOpenIFiles() {
        // A HashSet, so a file open in several editors appears once.
        final Set<IFile> iFiles = new HashSet<IFile>();
        final IWorkbenchPage activePage = EclipseIDE.getActivePage();
        if (activePage == null) {
            // Returns an empty set, never null, so callers can iterate without a check.
            return iFiles;
        }

        final IEditorReference[] references = activePage.getEditorReferences();
        IEditorInput editorInput;
        IFile openFile;

        for (final IEditorReference reference : references) {
            try {

                editorInput = reference.getEditorInput();
                if (editorInput instanceof IFileEditorInput) {
                    openFile = ((IFileEditorInput) editorInput).getFile();
                    // Only files with a local location are kept, which lets findEditorFile call
                    // getLocation without a null check.
                    if (openFile != null && openFile.getLocation() != null) {
                        iFiles.add(openFile);
                    }
                }
            } catch (PartInitException e) {
                logger.info("Error while finding open IFiles", e);
            }
        }
        return iFiles;
    }

    /**
     * Find an IFile which belongs to a file path
     * 
     * @param absoluteFilePath
     *            String
     */
    public static IFile findEditorFile(String absoluteFilePath) {
        // Linear scan over the active page's open files; the first exact path match wins, and null
        // is returned if none matches.
        final Set<IFile> iFiles = getOpenIFiles();
        for (final IFile openFile : iFiles) {
            if (absoluteFilePath.equals(openFile.getLocation().toFile().getAbsolutePath())) {
                return openFile;
            }

        }

        return null;
    }

    /**
     * Returns a set of all open text editors across all windows.
     * 
     */
    public static Set<ITextEditor> getOpenTextEditors() {
        final Set<ITextEditor> openDocuments = new HashSet<ITextEditor>();
        // Returns an empty set when no workbench or window array is available.
        if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getWorkbenchWindows() == null) {
            return openDocuments;
        }
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            for (IWorkbenchPage page : window.getPages()) {
                IEditorReference[] references = page.getEditorReferences();
                for (final IEditorReference reference : references) {
                    try {
                        IEditorInput editorInput = reference.getEditorInput();
                        if (!(editorInput instanceof IFileEditorInput)) {
                            continue;
                        }
                        IFile openFile = ((IFileEditorInput) editorInput).getFile();
                        if (openFile == null || openFile.getLocation() == null) {
                            continue;
                        }
                        // Passing true instantiates editors that are not yet restored, unlike
                        // findEditorPart, so every matching file editor yields a part here.
                        IEditorPart editor = reference.getEditor(true);
                        // Multi-page editors count only when their selected page is a text editor.
                        ITextEditor textEditor = ITextEditorFromEditorPart(editor);
                        if (textEditor != null) {
                            openDocuments.add(textEditor);
                        }
                    } catch (PartInitException e) {
                        logger.info("Error while getting IEditorInput", e);
                    }
                }
            }
        }
        // Trace level; logs the final count after all windows and pages are scanned.
        logger.trace("total number of open text editors is " + openDocuments.size());
        return openDocuments;
    }

    /**
     * Takes an IEditorPart and returns its ITextEditor, or null if it has none
     * 
     * @param editorPart
     *            IEditorPart
     * @return ITextEditor or null
     */
    public static ITextEditor ITextEditorFromEditorPart(IEditorPart editorPart) {
        // Stays null for any part that is neither a text editor nor a multi-page editor showing a
        // text editor page, including a null argument.
        ITextEditor textEditor = null;
        if (editorPart instanceof ITextEditor) {
            textEditor = (ITextEditor) editorPart;
        } else if (editorPart instanceof MultiPageEditorPart) {
            final MultiPageEditorPart multiPageEditor = (MultiPageEditorPart) editorPart;
            // Only the currently selected page is checked; other pages of the same editor are
            // ignored.
            final Object selectedPage = multiPageEditor.getSelectedPage();
            if (selectedPage instanceof ITextEditor) {
                textEditor = (ITextEditor) selectedPage;
            }
        }
        return textEditor;
    }
}
