/*
 * Workbench part listener that links editor events to plugin services. Opening a text editor is
 * reported to SigmaServiceImpl. Activating an editor that shows an existing workspace file starts
 * an asynchronous refilter of the code-analysis issues tab. Closing any part when no files remain
 * open tells PluginStateService listeners that all files are closed. Brought-to-top and
 * deactivation events are ignored.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.sigma.SigmaServiceImpl;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class FileEditorOpenListener implements IPartListener {

    private final ServiceProvider serviceProvider;

    public FileEditorOpenListener(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        if (part instanceof ITextEditor) {
            // This runs once per editor when it opens, not on each activation.
            SigmaServiceImpl.documentOpened((ITextEditor) part);
        }
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        if (part instanceof IEditorPart) {
            IEditorPart editorPart = (IEditorPart) part;
            IEditorInput editorInput = editorPart.getEditorInput();
            // Only FileEditorInput is handled, so other inputs, such as files outside the
            // workspace, trigger no refilter.
            if (editorInput instanceof FileEditorInput) {
                FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
                IFile openedFile = fileEditorInput.getFile();
                EclipseResource eclipseResource = new EclipseResource(openedFile);
                // The refilter is skipped when the wrapped file does not exist.
                if (eclipseResource.getFile().exists()) {
                    IssueFilterService filterService = serviceProvider.getService(IssueFilterService.class);
                    filterService.filterIssuesAsync(CodeSightIssuesTab.CODE_ANALYSIS);
                }
            }
        }
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        // This is checked after every part closes, whatever its type, so closing the last file
        // editor sends the notification.
        if (EclipseIDE.noFilesOpen()) {
            PluginStateService pluginStateService = serviceProvider.getService(PluginStateService.class);
            pluginStateService.notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED);
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

}
