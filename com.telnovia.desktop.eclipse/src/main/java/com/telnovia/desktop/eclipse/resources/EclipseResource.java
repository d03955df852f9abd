/*
 * Adapts Eclipse resources to the core Resource model, with static helpers that wrap whole lists
 * or sets. Identity follows the wrapped IResource: equals and hashCode both delegate to it, so two
 * wrappers of one resource are interchangeable in sets. Paths come from the resource's file-system
 * location, falling back to its workspace full path when there is none. getDescendants walks the
 * resource tree with a visitor.
 */
package com.telnovia.desktop.eclipse.resources;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Wrapper around Eclipse {@link IResource}s
 */
public class EclipseResource implements Resource
{
    private final IResource resource;
    private final String extension;

    private final static CSLogger logger = Logger.getLogger(EclipseResource.class.getName());

    public static ImmutableList<Resource> toEclipseResource(ImmutableList<? extends IResource> toEmit)
    {
        // Lists.transform gives a lazy view, and copyOf forces it, so each element is wrapped once
        // here rather than on every access.
        return ImmutableList.copyOf(Lists.transform(toEmit, EclipseResource::new));
    }

    public static ImmutableSet<Resource> toEclipseResource(Set<? extends IResource> toEmit)
    {
        ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
        for (IResource resource : toEmit) {
            // Wrappers of equal IResources are equal, so duplicates collapse and the builder keeps
            // the first one added.
            builder.add(new EclipseResource(resource));
        }
        return builder.build();
    }

    public EclipseResource(IResource resource)
    {
        this.resource = resource;
        this.extension = resource.getFileExtension();
    }

    public IResource getResource()
    {
        return resource;
    }

    @Override
    public String getFileExtension()
    {
        return extension;
    }

    @Override
    public String getName()
    {
        return resource.getName();
    }

    @Override
    public String getAbsolutePath()
    {
        return getResourceLocation().toOSString();
    }

    @Override
    public boolean exists()
    {
        return resource.exists();
    }

    @Override
    public boolean isAccessible()
    {
        return resource.isAccessible();
    }

    @Override
    public boolean equals(Object eclipseResource)
    {
        if (!(eclipseResource instanceof EclipseResource)) {
            return false;
        }
        IResource resource = ((EclipseResource)eclipseResource).getResource();
        return this.resource.equals(resource);
    }

    @Override
    public int hashCode()
    {
        return resource.hashCode();
    }

    @Override
    public File getFile()
    {
        return getResourceLocation().toFile();
    }

    private IPath getResourceLocation()
    {
        IPath location = resource.getLocation();
        // A null location means the resource has no file-system path, so the workspace full path
        // is returned instead. getAbsolutePath and getFile then give that workspace path rather
        // than a disk path.
        if (location == null)
            return resource.getFullPath();
        else
            return location;
    }

    @Override
    public ImmutableSet<Resource> getDescendants()
    {
        ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
        try {
            // The visitor returns true to descend into every child, and the receiver itself is
            // visited first but skipped by the equality check. On a CoreException the walk stops
            // and a warning is logged, but whatever was collected so far is still returned.
            this.resource.accept(resource -> {
                if (resource != null && !resource.equals(this.getResource())) {
                    builder.add(new EclipseResource(resource));
                }
                return true;
            });
        } catch(CoreException e) {
            logger.warn(e);
        }
        return builder.build();
    }

    @Override
    public boolean isDirectory()
    {
        return getFile().isDirectory();
    }
}
