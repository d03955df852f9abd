/*
 * Tags SWT controls with CSS ids and class names for the Eclipse CSS theming engine, reads the
 * workbench theme preference to classify it as light or dark, and passes color-registry changes on
 * to registered listeners. The set methods only store widget data, while the change methods also
 * reskin the control so the new style shows at once. A static initializer adds one listener to the
 * JFace color registry when the class loads. When one of four color keys changes, that listener
 * calls every entry in a shared static list, and listeners tied to a control are removed when the
 * control is disposed.
 */
package com.telnovia.desktop.eclipse.ui.util;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

public class ThemeUtils {
	
	/**
	 * Result type of getCurrentTheme; there is no unknown value, so an unrecognized theme is
	 * reported as LIGHT.
	 */
	public enum Theme {
		LIGHT,
		DARK
	}

	private static final CSLogger logger = Logger.getLogger(ThemeUtils.class.getName());

	// Eclipse Theme items
	public static final String ECLIPSE_THEME_PREFERENCE_NODE = "org.eclipse.e4.ui.css.swt.theme";
	/**
	 * Key inside the theme preference node that holds the active theme id; getCurrentTheme matches
	 * its value by substring against the two base names below.
	 */
	public static final String ECLIPSE_THEME_KEY = "themeid";
	public static final String ECLIPSE_DARK_THEME_BASE_NAME = "org.eclipse.e4.ui.css.theme.e4_dark";
	public static final String ECLIPSE_LIGHT_THEME_BASE_NAME = "org.eclipse.e4.ui.css.theme.e4_default";

	// CSS Constants
	public static final String CSS_ID = "org.eclipse.e4.ui.css.id";
	/**
	 * Widget data key written by setCssClass and changeCssClass.
	 */
	public static final String CSS_CLASS = "org.eclipse.e4.ui.css.CssClassName";

	// CodeSight Styles
	public static final String CSS_CLASS_PREFERENCES__BACKGROUND = "preferences__background";
	public static final String CSS_CLASS_PREFERENCES__BUTTON_HOVER = "preferences__button_hover";
	public static final String CSS_CLASS_PREFERENCES__AUTHENTICATION_TAB_SELECTED = "preferences__authentication_tab_selected";
	public static final String CSS_CLASS_PREFERENCES__AUTHENTICATION_TAB_NOT_SELECTED = "preferences__authentication_tab_not_selected";
	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_SUCCESS = "preferences__export_logs_success";
	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_SUCCESS_LABEL = "preferences__export_logs_success_label";
	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_ERROR = "preferences__export_logs_error";
	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_ERROR_LABEL = "preferences__export_logs_error_label";
	public static final String CSS_CLASS_PREFERENCES__FINE_PRINT = "preferences__fine_print";
	public static final String CSS_CLASS_DIALOG__BACKGROUND = "dialog__background";
	public static final String CSS_CLASS_PRODUCTS_TAB__BACKGROUND = "products_tab__background";

	public static final String CSS_CLASS_SELECTED_BUTTON_BACKGROUND = "selected_button";
	public static final String CSS_CLASS_DESELECTED_BUTTON_BACKGROUND = "deselected_button";
	public static final String CSS_CLASS_DISABLED_BUTTON_BACKGROUND = "disabled_button";
	public static final String CSS_CLASS_SCAN_BUTTON_TEXT = "scan_button";

	// CSS IDs
	public static final String CSS_ID_PREFERENCES__PROXY_NO_PROXY_AREA = "preferences__proxy_no_proxy_area";

	/**
	 * Only stores the id; a control that is already painted keeps its old look until it is
	 * reskinned, which changeCssId does.
	 */
	public static void setCssId(Control control, String id) {
		control.setData(CSS_ID, id);
	}
	
	public static void changeCssId(Control control, String newId) {
		control.setData(CSS_ID, newId);
		// SWT.ALL reskins this control and all of its descendants, so children whose styles depend
		// on the parent's id are updated too.
		control.reskin(SWT.ALL);
	}

	public static void setCssClass(Control control, String cssClass) {
		control.setData(CSS_CLASS, cssClass);
	}

	public static void changeCssClass(Control control, String newClass) {
		control.setData(CSS_CLASS, newClass);
		control.reskin(SWT.ALL);
	}


	/**
	 * Reads the instance-scope preference and checks the light base name before the dark one; for
	 * example the id "org.eclipse.e4.ui.css.theme.e4_dark" does not contain the light name but
	 * does contain the dark one, so DARK is returned. A null or unmatched id is logged at debug
	 * level and falls through to LIGHT.
	 */
	public static Theme getCurrentTheme() {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(ECLIPSE_THEME_PREFERENCE_NODE);
		String currentTheme = node.get(ECLIPSE_THEME_KEY, null);
		if (currentTheme != null) {
			if (currentTheme.contains(ECLIPSE_LIGHT_THEME_BASE_NAME)) {
				return Theme.LIGHT;
			} else if (currentTheme.contains(ECLIPSE_DARK_THEME_BASE_NAME)) {
				return Theme.DARK;
			} else {
				logger.debug("Current theme is not recognized. Defaulting to light theme. Theme ID: " + currentTheme);
			}
		} else {
			logger.debug("Current theme was null. Defaulting to light theme");
		}

		return Theme.LIGHT;
	}

	/**
	 * Shared by every caller and by the color-registry callback; add and remove change it
	 * directly, and the contains checks keep equal listeners from being stored twice.
	 */
	private static List<IThemeChangeListener> themeChangeListeners = new ArrayList<>();

	static {
		// Registered once, when the class is first loaded, and never removed.
		JFaceResources.getColorRegistry().addListener(new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();
				// Only these four color keys trigger notification; any other registry change is
				// ignored.
				if ("com.telnovia.desktop.eclipse.preferences.colors.ERROR_TEXT".equals(property)
					|| "com.telnovia.desktop.eclipse.preferences.colors.SUCCESS_TEXT".equals(property)
					|| "com.telnovia.desktop.eclipse.preferences.colors.HIGHLIGHT_TEXT".equals(property)
					|| "com.telnovia.desktop.eclipse.preferences.colors.HYPERLINK".equals(property)) {
					// Listeners are called in the order they were registered.
					for (IThemeChangeListener listener : themeChangeListeners) {
						listener.onThemeChange();
					}
				}
			}
		});
	}

	/**
	 * An equal listener that is already registered is ignored, so it still gets one call per
	 * change.
	 */
	public static void addListener(IThemeChangeListener listener) {
		if (!themeChangeListeners.contains(listener)) {
			themeChangeListeners.add(listener);
		}
	}

	public static void addListenerForControl(Control control, IThemeChangeListener listener) {
		// The dispose hook is attached only when the listener is newly added; a listener
		// registered earlier through addListener gets no hook and stays until removeListener is
		// called.
		if (!themeChangeListeners.contains(listener)) {
			themeChangeListeners.add(listener);
			control.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent event) {
					removeListener(listener);
				}
			});
		}
	}

	public static void removeListener(IThemeChangeListener listener) {
		// Removes the first equal entry and does nothing if the listener is absent.
		themeChangeListeners.remove(listener);
	}

	public interface IThemeChangeListener {
		void onThemeChange();
	}

	/**
	 * The accessor hands out the live list rather than a copy, so tests can inspect and change the
	 * registrations directly.
	 */
	public static TestAccessor getTestAccessor() { return new TestAccessor(); }

	public static class TestAccessor {
		private TestAccessor() {
			/* private constructor */
		}

		public List<IThemeChangeListener> getThemeChangeListeners() { return themeChangeListeners; }
	}
}
