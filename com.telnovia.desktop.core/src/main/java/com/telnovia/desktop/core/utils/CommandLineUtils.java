/*
 * Wraps one command-line argument in double quotes when its value holds a space, question mark,
 * asterisk or double quote, escaping inner quotes with a backslash.
 */
package com.telnovia.desktop.core.utils;

public class CommandLineUtils {

    public static String quoteAndEscapeToFormSingleCommandLineArgumentWord(String string) {
        if (string == null) {
            return "";
        }
        String value = string;
        int indexOfEqualSign = string.indexOf('=');
        // Only an equals sign after the first character splits off a key, so for -Dname=a b just
        // "a b" is tested, giving -Dname="a b"; a value already wrapped in quotes returns the
        // whole string unchanged.
        if (indexOfEqualSign > 0) {
            value = string.substring(indexOfEqualSign + 1);
        }
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            return string;
        }
        if (value.contains(" ") || value.contains("?") || value.contains("*") || value.contains("\"")) {
            if(indexOfEqualSign > 0) {
                String key = string.substring(0,indexOfEqualSign + 1);
                return key + "\"" + escapeSubstringForSingleSubargumentOfACommandLineArgument(value) + "\"";
            }
            return "\"" + escapeSubstringForSingleSubargumentOfACommandLineArgument(value) + "\"";
        }
        return string;
    }

    private static String escapeSubstringForSingleSubargumentOfACommandLineArgument(String string) {
        return string.replace("\"", "\\\"");
    }
}
