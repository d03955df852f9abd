/*
 * Keeps the proxy service's configuration in step with the Eclipse network proxy settings.
 * Construction pushes the current settings once through syncProxy. After startListening registers
 * the shared listener with the platform proxy service, each change event schedules a background
 * task that sleeps 100 ms and then syncs again. stopListening removes that same field instance, so
 * the removal matches the earlier registration.
 */
package com.telnovia.desktop.eclipse.listener;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.ProxyService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.utils.ProxyUtil;

import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyService;

public class ProxySettingsChangeListener {
    private static final CSLogger logger = Logger.getLogger(ProxySettingsChangeListener.class.getName());

    /**
     * Kept in a field so the identical lambda instance is both added and removed. The event's
     * contents are ignored, and the sync runs off the thread that delivered the event.
     */
    private IProxyChangeListener proxyChangeListener = proxyChangeEvent -> {
        logger.debug("Proxy settings change detected.");
        Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> waitAndNotifyProxySettingsChanged((Void) ignored));
    };

    public ProxySettingsChangeListener() {
        notifyProxySettingsChanged();
    }

    public void startListening() {
        logger.debug("Listening for proxy configuration changes...");
        IProxyService proxyService = ProxyUtil.getIProxyService();
        proxyService.addProxyChangeListener(proxyChangeListener);
    }

    public void stopListening() {
        IProxyService proxyService = ProxyUtil.getIProxyService();
        proxyService.removeProxyChangeListener(proxyChangeListener);
        logger.debug("Stopped listening for proxy configuration changes.");
    }

    private void notifyProxySettingsChanged() {
        EclipseIDE.getServiceProvider()
            .getService(ProxyService.class)
            .syncProxy();
    }

    private ListenableFuture<Void> waitAndNotifyProxySettingsChanged(Void p) throws Exception {
        Thread.sleep(100);
        notifyProxySettingsChanged();
        return null;
    }
}
