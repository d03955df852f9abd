package com.telnovia.desktop.core.services;

/**
 * Reports whether the plugin is running in debug mode.
 */
public interface DebugService {
    /**
     * Gets whether or not the plugin is running in debug mode.
     *
     * @return {@code true} if the plugin is running in debug mode; otherwise {@code false}.
     */
    boolean isDebugMode();
}
