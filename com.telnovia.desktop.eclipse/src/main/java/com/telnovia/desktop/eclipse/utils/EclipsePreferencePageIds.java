/*
 * Holds the workbench preference page IDs for the annotations and key bindings pages.
 */
package com.telnovia.desktop.eclipse.utils;

public class EclipsePreferencePageIds {

    public static final String HIGHLIGHTING_PAGE_ID = "org.eclipse.ui.editors.preferencePages.Annotations";

    public static final String KEYS_PAGE_ID = "org.eclipse.ui.preferencePages.Keys";
}
