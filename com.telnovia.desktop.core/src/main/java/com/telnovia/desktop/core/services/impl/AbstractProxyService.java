/*
 * Pushes proxy settings to the controller's configuration service and notifies plugin-state
 * listeners once the controller answers. syncProxy reads the IDE's raw proxy value of type T,
 * converts it with convertToProxyInfo and hands the result to setProxy. Both methods are final, so
 * subclasses supply only getRawProxyFromIde and convertToProxyInfo.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ProxyService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.ProxyInfo;
import com.telnovia.sig.desktop.controller.services.config.SetProxyRequest;
import com.telnovia.sig.desktop.controller.services.config.SetProxyResponse;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProxyService<T> extends ProviderBase implements ProxyService<T> {
    private static final CSLogger logger = Logger.getLogger(AbstractProxyService.class.getName());

    public AbstractProxyService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public final void setProxy(ProxyInfo proxyInfo) {
        // The request carries the current analysis context id along with the proxy info.
        SetProxyRequest setProxyRequest = SetProxyRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .setProxyinfo(proxyInfo)
                .build();

        getServiceProvider().getService(ControllerClientService.class)
                .getConfigurationService()
                .map(configurationService -> {
                    Fluent.beginOnBackgroundThread()
                            .thenAsync(t -> configurationService.setProxy(setProxyRequest))
                            .then((Consumer<SetProxyResponse>) setProxyResponse -> {
                                // A null response triggers no notification, so listeners hear
                                // CONTROLLER_PROXY_STATE_CHANGED only after the controller
                                // returned a response.
                                if (setProxyResponse != null) {
                                    getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.CONTROLLER_PROXY_STATE_CHANGED);
                                }
                            });
                    return null;
                });
    }

    @Override
    public final void syncProxy() {
        logger.info("Detected change in IDE proxy settings. Syncing proxy settings.");
        setProxy(convertToProxyInfo(getRawProxyFromIde()));
    }
}
