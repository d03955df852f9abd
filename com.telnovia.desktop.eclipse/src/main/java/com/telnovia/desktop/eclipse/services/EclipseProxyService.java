/*
 * Reads Eclipse's network proxy settings and turns them into the controller's ProxyInfo message.
 * getRawProxyFromIde takes a snapshot of the proxy flags, the non-proxied hosts and the per-scheme
 * proxy data from the Eclipse proxy service and preferences. convertToProxyInfo then chooses no
 * proxy, the system proxy, or a manual proxy built from those values.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProxyService;
import com.telnovia.desktop.eclipse.utils.EclipseRawProxySettings;
import com.telnovia.desktop.eclipse.utils.ProxyUtil;
import com.telnovia.sig.desktop.controller.ManualProxy;
import com.telnovia.sig.desktop.controller.NoProxy;
import com.telnovia.sig.desktop.controller.ProxyInfo;
import com.telnovia.sig.desktop.controller.SystemProxy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.ByteString;

/**
 * Gets proxy settings from Eclipse.
 */
public class EclipseProxyService extends AbstractProxyService<EclipseRawProxySettings> {
    public EclipseProxyService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public EclipseRawProxySettings getRawProxyFromIde() {
        IProxyService proxyService = ProxyUtil.getIProxyService();

        EclipseRawProxySettings rawProxySettings = new EclipseRawProxySettings();
        rawProxySettings.proxiesEnabled = proxyService.isProxiesEnabled();
        // System proxies count only when the platform has them and they are also enabled.
        rawProxySettings.useSystemProxies = proxyService.hasSystemProxies() && proxyService.isSystemProxiesEnabled();

        // Hosts are stored as one string separated by "|"; for example, "localhost|buildhost"
        // gives two entries.
        rawProxySettings.nonProxiedHosts = Arrays.asList(ConfigurationScope.INSTANCE.getNode("org.eclipse.core.net").get("nonProxiedHosts", "").split("\\|"));
        // Splitting an empty preference yields one empty string, which is replaced by an empty
        // list so that no blank host is passed on.
        if (rawProxySettings.nonProxiedHosts.size() == 1 && rawProxySettings.nonProxiedHosts.get(0).isEmpty()) {
            rawProxySettings.nonProxiedHosts = new ArrayList<>();
        }

        rawProxySettings.httpProxyData = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
        rawProxySettings.httpsProxyData = proxyService.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
        rawProxySettings.socksProxyData = proxyService.getProxyData(IProxyData.SOCKS_PROXY_TYPE);

        return rawProxySettings;
    }

    @Override
    public ProxyInfo convertToProxyInfo(EclipseRawProxySettings rawProxyInfo) {
        ProxyInfo.Builder builder = ProxyInfo.newBuilder();
        // Disabled proxies take precedence over everything else, and system proxies take
        // precedence over manual data.
        if (rawProxyInfo.proxiesEnabled) {
            if (rawProxyInfo.useSystemProxies) {
                builder.setSystemProxy(SystemProxy.newBuilder());
            } else {
                ManualProxy.Builder manualBuilder = ManualProxy.newBuilder();
                manualBuilder.addAllNoProxyFor(rawProxyInfo.nonProxiedHosts);

                boolean atLeastOneSupportedProxyConfigured = false;

                IProxyData httpProxy = rawProxyInfo.httpProxyData;
                if (httpProxy != null && httpProxy.getHost() != null && httpProxy.getPort() != -1) {
                    manualBuilder.setHttpUrl(String.format("http://%s:%d", httpProxy.getHost(), httpProxy.getPort()));
                    atLeastOneSupportedProxyConfigured = true;
                    //TODO: need to confirm that this is right. Can auth info exists for scheme but not globally?
                    if (httpProxy.isRequiresAuthentication()) {
                            // Credentials come from the same proxy entry: the user id as is and
                            // the password as its UTF-8 bytes.
                            manualBuilder.setHttpAuthInfo(ManualProxy.AuthInfo.newBuilder()
                                    .setUserName(httpProxy.getUserId())
                                    .setPassword(ByteString.copyFrom(httpProxy.getPassword().getBytes(StandardCharsets.UTF_8))));
                    }
                }

                IProxyData httpsProxy = rawProxyInfo.httpsProxyData;
                if (httpsProxy != null && httpsProxy.getHost() != null && httpsProxy.getPort() != -1) {
                    manualBuilder.setHttpsUrl(String.format("https://%s:%d", httpsProxy.getHost(), httpsProxy.getPort()));
                    atLeastOneSupportedProxyConfigured = true;
                    //TODO: need to confirm that this is right. Can auth info exists for scheme but not globally?
                    if (httpsProxy.isRequiresAuthentication()) {
                        manualBuilder.setHttpsAuthInfo(ManualProxy.AuthInfo.newBuilder()
                            .setUserName(httpsProxy.getUserId())
                            .setPassword(ByteString.copyFrom(httpsProxy.getPassword().getBytes(StandardCharsets.UTF_8))));
                    }
                }

                IProxyData socksProxy = rawProxyInfo.socksProxyData;
                if (!atLeastOneSupportedProxyConfigured && socksProxy != null && socksProxy.getHost() != null && socksProxy.getPort() != -1) {

                    manualBuilder.setHttpUrl(String.format("socks://%s:%d", socksProxy.getHost(), socksProxy.getPort()));
                    manualBuilder.setHttpsUrl(String.format("socks://%s:%d", socksProxy.getHost(), socksProxy.getPort()));
                }

                // Set even when no scheme was configured, which yields a manual proxy carrying
                // only the no-proxy hosts.
                builder.setManualProxy(manualBuilder);
            }
        } else {
            builder.setNoProxy(NoProxy.newBuilder());
        }

        return builder.build();
    }
}
