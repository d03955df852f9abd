/*
 * Turns strings into java.net.URL values without throwing: createUrl gives an empty Optional for
 * null or malformed input and logs the malformed case as a warning. createUrlAndRun builds on it
 * to run a callback, and isValidUrl builds on it to test validity.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Consumer;

public class UrlUtils {
    private static final CSLogger logger = Logger.getLogger(UrlUtils.class.getName());

    public static Optional<URL> createUrl(String urlString) {
        try {
            // Null is returned empty before parsing, so it is not logged as malformed.
            if (urlString == null) {
                return Optional.empty();
            }
            URL url = new URL(urlString);
            return Optional.of(url);
        } catch (MalformedURLException e) {
            logger.warn("Malformed URL: " + urlString, e);
        }
        return Optional.empty();
    }

    public static boolean createUrlAndRun(String urlString, Consumer<URL> urlConsumer) {
        Optional<URL> url = createUrl(urlString);
        url.ifPresent(urlConsumer);
        // True exactly when the consumer was called.
        return url.isPresent();
    }

    public static boolean isValidUrl(String urlString) {
        return createUrl(urlString).isPresent();
    }
}
