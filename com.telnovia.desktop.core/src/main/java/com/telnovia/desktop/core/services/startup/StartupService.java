package com.telnovia.desktop.core.services.startup;

/**
 * Provides simple service to notify other components that application startup is done.
 * Subscribe method adds Runnable instance that will be launched once notification is raised through a corresponding method.
 */
public interface StartupService {
    /**
     * Adds a listener to run when raiseStartupFinished is called.
     */
    void subscribeStartupListener(Runnable runnable);
    void raiseStartupFinished();
}
