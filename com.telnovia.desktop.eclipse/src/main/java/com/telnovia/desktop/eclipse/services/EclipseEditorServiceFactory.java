/*
 * Creates a new EclipseEditorService each time EditorService is requested and returns null for any
 * other interface; cast gives the instance the caller's type parameter.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseEditorServiceFactory implements ProviderFactory {
	@Nullable
	@Override
	public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		// The identity test matches EditorService itself only, not subtypes.
		if (providerInterface == EditorService.class) {
			return providerInterface.cast(new EclipseEditorService());
		} else {
			return null;
		}
	}
}
