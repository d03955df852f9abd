/*
 * Finds the controller jar packaged in the third-party bundle and turns it into a file-system path
 * for the shared extraction logic. If the resource resolves to an unpacked location, that path is
 * returned directly. If it resolves inside a jar, the entry is copied into a fresh temporary
 * directory and the copy's path is returned. Every failure is logged and yields null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.controller.ControllerExtractionServiceImpl;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EclipseControllerExtractionService extends ControllerExtractionServiceImpl {

    public EclipseControllerExtractionService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    private static final CSLogger logger = Logger.getLogger(EclipseControllerExtractionService.class.getName());

    @Override
    protected Path getControllerResource() {

        Bundle bundle = Platform.getBundle("com.telnovia.desktop.thirdparty");
        if(bundle == null){
            logger.error("Could not locate com.telnovia.desktop.thirdparty bundle to extract the controller");
            return null;
        }

        // Searches the bundle recursively and takes the first jar matching the pattern. When
        // several match, which one wins depends on the bundle's enumeration order.
        Enumeration<URL> urlEnum = bundle.findEntries("/", "*controller-binaries-*-all.jar", true);
        URL resourceBundleLocation = null;
        if (urlEnum != null && urlEnum.hasMoreElements()) {
            resourceBundleLocation = urlEnum.nextElement();
        } else {
            logger.error("Could not locate controller resource");
            return null;
        }

        try {
            String resolvedResourceString = FileLocator.resolve(resourceBundleLocation).toString();
            // Spaces are percent-encoded because raw spaces in the resolved string would make
            // toURI throw URISyntaxException.
            URL resolvedResource = new URL(StringUtils.replaceAll(resolvedResourceString, " ", "%20"));

            logger.info("Controller location resolved to " + resolvedResource.getPath());

            // "!/" separates the outer archive from the entry path in a jar URL. Without it, the
            // resource is already a plain file on disk.
            if(!resolvedResource.toString().contains("!/")){
                return java.nio.file.Paths.get(resolvedResource.toURI());
            }

            JarURLConnection connection = (JarURLConnection)resolvedResource.openConnection();

            JarEntry jarEntry = connection.getJarEntry();

            // Keeps only the file-name part of the entry, dropping its folders inside the archive.
            String jarName = new File(jarEntry.getName()).getName();

            // createTempDirectory adds its own random suffix to the timestamped prefix, so each
            // call gets a new directory and earlier copies are left in place.
            Path tempDirectory = Files.createTempDirectory("synopsys-integrity-extraction" + System.currentTimeMillis());
            Path targetPath = java.nio.file.Paths.get(tempDirectory.toString(), jarName);
            
            try (InputStream in = new BufferedInputStream(connection.getJarFile().getInputStream(jarEntry));
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(targetPath.toString()))) {
                IOUtils.copy(in, out);
            }

            return targetPath;
        } catch (URISyntaxException | IOException | NullPointerException e) {
            logger.error(e);
            return null;
        }
    }
}
