package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.ProxyInfo;

/**
 * Service interface used for communicating information about proxies.
 */
public interface ProxyService<T> {
    /**
     * Get a proxy from the IDE.
     *
     * @return the proxy, if available
     */
    T getRawProxyFromIde();

    /**
     * Converts {@link T} to an {@link ProxyInfo}.
     *
     * @param proxyToConvert the proxy to convert
     * @return the new one when converted
     */
    ProxyInfo convertToProxyInfo(T proxyToConvert);

    /**
     * Set a proxy on the Controller.
     *
     * @param proxy the proxy to set
     */
    void setProxy(ProxyInfo proxy);

    /**
     * Syncs the IDE proxy with the Controller.
     */
    void syncProxy();
}
