/*
 * Declares one operation, browse, which receives the URL to display.
 */
package com.telnovia.desktop.core.services;

import java.net.URL;

public interface WebBrowserService {
    void browse(URL url);
}
