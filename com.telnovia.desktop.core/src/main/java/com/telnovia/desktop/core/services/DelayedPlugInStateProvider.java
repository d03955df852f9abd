package com.telnovia.desktop.core.services;

/**
 * Some {@link PlugInStateProvider} needs to delay certain plug-in states from e.g. opening dialogs during startup.
 */
public interface DelayedPlugInStateProvider extends PlugInStateProvider {
    /**
     * Resets the delay provider.
     */
    void reset();
}
