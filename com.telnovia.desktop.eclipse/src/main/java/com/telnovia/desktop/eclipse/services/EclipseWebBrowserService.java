package com.telnovia.desktop.eclipse.services;

import com.google.common.base.Function;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens URLs through the workbench's browser support, in the external browser the user chose in
 * the Eclipse preferences. Callers may be on any thread; the browser is opened on the UI thread.
 */
public class EclipseWebBrowserService implements WebBrowserService {
    private static final CSLogger logger = Logger.getLogger(EclipseWebBrowserService.class.getName());

    @Override
    public void browse(URL url) {
        // Returns at once; the browser opens later on the UI thread, so a failure shows only in
        // the log.
        Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
            try {
                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
            } catch (PartInitException e) {
                // A failure is only logged; the caller is not told.
                logger.error("Unable to open the browser for " + url, e);
            }
            // The Function must return something, and null is the only Void value.
            return null;
        });
    }
}
