/*
 * Listens for workspace resource changes and walks each change delta with a visitor. When a change
 * counts as a rebuild, it marks the analysis capture stale and sets the status view to the
 * NoProjectOpen state. It then tells IssueCoordinator whether a project is currently open. A
 * rebuild is any added or removed resource, or a content change to a file whose extension ends in
 * "project" or "properties". The visitor stops going deeper below a delta that triggered the
 * update but still visits that delta's siblings, so one event can run the update more than once.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class ResourceChangeHandler implements IResourceChangeListener {
    private static final CSLogger logger = Logger.getLogger(ResourceChangeHandler.class.getName());
    private final ServiceProvider serviceProvider;
    /**
     * A single visitor is reused for every event; it keeps no state of its own.
     */
    private final WorkspaceModificationVisitor workspaceModificationVisitor;

    public ResourceChangeHandler(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
        this.workspaceModificationVisitor = new WorkspaceModificationVisitor();
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();

        try {
            // A CoreException thrown during the walk is logged as a warning, and the rest of the
            // delta is not visited.
            delta.accept(workspaceModificationVisitor);
        } catch (CoreException e) {
            logger.warn(e);
        }
    }

    private final class WorkspaceModificationVisitor implements IResourceDeltaVisitor {
        @Override
        public boolean visit(IResourceDelta delta) throws CoreException {
            if (isRebuildEvent(delta)) {
                AnalysisContextService analysisContextService = serviceProvider.getService(AnalysisContextService.class);
                analysisContextService.markCaptureAsStale();

                StatusViewPresenterProvider statusViewPresenterProvider = serviceProvider.getService(StatusViewPresenterProvider.class);
                statusViewPresenterProvider.updateStatusView(ErrorStateEnum.NoProjectOpen);
                IssueCoordinator issueCoordinator = serviceProvider.getService(IssueCoordinator.class);
                // Passes the open-project state read after the change, so the coordinator sees the
                // workspace as it now is.
                issueCoordinator.updateOnProjectOpen(serviceProvider.getService(EditorService.class).isProjectOpen());
                // Returning false skips this delta's children, since the update has already run
                // for this branch.
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean isRebuildEvent(IResourceDelta delta) {
        // A null delta never counts as a rebuild.
        if (delta == null) {
            return false;
        }
        int kind = delta.getKind();
        // Any added or removed resource counts, whether it is a file, a folder or a project.
        if (kind == IResourceDelta.ADDED || kind == IResourceDelta.REMOVED) {
            return true;
        } else if (kind == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
            IResource r = delta.getResource();
            if (r instanceof IFile) {
                String fileExtension = r.getFileExtension();
                // Files with no extension have a null extension and are skipped.
                if (fileExtension != null) {
                    String projectFileRegex = ".*project";
                    String propertiesFileRegex = ".*properties";
                    // String.matches must match the whole extension, so it has to end in the
                    // suffix. For example, ".project" has extension "project" and matches,
                    // "build.properties" has "properties" and matches, and "Main.java" has "java"
                    // and does not.
                    if (fileExtension.matches(projectFileRegex) || fileExtension.matches(propertiesFileRegex)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
