/*
 * Gives the shared telemetry base the IDE name and version for Eclipse. The name comes from the
 * running product and the version from the org.eclipse.platform bundle. When either source is
 * missing, the method logs an error and returns null instead of throwing.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractTelemetryService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EclipseTelemetryService extends AbstractTelemetryService {
    private static final CSLogger logger = Logger.getLogger(EclipseTelemetryService.class.getName());

    public EclipseTelemetryService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    public String getIDEName() {
        IProduct product = Platform.getProduct();
        if (product == null) {
            logger.error("Could not resolve the selected product to get the IDE name");
            return null;
        }
        return product.getName();
    }

    protected String getIDEVersion() {
        Bundle bundle = Platform.getBundle("org.eclipse.platform");
        if (bundle == null) {
            logger.error("Could not locate org.eclipse.platform bundle to get the IDE version");
            return null;
        }
        Version version = bundle.getVersion();
        // The qualifier is dropped. For example, bundle version 4.30.0.qualifier yields "4.30.0".
        return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
    }
}
