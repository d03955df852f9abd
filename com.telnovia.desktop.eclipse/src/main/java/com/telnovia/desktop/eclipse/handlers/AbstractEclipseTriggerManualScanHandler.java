/*
 * Shared scan-request logic for the manual scan command handlers. Subclasses pick a resource and
 * call requestScan with the command event. The event's MANUAL_SCAN_TYPE parameter names a
 * ManualScanType constant, which supplies the scan tier and tool type. The chosen resources are
 * passed as a set to ScanService.requestScanAsync, marked as user-requested.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;

public abstract class AbstractEclipseTriggerManualScanHandler extends AbstractHandler {
    /**
     * The parameter value must be the exact name of a ManualScanType constant; otherwise valueOf
     * throws before any request is made.
     */
    public static final String MANUAL_SCAN_TYPE = "com.telnovia.desktop.eclipse.scan.manualScanType";

    protected void requestScan(IResource resource, ExecutionEvent event) {
        // A null resource makes the call do nothing.
        if (resource != null) {
            ManualScanType manualScanType = ManualScanType.valueOf(event.getParameter(MANUAL_SCAN_TYPE));
            // Only the workspace root combined with the Sigma tool is expanded into projects; the
            // root with any other tool is wrapped and sent as one resource.
            if (resource instanceof IWorkspaceRoot && manualScanType.getToolType() == LicensedToolsConfig.Type.Sigma) {
                // A scan on the workspace may contain more than one project, so collect every accessible project into one request
                ImmutableSet.Builder<Resource> projectsBuilder = ImmutableSet.builder();
                IWorkspaceRoot root = (IWorkspaceRoot) resource;

                for (IProject p : root.getProjects()) {
                    // Closed or missing projects are skipped; if none is accessible, the set is
                    // empty and no scan is requested.
                    if (p.isAccessible()) {
                        projectsBuilder.add(new EclipseResource(p));
                    }
                }
                createScanRequest(event, projectsBuilder.build());
            } else {
                EclipseResource eclipseResource = new EclipseResource(resource);
                createScanRequest(event, ImmutableSet.of(eclipseResource));
            }
        }
    }

    private void createScanRequest(final ExecutionEvent event, ImmutableSet<Resource> resources) {
        // An empty set never reaches the scan service. The scan type is parsed again here from the
        // same event parameter.
        if (!resources.isEmpty()) {
            ManualScanType manualScanType = ManualScanType.valueOf(event.getParameter(MANUAL_SCAN_TYPE));
            ScanService scanService = EclipseIDE.getServiceProvider().getService(ScanService.class);
            scanService.requestScanAsync(resources, manualScanType.getScanTier(),
                    RefreshResultsRequest.Trigger.UserRequested, manualScanType.getToolType());
        }
    }
}
