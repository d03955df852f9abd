package com.telnovia.desktop.core.models.resources;

import com.google.common.collect.ImmutableSet;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A file or directory in the workspace, seen through an interface so that the core code does not
 * depend on any one IDE's file model.
 */
public interface Resource {

    /**
     * Returns the name of the resource.
     *
     * @return the name of the resource
     */
    String getName();

    /**
     * Returns the absolute path of the resource.
     *
     * @return the absolute path of the resource
     */
    String getAbsolutePath();

    /**
     * Returns the name's extension without the {@code .}.
     *
     * @return the resource's extension
     */
    String getFileExtension();

    /**
     * Returns the file of the resource.
     *
     * @return {@link File} associated with this resource
     */
    File getFile();

    /**
     * Returns whether the resource exists.
     *
     * @return {@code true} if the resource exists, otherwise {@code false}
     */
    boolean exists();

    /**
     * Returns whether the resource is accessible.
     *
     * @return whether the resource is accessible
     */
    boolean isAccessible();

    /**
     * Returns a {@link ImmutableSet} of the resource's descendants.
     *
     * @return a {@link ImmutableSet} of the resource's descendants
     */
    @NotNull
    ImmutableSet<Resource> getDescendants();

    /**
     * Returns whether the resource is a directory.
     *
     * @return whether the resource is a directory
     */
    boolean isDirectory();

}
