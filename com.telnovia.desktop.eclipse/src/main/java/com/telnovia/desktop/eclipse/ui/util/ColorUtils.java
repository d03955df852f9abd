package com.telnovia.desktop.eclipse.ui.util;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;

public class ColorUtils {

	private static final CSLogger logger = Logger.getLogger(ColorUtils.class.getName());

	/**
	 * Ids under which colors are looked up in the JFace color registry by getColor; a key with
	 * nothing registered yields null there.
	 */
	public static final String ERROR_TEXT_COLOR_KEY = "com.telnovia.desktop.eclipse.preferences.colors.ERROR_TEXT";
	public static final String SUCCESS_TEXT_COLOR_KEY = "com.telnovia.desktop.eclipse.preferences.colors.SUCCESS_TEXT";
	public static final String HIGHLIGHT_TEXT_COLOR_KEY = "com.telnovia.desktop.eclipse.preferences.colors.HIGHLIGHT_TEXT";
	public static final String HYPERLINK_COLOR_KEY = "com.telnovia.desktop.eclipse.preferences.colors.HYPERLINK";

	/**
	 * Returns the color registered with the passed id in the
	 * JFace color registry. If an unknown id was passed, null
	 * is returned.
	 */
	public static Color getColor(String colorId) {
		Color color = JFaceResources.getColorRegistry().get(colorId);
		// An unknown id is only logged, not treated as an error, so callers must handle a null
		// color themselves.
		if (color == null) {
			logger.warn("Requested unknown color id: " + colorId);
		}
		return color;
	}
}
