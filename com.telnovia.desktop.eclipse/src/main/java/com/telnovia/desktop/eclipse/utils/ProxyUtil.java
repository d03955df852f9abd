/*
 * Fetches the platform IProxyService from the OSGi service registry through this plugin's bundle
 * context; each call looks up the reference again.
 */
package com.telnovia.desktop.eclipse.utils;

import com.telnovia.desktop.eclipse.Activator;

import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ProxyUtil {

    public static IProxyService getIProxyService() {
        BundleContext bundleContext = Activator.getDefault().getBundleContext();
        ServiceReference<IProxyService> serviceReference = bundleContext.getServiceReference(IProxyService.class);
        IProxyService proxyService = bundleContext.getService(serviceReference);
        return proxyService;
    }
}
