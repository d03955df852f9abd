/*
 * Loads images by path from one fixed plugin and returns null when no descriptor is found for that
 * path. Otherwise each call creates a new SWT Image, which the caller must dispose.
 */
package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PluginImageCreator {

	private final String pluginId;

	public PluginImageCreator(String pluginId) {
		this.pluginId = pluginId;
	}

	public Image image(String path) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
		if (descriptor == null) {
			return null;
		}
		return descriptor.createImage();
	}
}
