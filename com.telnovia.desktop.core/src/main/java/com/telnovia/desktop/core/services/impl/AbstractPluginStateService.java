/*
 * Keeps the plug-in's listener list, tool availability and version, and automatic-scanning state
 * for subclasses. Each state change is sent to every registered listener on its own background
 * task.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scanning.AutomaticScanningState;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations of {@link PluginStateService}
 * can extend {@link AbstractPluginStateService}
 * to handle listeners.  Implementations can call
 * {@link #notifyListenersOfStateChange(com.telnovia.desktop.core.services.PluginStateService.PluginStateTypeEnum)}
 * to notify all registered listeners that the state
 * of the plug-in was changed.
 */
public abstract class AbstractPluginStateService implements PluginStateService, PlugInStateProvider {

    /**
     * Add and remove are synchronized so the duplicate check and insert are atomic; notification
     * iterates without locking.
     */
    private final ConcurrentLinkedQueue<PluginStateChangeListener> pluginStateChangeListeners = new ConcurrentLinkedQueue<>();
    private final AutomaticScanningState automaticScanningState = new AutomaticScanningState();
    /**
     * Volatile so a value set on one thread is seen by readers on others.
     */
    private volatile boolean localToolsAvailable;
    private volatile String coverityToolVersion;

    @Override
    public synchronized void addPluginStateChangedListener(PluginStateChangeListener listener) {
        // A listener already present is not added again, so it is notified once per change.
        if (!pluginStateChangeListeners.contains(listener)) {
            pluginStateChangeListeners.add(listener);
        }
    }

    @Override
    public synchronized void removePluginStateChangedListener(PluginStateChangeListener listener) {
        pluginStateChangeListeners.remove(listener);
    }

    @Override
    public void notifyListenersOfStateChange(PluginStateTypeEnum changeType) {
        for (final PluginStateChangeListener listener : pluginStateChangeListeners) {
            // Each listener gets its own background task, so the delivery order is not fixed and a
            // slow listener does not delay the rest; the returned futures are not kept.
            Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, Void>) input -> {
                listener.notifyStateChanged(changeType);
                return null;
            });
        }
    }
    
    @Override
    public void setLocalToolsAvailable(boolean available) {
        localToolsAvailable = available;
    }

    @Override
    public void setCoverityToolVersion(String toolVersion) {
        coverityToolVersion = toolVersion;
    }

    /**
     * Returns the live state; the setters below change it.
     */
    @Override
    public AutomaticScanningState getAutomaticScanningState() {
        // Callers share this same object, so changes made through the setters below are visible
        // through it.
        return automaticScanningState;
    }

    @Override
    public synchronized void setScanningStateForIDE(boolean enabled) {
        // Synchronized on this service, so the IDE and project setters do not interleave their
        // updates to the shared state.
        automaticScanningState.setAutomaticScanningEnabledForIDE(enabled);
    }

    @Override
    public synchronized void setScanningStateForProject(String projectPath, boolean enabled) {
        automaticScanningState.setScanningStateForProject(projectPath, enabled);
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Only the listeners are cleared; scanning state, tool availability and version are left
        // as they were.
        pluginStateChangeListeners.clear();
        return MoreFutures.immediateNull();
    }
}
