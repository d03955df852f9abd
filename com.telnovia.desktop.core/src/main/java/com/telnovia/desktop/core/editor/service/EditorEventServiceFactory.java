/*
 * Binds EditorEventService to its implementation: getInterfaceType names the interface the base
 * factory exposes, and createProvider builds an EditorEventServiceImpl around the given service
 * provider.
 */
package com.telnovia.desktop.core.editor.service;

import com.telnovia.desktop.core.editor.service.internal.EditorEventServiceImpl;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class EditorEventServiceFactory extends AbstractProviderFactory<EditorEventService, EditorEventServiceImpl> {

	@Override
	protected EditorEventServiceImpl createProvider(ServiceProvider serviceProvider) {
		return new EditorEventServiceImpl(serviceProvider);
	}

	@Override
	protected Class<EditorEventService> getInterfaceType() {
		return EditorEventService.class;
	}

}
