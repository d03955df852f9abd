/*
 * Holds the IDE name and version in static fields shared by all callers; each reads as null until
 * its setter runs.
 */
package com.telnovia.desktop.core.utils.settings;

public class IdeInfoSettings {
	private static String ideName;
	private static String ideVersion;

	public static void setIdeName(String ide) {
		IdeInfoSettings.ideName = ide;
	}

	public static void setIdeVersion(String version) {
		IdeInfoSettings.ideVersion = version;
	}

	public static String getIdeName() {
		return ideName;
	}

	public static String getIdeVersion() {
		return ideVersion;
	}

}
