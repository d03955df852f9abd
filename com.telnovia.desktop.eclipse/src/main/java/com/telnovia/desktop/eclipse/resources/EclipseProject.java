/*
 * Adapts an Eclipse IProject to the core Project interface, exposing its file-system path and the
 * raw IProject.
 */
package com.telnovia.desktop.eclipse.resources;

import com.telnovia.desktop.core.models.resources.Project;

import org.eclipse.core.resources.IProject;

public class EclipseProject implements Project
{
    private final IProject project;

    public EclipseProject(final IProject project)
    {
        this.project = project;
    }

    @Override
    public String getPath()
    {
        // Converts the project's location to an absolute OS path through java.io.File.
        return project.getLocation().toFile().getAbsolutePath();
    }

    @Override
    public Object getIdeProject() {
        return this.project;
    }
}
