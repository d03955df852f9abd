package com.telnovia.desktop.core.models.resources;

/**
 * Wraps a project owned by the IDE, so the core code can use its path without depending on the
 * IDE's own project type.
 */
public interface Project {
    /**
     * Returns the project's path
     *
     * @return the project's path
     */
    String getPath();

    /**
     * Get the IDE project wrapped by this interface
     *
     * @return IDE project
     */
    Object getIdeProject();
}
