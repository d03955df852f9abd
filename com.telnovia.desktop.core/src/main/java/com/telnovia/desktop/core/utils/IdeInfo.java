/*
 * Mutable static IDE details, all null until assigned; log file names use the name.
 */
package com.telnovia.desktop.core.utils;

public enum IdeInfo {;
  public static String name = null;
  public static String version = null;
  public static String build = null;
}
