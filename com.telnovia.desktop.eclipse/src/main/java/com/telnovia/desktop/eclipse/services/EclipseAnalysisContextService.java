/*
 * Exposes the current Eclipse workspace to the shared analysis-context logic. The workspace root
 * location serves as both the context root and the analysis context id. Only open projects
 * contribute: getResourceSetForProject walks each open project breadth-first to collect files,
 * while getOpenProjects and getOpenProjectResourcesAsync wrap the open projects themselves. Each
 * method reads the workspace afresh, and nothing is cached between calls.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.impl.AbstractAnalysisContextService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseProject;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Silences warnings about access to restricted Eclipse API.
 */
@SuppressWarnings("restriction")
public class EclipseAnalysisContextService extends AbstractAnalysisContextService {
    private static final CSLogger logger = Logger.getLogger(EclipseAnalysisContextService.class.getName());

    public EclipseAnalysisContextService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected ImmutableSortedSet<Resource> getResourceSetForProject() {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // Work queue for a breadth-first walk. It is seeded only with open projects because
        // members() on a closed project throws CoreException.
        Queue<IContainer> containers = new LinkedList<>();

        for (IProject project : projects) {
            if (project.isOpen()) {
                containers.add(project);
            }
        }

        List<Resource> resources = new ArrayList<>();

        try {
            while (!containers.isEmpty()) {
                // Containers such as folders are queued for later expansion and everything else is
                // wrapped as a file resource, so containers never appear in the result. For
                // example, project P holding a.txt and folder src with B.java yields a.txt first,
                // then B.java once src is polled.
                for (IResource resource : containers.poll().members()) {
                    if (resource instanceof IContainer) {
                        containers.add((IContainer) resource);
                    } else {
                        resources.add(new EclipseResource(resource));
                    }
                }
            }
        } catch (CoreException e) {
            // A CoreException from any container ends the whole walk, but the files gathered so
            // far are still returned.
            logger.error(e);
        }

        // Sorting by absolute path makes the order independent of traversal order. Two resources
        // with equal paths collapse into one entry.
        return ImmutableSortedSet.copyOf(Comparator.comparing(Resource::getAbsolutePath), resources);
    }

    @Override
    public String getContextRoot() {
        // gets java.io.File
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath();
    }

    @Override
    protected ImmutableSet<Project> getOpenProjects() {

        Set<EclipseProject> result = new HashSet<>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        for (IProject eclipseProject : projects) {
            if (eclipseProject.isOpen()) {
                result.add(new EclipseProject(eclipseProject));
            }
        }

        return ImmutableSet.copyOf(result);
    }

    @Override
    public ListenableFuture<ImmutableSet<Resource>> getOpenProjectResourcesAsync() {
        // The enumeration runs on a background thread. Its result is wrapped in an
        // already-completed future because an AsyncFunction must return a future.
        return Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, ImmutableSet<Resource>>) input -> {
            ImmutableSet.Builder<Resource> projectSet = ImmutableSet.builder();
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            for (IProject eclipseProject : projects) {
                if (eclipseProject.isOpen()) {
                    // Unlike getOpenProjects, each project here is wrapped as an EclipseResource
                    // rather than an EclipseProject.
                    projectSet.add(new EclipseResource(eclipseProject));
                }
            }

            return Futures.immediateFuture(projectSet.build());
        });
    }

    /**
     * Builds the id from the same workspace location string that getContextRoot returns, so the id
     * and the context root always match for one workspace.
     */
    protected AnalysisContext.Id getAnalysisContextId() {
        IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
        IPath workspacePath = workspace.getLocation();
        return AnalysisContext.Id.newBuilder().setValue(workspacePath.toFile().getAbsolutePath()).build();
    }
}
