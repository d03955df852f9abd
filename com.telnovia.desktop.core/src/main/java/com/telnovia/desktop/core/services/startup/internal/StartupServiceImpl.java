/*
 * Keeps startup callbacks in the order they were subscribed and runs them synchronously, on the
 * caller's thread, when startup completion is raised.
 */
package com.telnovia.desktop.core.services.startup.internal;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.startup.StartupService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StartupServiceImpl extends ProviderBase implements StartupService {
    private final List<Runnable> startupListeners = new ArrayList<>();

    public StartupServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void subscribeStartupListener(Runnable runnable) {
        this.startupListeners.add(runnable);
    }

    @Override
    public void raiseStartupFinished() {
        // The list is never cleared, so raising twice runs every listener again, and a listener
        // that throws stops the ones after it.
        for (Runnable listener : startupListeners) {
            listener.run();
        }
    }
}
