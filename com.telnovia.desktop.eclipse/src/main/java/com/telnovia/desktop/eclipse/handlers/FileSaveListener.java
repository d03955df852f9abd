/*
 * Requests a fast scan when a file that is open in an editor has its content changed on disk,
 * which is how a save shows up in the workspace. Each resource-change event's delta tree is walked
 * by one visitor instance made in the constructor. The visitor drops deltas that are not content
 * changes to files. It then compares the file's absolute path with each open editor file and, on
 * the first match, asks the ScanService from the service provider to scan just that file.
 * Traversal errors are logged and do not escape the listener.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class FileSaveListener implements IResourceChangeListener {

    private static final CSLogger logger = Logger.getLogger(FileSaveListener.class.getName());
    
    private final ServiceProvider serviceProvider;
    /**
     * Holds no state of its own, so one instance is reused for every event and reads
     * serviceProvider from the enclosing listener.
     */
    private final FileSaveDeltaVisitor fileSaveDeltaVisitor;

    public FileSaveListener(ServiceProvider serviceProvider){
        this.serviceProvider = serviceProvider;
        fileSaveDeltaVisitor = new FileSaveDeltaVisitor();
    }
    
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        try {
            // accept calls visit on each node of the delta tree and only descends into a node's
            // children when visit returns true.
            event.getDelta().accept(fileSaveDeltaVisitor);
        } catch (CoreException e) {
            // A CoreException ends the walk for this event only; it is logged and not rethrown, so
            // later events are still handled.
            logger.warn(e);
        }
    }

    private final class FileSaveDeltaVisitor implements IResourceDeltaVisitor {
    
        public boolean visit(IResourceDelta delta) throws CoreException {
            // Returning true instead of false keeps the walk going into children, so a changed
            // file nested under an added or removed folder is still reached.
            if (delta.getKind() != IResourceDelta.CHANGED) {
                return true; // only interested in changed resources
            }

            // CONTENT is set only when the file's bytes changed; deltas carrying only marker or
            // property flags stop here.
            if ((delta.getFlags() & IResourceDelta.CONTENT) == 0) {
                return true; // only interested in content changes
            }

            IResource resource = delta.getResource();
            if (!(resource instanceof IFile)) {
                return true; // only interested in files;
            }

            // Both sides are reduced to absolute filesystem paths so the changed resource can be
            // matched against the open-editor IFiles.
            EclipseResource eclipseResource = new EclipseResource(resource);
            String resourcePath = eclipseResource.getAbsolutePath();
            Set<IFile> openedFiles = EclipseProjectUtils.getOpenIFiles();

            for (IFile openFile : openedFiles) {
                // If the same file is open in several editors, the break ensures only one scan
                // request is made for it.
                if (resourcePath.equals(EclipseProjectUtils.eclipseFileToJavaFile(openFile).getAbsolutePath())) {
                    requestScanForResource(eclipseResource);
                    break; // we got a match, no need to keep checking
                }
            }

            return true;
        }

        private void requestScanForResource(EclipseResource eclipseResource) {
            // The service is looked up on every request rather than cached in a field.
            ScanService scanService = serviceProvider.getService(ScanService.class);
            // The set holds only the saved file, and the request is tagged as the Fast tier with
            // the OnSave trigger.
            scanService.requestScanAsync(ImmutableSet.of(eclipseResource), RefreshResultsRequest.Tier.Fast, RefreshResultsRequest.Trigger.OnSave);
        }
    }
    
}
