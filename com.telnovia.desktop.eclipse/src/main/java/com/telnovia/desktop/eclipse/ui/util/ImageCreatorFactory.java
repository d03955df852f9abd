/*
 * Builds a PluginImageCreator bound to the given plugin id.
 */
package com.telnovia.desktop.eclipse.ui.util;

public class ImageCreatorFactory {

	public static PluginImageCreator imageCreatorForPlugin(String pluginId) {
		return new PluginImageCreator(pluginId);
	}
}
