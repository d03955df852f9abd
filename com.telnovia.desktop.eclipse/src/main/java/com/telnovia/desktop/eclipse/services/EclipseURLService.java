/*
 * Eclipse binding of the shared URL service. It adds no behavior to AbstractURLService and only
 * passes the ServiceProvider through.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractURLService;

public class EclipseURLService extends AbstractURLService {
    public EclipseURLService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }
}
