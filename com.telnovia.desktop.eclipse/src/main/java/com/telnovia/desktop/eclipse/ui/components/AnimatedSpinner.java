package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.widgets.Composite;

/**
 * This special AnimatedImage acts as a single place for the spinner creation, ensuring that spinner settings are the same
 * across all views.
 *
 */
public class AnimatedSpinner extends AnimatedImage {

	// @formatter:off
	public static final String SPINNER_PREFERENCES_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_preferences.gif"; // GEN-LOCALIZE IGNORE
	public static final String SPINNER_PREFERENCES_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_preferences.gif"; // GEN-LOCALIZE IGNORE
	public static final String SPINNER_MAC_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_mac.gif"; // GEN-LOCALIZE IGNORE
	public static final String SPINNER_MAC_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_mac.gif"; // GEN-LOCALIZE IGNORE
	public static final String SPINNER_TRANSPARENT_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_transparent.gif"; // GEN-LOCALIZE IGNORE
	public static final String SPINNER_TRANSPARENT_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_transparent.gif"; // GEN-LOCALIZE IGNORE

	/**
	 * Constructor to create the spinner which uses the spinner animation matching the current theme.
	 * Parameter that toggles whether the spinner is being used in the preferences menu since this menu has a different
	 * background.
	 *
	 * @param parent composite which is the spinner's parent (cannot be null)
	 * @param style style of the spinner
	 * @param inPreferences whether the spinner is being used in the preferences menu
	 * @param width the scaled width of the spinner
	 * @param height the scaled height of the spinner
	 */
	public AnimatedSpinner(Composite parent, int style, boolean inPreferences,  int width, int height) {
		// Passed as a Supplier, not a path, so the parent can ask again on each theme change and
		// pick the matching file.
		super(parent, style, width, height, () -> getSpinnerFilePath(inPreferences));
	}

	/**
	 * Returns the correct spinner file path resource given the current theme and whether the spinner is being
	 * used in an Eclipse preferences menu.
	 *
	 * @param inPreferences whether the spinner is being used in the preferences menu
	 * @return the file path of a spinner resource
	 */
	public static String getSpinnerFilePath(boolean inPreferences) {
		// Any theme other than LIGHT falls through to the dark assets.
		if (ThemeUtils.getCurrentTheme() == ThemeUtils.Theme.LIGHT) {
			// The preferences check precedes the platform check, so preference pages use the
			// preferences asset even on macOS.
			if (inPreferences) {
				return SPINNER_PREFERENCES_LIGHT_THEME_PATH;
			} else if (ArchUtils.isMac()) {
				return SPINNER_MAC_LIGHT_THEME_PATH;
			}

			// Non-preference use off macOS gets the transparent variant.
			return SPINNER_TRANSPARENT_LIGHT_THEME_PATH;
		} else {
			if (inPreferences) {
				return SPINNER_PREFERENCES_DARK_THEME_PATH;
			} else if (ArchUtils.isMac()) {
				return SPINNER_MAC_DARK_THEME_PATH;
			}

			 return SPINNER_TRANSPARENT_DARK_THEME_PATH;
		}
	}
	// @formatter:on
}
