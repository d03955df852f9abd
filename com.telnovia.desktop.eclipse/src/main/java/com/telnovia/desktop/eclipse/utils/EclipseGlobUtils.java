package com.telnovia.desktop.eclipse.utils;

import java.util.regex.Pattern;

/**
 * Provides Utility methods related to Paths.
 *
 */
public class EclipseGlobUtils {
    /**
     * Matches either '/' or '\', so patterns work with both Unix and Windows separators.
     */
    private static final String DIRECTORY_PATTERN = "[/\\\\]"; //$NON-NLS-1$
    private static final String NOT_DIRECTORY_PATTERN = "[^/\\\\]"; //$NON-NLS-1$
    /**
     * Characters escaped as regex literals. '*' and '?' are not in this list because the switch
     * handles them as glob wildcards.
     */
    private static final String SPECIAL_CHARS = ".()[] {}+|^$@%"; //$NON-NLS-1$

    /**
     * Converts a glob pattern to a regular expression string
     * 
     */
    public static String globToRegexString(String globPattern) {
        // Leading and trailing whitespace is removed before conversion.
        final String trimmedString = globPattern.trim();
        final StringBuilder builder = new StringBuilder();
        final int length = trimmedString.length();

        char c;
        for (int i = 0; i < length; i++) {
            c = trimmedString.charAt(i);

            switch (c) {
            case '*': {
                final int j = i + 1;
                final int k = j + 1;
                // "**" counts as a path wildcard only as a whole segment: at the start or after a
                // separator, and followed by a separator or the end. Anything else, such as "a**",
                // falls through to a single-segment "*".
                if ((i == 0 || isSeparator(trimmedString.charAt(i - 1))) //
                        && j < length && trimmedString.charAt(j) == '*' //
                        && (k == length || isSeparator(trimmedString.charAt(k)))) {
                    if (i == 0 && k < length) {
                        // e.g. **/foo matches x/foo
                        // e.g. **/foo matches foo
                        builder.append("(.*" + DIRECTORY_PATTERN + "|)");
                        // Setting i to k skips the second '*' and the following separator; the
                        // loop increment then moves past them.
                        i = k; // eat the * as well
                        break;
                    }
                    if (i > 1) {
                        // e.g. x/** matches x/foo and x/bar/gee
                        // e.g. x/** matches x
                        builder.setLength(builder.length() - DIRECTORY_PATTERN.length());
                        builder.append("(" + DIRECTORY_PATTERN + ".*|)");
                        i = j; // eat the * as well
                        break;
                    }
                    // e.g. ** matches foo/bar and foo
                    builder.append(".*");
                    i = j; // eat the * as well
                    break;
                }
                // A plain '*' matches any run of characters within one path segment, never
                // crossing a separator.
                builder.append(NOT_DIRECTORY_PATTERN + "*");
                break;
            }
            case '?':
                builder.append(NOT_DIRECTORY_PATTERN);
                break;
            case '/':
            case '\\':
                // A trailing separator means "anything under this directory", so "x/" matches
                // "x/foo" but not "x" on its own.
                if (i + 1 == length) {
                    builder.append("(" + DIRECTORY_PATTERN + ".*)");
                } else {
                    builder.append(DIRECTORY_PATTERN);
                }
                break;
            default:
                if (SPECIAL_CHARS.indexOf(c) != -1) {
                    // escape regexp special character
                    builder.append('\\');
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Converts a glob pattern to a compiled regex pattern
     * 
     */
    public static Pattern globToRegexPattern(String glob) {
        // Throws PatternSyntaxException if the generated regex is invalid.
        return Pattern.compile(globToRegexString(glob));
    }

    /**
     * Returns <code>true</code> if the given character is a file or directory separator.
     *
     * @param character
     *            the character to be tested
     * @return <code>true</code> if the given character is a file or directory separator
     */
    private static boolean isSeparator(char character) {
        return (character == '\\') || (character == '/');
    }
}
