package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;

/**
 * A location to define utility methods related to IO.
 */
public enum DesktopIOUtils {
    ;

    private static final CSLogger logger = Logger.getLogger(DesktopIOUtils.class.getName());

    /**
     * Make a file executable if it isn't already.
     *
     * @param path The path to the file to make executable.
     *
     * @throws IOException If there was a problem with the file.
     */
    public static void ensureFileIsExecutable(final Path path) throws IOException {
        // Checks first so that files which are already executable avoid the POSIX calls. On file
        // systems without POSIX support, getPosixFilePermissions throws
        // UnsupportedOperationException.
        if (!Files.isExecutable(path)) {
            // Add owner execute permission
            final Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path);
            // Only the owner execute bit is added; group and other permissions stay as they were.
            posixFilePermissions.add(PosixFilePermission.OWNER_EXECUTE);
            Files.setPosixFilePermissions(path, posixFilePermissions);
        }
    }

    /**
     * Copy the text to the clipboard.
     *
     * @param text The text to copy.
     */
    public static void copyToClipboard(final String text) {
        final Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        final StringSelection strSel = new StringSelection(text);
        // A null owner means no callback when another app takes the clipboard.
        clpbrd.setContents(strSel, null);
    }

    /**
     * Extract the files of a jar whose path contains the resource folder to a directory.
     *
     * @param source         location of jar file to extract.
     * @param resourceFolder folder that contains the resource
     * @param destination    the destination to extract the files.
     */
    public static void extractResource(String source, String resourceFolder, String destination) throws IOException {
        final JarFile jarFile = new JarFile(new File(source));
        try {
            final Enumeration<JarEntry> enums = jarFile.entries();
            while (enums.hasMoreElements()) {
                final JarEntry entry = enums.nextElement();
                // Entry names are joined directly onto the destination, so entry folder paths are
                // kept below it.
                final String fileName = destination + File.separator + entry.getName();
                final File fileToCreate = new File(fileName);
                // Matches the resource folder anywhere in the full path, including the destination
                // part.
                if (fileName.contains(resourceFolder)) {
                    // Jar entry names use '/' for folders, so both separators are checked.
                    if (fileName.endsWith("/") || fileName.endsWith(File.separator)) {
                        // mkdirs also returns false when the folder already exists, so this
                        // warning can fire harmlessly.
                        if (!fileToCreate.mkdirs()) {
                            logger.warn("Failed to create directories when extracting icons");
                        }
                    } else {
                        try (InputStream is = jarFile.getInputStream(entry)) {
                            // Parent folders are not created here, so a file entry listed before
                            // its folder entry fails with an IOException.
                            Files.write(fileToCreate.toPath(), IOUtils.toByteArray(is));
                        }
                    }
                }
            }
        } finally {
            jarFile.close();
        }
    }

    /**
     * Open Command File Folder in File Explorer
     *
     * @param commandFilePath path of the file whose parent folder is opened
     */
    public static void openFolder(final String commandFilePath) {
        // Runs on a background thread so the desktop open call does not block the caller; errors
        // are logged only, never thrown.
        Fluent.beginOnBackgroundThread().then((Runnable) () -> {
            if (commandFilePath == null || commandFilePath.isEmpty()) {
                return;
            }

            if (!Desktop.isDesktopSupported()) {
                logger.warn("No Desktop, skip open folder action");
                return;
            }

            final Desktop desktop = Desktop.getDesktop();
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                logger.warn("Does not support Open action.");
                return;
            }

            try {
                // Opens the folder that contains the file, not the file itself. A path with no
                // parent passes null to open.
                desktop.open(new File(commandFilePath).getParentFile());
            } catch (IOException e) {
                logger.error(e);
            }
        });
    }
}
