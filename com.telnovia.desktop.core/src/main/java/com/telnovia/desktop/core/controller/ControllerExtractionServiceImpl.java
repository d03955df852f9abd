/*
 * Finds the jar on the classpath that packages the controller binary for the current OS and
 * architecture, and unpacks it into a per-version directory. The jar path and its version are
 * resolved lazily and cached until resetAsync clears them. Extraction copies the binary, its
 * VERSION file and license entries only when the target is missing or older. It then makes the
 * binary executable. On failure it returns null and schedules a main-thread notification that
 * shows the products tab and reports CONTROLLER_STARTUP_FAILED.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.FeatureFlag;
import com.telnovia.desktop.core.utils.FeatureOption;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;

public class ControllerExtractionServiceImpl extends ProviderBase implements ControllerExtractionService, PlugInStateProvider {
    /**
     * When enabled, its value is used as the controller path as is, with no extraction or
     * executable check.
     */
    private final FeatureFlag CUSTOM_CONTROLLER_PATH = new FeatureFlag("SYNOPSYS_DESKTOP_CUSTOM_CONTROLLER_PATH", ImmutableSet.<FeatureOption>builder().add(FeatureOption.HAS_VALUE).build());

    private static final CSLogger logger = Logger.getLogger(ControllerExtractionServiceImpl.class.getName());
    protected static final String CONTROLLER_BINARIES_PREFIX = "controller-binaries-";
    protected static final String ALL_JAR_SUFFIX = "-all.jar";

    /**
     * Both are cached after first lookup; resetAsync nulls them so the next call resolves the jar
     * again.
     */
    private Path jar;
    private String jarVersion;

    public ControllerExtractionServiceImpl(ServiceProvider serviceProvider) {
        super(serviceProvider);
        logger.info(String.format("Plugin detected platform: %s arch: %s", ArchUtils.getGOOS(), ArchUtils.getGOARCH()));
    }

    @Override
    public File detectAndExtractController() {
        final File exe;
        if (CUSTOM_CONTROLLER_PATH.isEnabled()) {
            exe = new File(CUSTOM_CONTROLLER_PATH.getValue());
        } else {
            final Path binPath = ControllerUtils.getControllerBinaryRootPath();
            exe = extractController(binPath);
        }
        return exe;
    }

    public Path getJar() {
        if (jar != null) {
            return jar;
        }
        jar = getControllerResource();
        return jar;
    }

    @Override
    public String getJarVersion() {
        if (jarVersion != null) {
            return jarVersion;
        }
        jarVersion = parseJarVersion(getJar().toString());
        return jarVersion;
    }

    protected Path getControllerResource() {
        final String resourceExeName = getControllerBinaryPath();
        // locate the jar that contains the controller binary
        final URL controllerJarUrl = ControllerUtils.class.getResource(resourceExeName);
        try {
            // A jar URL file part looks like
            // file:/dir/controller-binaries-X-all.jar!/os/arch/controller; removing the "!" plus
            // resource path leaves the jar URI, which Paths.get turns into a filesystem path.
            final String controllerJarPath = controllerJarUrl.getFile().replace("!" + resourceExeName, "");
            final URI uri = new URI(controllerJarPath);
            return Paths.get(uri);
        } catch (URISyntaxException e) {
            logger.warn(e);
            return Paths.get(controllerJarUrl.getFile());
        }
    }

    @NotNull
    @Override
    public String getControllerBinaryPath() {
        // Builds "/" + GOOS + "/" + GOARCH + "/" + ArchUtils.addExe("controller"), the same path
        // used inside the jar and under the target version directory.
        return new StringBuilder().append("/").append(ArchUtils.getGOOS()).append("/").append(ArchUtils.getGOARCH()).append("/").append(ArchUtils.addExe("controller")).toString();
    }

    /**
     * Extracts the controller binary, its VERSION file and license into a version-specific
     * directory under the given path, when the target binary is missing or older than the packaged one.
     */
    @Override
    public File extractController(final Path bin) {
        final File exe = extractControllerIfNewer(bin);
        logger.info("Controller Binary is set to " + exe);
        return exe;
    }

    private File extractControllerIfNewer(final Path bin) {
        final String resourceExeName = getControllerBinaryPath();

        // The target sits under bin/<jar version>/<os>/<arch>/, so each packaged version gets its
        // own directory.
        final Path targetExe = Paths.get(bin.toString(), getJarVersion(), resourceExeName);

        // The ClassLoader cast selects that newFileSystem overload; try-with-resources closes the
        // zip filesystem once copying is done.
        try (final FileSystem jarAsFs = FileSystems.newFileSystem(getJar(), (ClassLoader) null)) {

            final Path srcExe = jarAsFs.getPath(resourceExeName);
            // Extract when the target is absent or its modification time is earlier than the
            // packaged binary's.
            if (!Files.exists(targetExe) || Files.getLastModifiedTime(targetExe).compareTo(Files.getLastModifiedTime(srcExe)) < 0) {
                extractFile(srcExe, targetExe);
                // The VERSION entry is written beside the binary as "<binary>.VERSION".
                extractFile(jarAsFs.getPath("VERSION"), Paths.get(targetExe + "." + "VERSION"));
                extractFolder(jarAsFs.getPath("license"), Paths.get(bin.toString(), getJarVersion()));
            }

            // Runs even when nothing was copied, so an existing binary is also made executable.
            try {
                DesktopIOUtils.ensureFileIsExecutable(targetExe);
            } catch (Exception ex) {
                logger.warn("Exception thrown while attempting to ensure controller binary was executable", ex);
                notifyControllerStartupFailure();
                return null;
            }
        } catch (IOException e) {
            logger.warn("Exception thrown while extracting the controller binary", e);
            notifyControllerStartupFailure();
            return null;
        }
        return targetExe.toFile();
    }

    private String parseJarVersion(final String name) {
        // Strips everything through "controller-binaries-" and from "-all.jar" on, so
        // ".../controller-binaries-X-all.jar" yields X.
        return name.replaceAll(".*" + CONTROLLER_BINARIES_PREFIX, "").replaceAll(ALL_JAR_SUFFIX + ".*", "");
    }

    private void logCopyInfo(final Path source, final Path target) throws IOException {
        StringBuilder info = new StringBuilder();
        info.append("Extracting ");
        info.append(source);
        info.append(" to ");
        info.append(target);
        info.append(" srcLastModified=");
        info.append(Files.getLastModifiedTime(source));
        info.append(" targetLastModified=");
        if (Files.exists(target)) {
            info.append(Files.getLastModifiedTime(target));
        } else {
            info.append("NEW");
        }
        logger.info(info.toString());
    }

    public void extractFile(final Path srcExe, final Path targetExe) throws IOException {
        logCopyInfo(srcExe, targetExe);
        // Parent directories are created first; REPLACE_EXISTING overwrites an older copy.
        Files.createDirectories(targetExe.getParent());
        Files.copy(srcExe, targetExe, StandardCopyOption.REPLACE_EXISTING);
    }

    private void extractFolder(final Path src, final Path destFolder) throws IOException {
        logCopyInfo(src, destFolder);
        // Only the direct entries of src are listed; a failure on one entry is logged and the rest
        // are still copied.
        Files.list(src).forEach(f -> {
            try {
                Path relativeFile = f.subpath(0, f.getNameCount());
                // The entry is resolved via its string form because resolving a Path from the zip
                // filesystem against a default-filesystem path throws ProviderMismatchException.
                Path destFile = destFolder.resolve(relativeFile.toString());
                Files.createDirectories(destFile.getParent());
                Files.copy(f, destFile, StandardCopyOption.REPLACE_EXISTING);
            }catch (IOException e) {
                logger.error(e.getMessage(),e);
            }
        });
    }

    public void notifyControllerStartupFailure() {
        // open up products tab...
        Fluent.beginOnMainThread().thenAsync(aVoid -> {
            getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
            getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.CONTROLLER_STARTUP_FAILED);
            return MoreFutures.immediateNull();
        });
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Completes immediately; only the cached jar and version are cleared.
        jar = null;
        jarVersion = null;
        return Futures.immediateFuture(null);
    }
}
