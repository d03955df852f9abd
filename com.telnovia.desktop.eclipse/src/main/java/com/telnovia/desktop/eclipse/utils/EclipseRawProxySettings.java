package com.telnovia.desktop.eclipse.utils;

import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;

/**
 * Convenience class for transferring raw proxy settings between the Eclipse environment and Core's abstracted proxy settings.
 *
 */
public class EclipseRawProxySettings {
    /**
     * Public mutable fields with no validation; any of the proxy data fields may be left null.
     */
    public boolean proxiesEnabled;
    public boolean useSystemProxies;
    public List<String> nonProxiedHosts;
    public IProxyData httpProxyData;
    public IProxyData httpsProxyData;
    public IProxyData socksProxyData;
}
