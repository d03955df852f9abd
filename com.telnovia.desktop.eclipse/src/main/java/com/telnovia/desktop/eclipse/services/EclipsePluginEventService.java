package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.events.AbstractPluginEventService;

/**
 * Eclipse implementation of the product specific event service to allow listening for product events.
 *
 */
public class EclipsePluginEventService extends AbstractPluginEventService {

}
