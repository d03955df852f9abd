/*
 * Starts, updates and stops progress indicators keyed by an IDE GUID string, and reports whether
 * one is registered and the current job count.
 */
package com.telnovia.desktop.core.services;

public interface ProgressNotificationService {
    void startProgressIndicator(String ideGuid, String title, boolean isCancellable);
    void updateProgressIndicatorMessage(String ideGuid, String message);
    void stopProgressIndicator(String ideGuid);
    void stopAllProgressIndicators();
    boolean isProgressIndicatorRegistered(String ideGuid);
    int getJobCount();
}
