/*
 * Fetches the configuration for the active analysis context from the controller and turns its
 * proxy settings into display text passed to a callback. refreshProxySettings builds the request
 * and sends it through the configuration service. On a response carrying a proxy config, it runs
 * getProxyStatusInfo and then getProxyStatusText. getProxyStatusInfo chooses among no proxy,
 * system proxy, or manual HTTP and HTTPS hosts, and createProxyStatusInfo sets the flags that
 * decide the layout of the text.
 */
package com.telnovia.desktop.core.utils.config;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.HttpProxyConfig;
import com.telnovia.sig.desktop.controller.ProxyConfig;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public class ProxyConfigUtils {
    public static void refreshProxySettings(ServiceProvider serviceProvider, Consumer<String> handleProxyStatus) {
        GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
                .setContextId(serviceProvider.getService(AnalysisContextService.class).getContextId())
                .build();
        // The value returned by map is discarded, so handleProxyStatus is the only output, and it
        // is not called when any part of the proxy config is missing.
        serviceProvider.getService(ControllerClientService.class).getConfigurationService().map(configurationService ->
                Fluent.begin(configurationService.getConfiguration(request)).then((Consumer<GetConfigurationResponse>) response -> {
                    if (response != null && response.getUserConfig() != null && response.getUserConfig().getProxyConfig() != null) {
                        handleProxyStatus.accept(
                                ProxyConfigUtils.getProxyStatusText(ProxyConfigUtils.getProxyStatusInfo(response.getUserConfig().getProxyConfig()))
                        );
                    }
                })
        );
    }

    private static String getProxyStatusText(AuthenticationView.ProxyStatusInfo proxyStatusInfo) {
        // A bare value with no label, such as the no-proxy message when neither manual proxy is
        // enabled.
        if (proxyStatusInfo.showNoLabel) {
            return proxyStatusInfo.httpProxyStatus;
        }

        // Combined means both sides hold the same non-empty host, e.g. both "proxy:8080", so one
        // label is enough; otherwise two labelled lines are joined by a newline.
        if (proxyStatusInfo.showCombinedLabel) {
            return MessageFormat.format(Messages.getMessage("AuthenticationProxyBoth"), proxyStatusInfo.httpProxyStatus);
        } else {
            return MessageFormat.format(Messages.getMessage("AuthenticationProxyHttpLabel"), proxyStatusInfo.httpProxyStatus) + '\n' +
                    MessageFormat.format(Messages.getMessage("AuthenticationProxyHttpsLabel"), proxyStatusInfo.httpsProxyStatus);
        }
    }

    private static AuthenticationView.ProxyStatusInfo getProxyStatusInfo(ProxyConfig proxyConfig) {
        // No-proxy is checked before system proxy, so if both are true the no-proxy message wins;
        // manual hosts are read only when both are false.
        if (proxyConfig.getNoProxy().getValue()) {
            return new AuthenticationView.ProxyStatusInfo(Messages.getMessage("AuthenticationProxyNoProxy"), true);
        } else if (proxyConfig.getUseSystemProxy().getValue()) {
            return new AuthenticationView.ProxyStatusInfo(Messages.getMessage("AuthenticationProxySystemProxy"), true);
        } else {
            String httpProxyStatus = getProxyHostAndPort(proxyConfig.getHttpProxyConfig());
            String httpsProxyStatus = getProxyHostAndPort(proxyConfig.getHttpsProxyConfig());
            return createProxyStatusInfo(httpProxyStatus, httpsProxyStatus);
        }
    }

    private static String getProxyHostAndPort(HttpProxyConfig httpProxyConfig) {
        // Returns "" unless the config exists and its enabled field is present and true with a
        // non-empty host; port 0 counts as unset, so host "proxy" gives "proxy" with port 0 and
        // "proxy:8080" with port 8080.
        if (httpProxyConfig != null && httpProxyConfig.hasEnabled() && httpProxyConfig.getEnabled().getValue()) {
            String hostName = httpProxyConfig.getHostName().getValue();
            if (!StringUtils.isEmpty(hostName)) {
                int port = httpProxyConfig.getPort().getValue();
                if (port != 0) {
                    return hostName + ":" + port;
                } else {
                    return hostName;
                }
            }
        }
        return "";
    }

    private static AuthenticationView.ProxyStatusInfo createProxyStatusInfo(String httpProxyStatus, String httpsProxyStatus) {
        // Flags come from the raw strings before empty sides are replaced, so two empty sides mean
        // no label rather than equal; "h:1" with "" sets neither flag, and the HTTPS line then
        // shows the no-proxy message.
        boolean showNoLabel = StringUtils.isEmpty(httpProxyStatus) && StringUtils.isEmpty(httpsProxyStatus);
        boolean showCombinedLabel = !showNoLabel && StringUtils.equals(httpProxyStatus, httpsProxyStatus);
        if (httpProxyStatus.isEmpty()) {
            httpProxyStatus = Messages.getMessage("AuthenticationProxyNoProxy");
        }
        if (httpsProxyStatus.isEmpty()) {
            httpsProxyStatus = Messages.getMessage("AuthenticationProxyNoProxy");
        }
        return new AuthenticationView.ProxyStatusInfo(httpProxyStatus, httpsProxyStatus, showCombinedLabel, showNoLabel);
    }
}
