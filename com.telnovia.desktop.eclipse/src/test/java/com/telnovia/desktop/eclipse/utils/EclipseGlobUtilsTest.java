/*
 * Checks the glob-to-regex conversion through a helper that compiles the glob and requires the
 * whole path to match, not just a part of it.
 */
package com.telnovia.desktop.eclipse.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The include-path exclusion globs of a JavaScript project become the regexes the file-system
 * capture skips.
 */
class EclipseGlobUtilsTest {

    private static boolean matches(String glob, String path) {
        return EclipseGlobUtils.globToRegexPattern(glob).matcher(path).matches();
    }

    @Test
    void leadingDoubleStarMatchesAnyDepthButSingleStarStaysInOneSegment() {
        assertTrue(matches("**/node_modules/*", "node_modules/a.js"));
        assertTrue(matches("**/node_modules/*", "web/lib/node_modules/a.js"));
        assertFalse(matches("**/node_modules/*", "web/node_modules/pkg/a.js"));
        // A path with backslash separators still matches a glob written with "/".
        assertTrue(matches("**/*.min.js", "web\\js\\app.min.js"));
        assertFalse(matches("**/*.min.js", "web/js/app.js"));
    }

    @Test
    void trailingDoubleStarAndTrailingSeparatorCoverTheDirectory() {
        assertTrue(matches("build/**", "build"));
        assertTrue(matches("build/**", "build/a/b.js"));
        assertFalse(matches("build/**", "builds/a.js"));
        // A trailing "/" matches the directory's contents but not the bare directory name.
        assertTrue(matches("dist/", "dist/a.js"));
        assertFalse(matches("dist/", "dist"));
    }

    @Test
    void regexCharactersAreLiteralAndQuestionMarkIsOneCharacter() {
        // The parentheses and the dot are literal, so "lib1xjs" does not match.
        assertTrue(matches("lib(1).js", "lib(1).js"));
        assertFalse(matches("lib(1).js", "lib1xjs"));
        assertTrue(matches("a?.js", "ab.js"));
        // "?" stands for one character other than a separator.
        assertFalse(matches("a?.js", "a/.js"));
        // Surrounding blanks are dropped from the glob before it is converted.
        assertTrue(Pattern.matches(EclipseGlobUtils.globToRegexString("  *.js  "), "x.js"));
    }
}
