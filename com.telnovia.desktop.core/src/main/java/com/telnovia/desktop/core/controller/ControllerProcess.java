/*
 * Launches the external controller executable, waits until it writes a fresh and parseable startup
 * config file, and then watches it on a background thread. start validates the executable, reuses
 * a live process or clears a dead one, and calls startController. startController builds the
 * command line and environment and polls the startup file until the timeout. monitorController
 * collects the process's merged output into a log file under the controller home; when the process
 * ends, it clears the recorded process and deletes the startup file. All public methods except the
 * two setters synchronize on this instance, so the process and output-file fields change under one
 * lock.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.concurrent.AbstractAsyncFunction;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings({"PMD.AvoidInstantiatingObjectsInLoops", "PMD.AvoidDuplicateLiterals"})
public class ControllerProcess {
    // Name of the file under the controller home that monitorController overwrites with the output
    // of each finished process.
    public static final String LAST_CONTROLLER_OUTPUT_FILE_NAME = "last-controller-output.txt";
    private static final String LINE_SEPARATOR = System.lineSeparator();
    private final File controllerExe;
    // Non-null while a launched process is recorded. It is set to null by kill, by a start
    // timeout, and by the monitor when the recorded process ends.
    private Process controllerProcess;
    // Set only after startController sees a valid startup file, and cleared, with the file
    // deleted, by cleanOutputConfigFile.
    private File outputConfigFile;
    // Milliseconds; 300_000 is five minutes.
    private int startTimeoutMillis = 300_000;
    private final String version;
    private ImmutableList<String> additionalControllerArguments = ImmutableList.of();
    private static final CSLogger logger = Logger.getLogger(ControllerProcess.class.getName());

    public ControllerProcess(final File controllerExe, final String version) {
        this.controllerExe = controllerExe;
        this.version = version;
    }

    /**
     * Gets the path to the final "output-config" file that the controller writes to. This is only accurate after
     * {@link #start()} has been called.
     * @return the output config file
     */
    public synchronized File getOutputConfigFile() {
        return this.outputConfigFile;
    }

    // Throws FileNotFoundException when no executable is set or it is missing, and
    // AccessDeniedException when it exists but is not executable. If a recorded process is still
    // alive, nothing new is started. If it has exited, kill clears it and deletes the old startup
    // file before a new launch. startController blocks the caller, still holding the lock, until
    // the startup file is ready or the timeout ends.
    public synchronized void start() throws Exception {
        logger.info("Starting controller at " + controllerExe);

        if (controllerExe != null && controllerExe.exists()) {
            if (!Files.isExecutable(controllerExe.toPath())) {
                throw new AccessDeniedException(controllerExe.toString(), null, "File is not executable");
            } else {
                if (this.controllerProcess != null) {
                    if (this.controllerProcess.isAlive()) {
                        logger.info("Controller process already running at " + controllerExe
                                            + " so new process will not be started");
                        return;
                    } else {
                        this.kill();
                    }
                }

                this.startController();
                // Captured in a local so the monitor watches this exact launch, even if the field
                // is replaced later.
                final Process proc = this.controllerProcess;
                Threading.runOnBackgroundThreadAsync(new AbstractAsyncFunction<Void, Void>() {
                    @Override
                    protected ListenableFuture<Void> applyImpl() {
                            ControllerProcess.this.monitorController(proc);
                            return MoreFutures.immediateNull();
                    }
                });
            }
        } else {
            throw new FileNotFoundException(controllerExe == null ? "<no controller location>" : this.controllerExe.toString());
        }
    }

    // Works when nothing is recorded too: the output config file is still cleaned, so repeated
    // calls leave the same end state.
    public synchronized void kill() throws Exception {
        if (this.controllerProcess != null) {
            logger.info("Process is not null: " + controllerExe);
            // The process is destroyed here and the reference to it is cleared.
            logger.info("Destroying the controller process and setting it to null");
            this.controllerProcess.destroy();
            // After this, isRunning reports false, and a later start can launch a new process.
            setControllerProcess(null);
        }

        this.cleanOutputConfigFile();
    }

    /**
     * Cleans the {@link #outputConfigFile output config file} if one exists. After this method is called, the output
     * config file will be null.
     */
    private synchronized void cleanOutputConfigFile() {
        if (this.outputConfigFile != null) {
            // The result of delete is ignored, so a file that cannot be deleted stays on disk
            // while the field is still cleared.
            this.outputConfigFile.delete();
            this.outputConfigFile = null;
        }
    }

    public synchronized boolean isRunning() {
        // After the process exits but before the monitor clears the field, this already returns
        // false because isAlive is checked.
        return this.controllerProcess != null && this.controllerProcess.isAlive();
    }

    public synchronized void startController() throws Exception {

        // Does nothing if a process is already recorded, live or not; start calls kill first for a
        // dead one.
        if (this.controllerProcess == null) {
            // Depending on feature flags, this is a fixed path, a new temp file, or the versioned
            // file under the controller home; see ControllerUtils.
            File startupFile = ControllerUtils.getStartupOutputConfigFile(version);
            final File workingDir = new File(EnvironmentUtils.getWorkingDirectory());
            final ImmutableList.Builder<String> commandBuilder = new ImmutableList.Builder<String>()
                                                                     .add(controllerExe.toString())
                                                                     .add("--output-config", startupFile.getAbsolutePath())
                                                                     .add("--working-dir", workingDir.getAbsolutePath())
                                                                     .addAll(additionalControllerArguments);

            final ProcessBuilder procBuilder = new ProcessBuilder(commandBuilder.build());
            procBuilder.environment().putAll(System.getenv());

            final Properties properties = System.getProperties();
            // Each JVM system property is copied in as an environment variable of the same name,
            // overwriting an inherited variable that has that name.
            for (final String propertyName : properties.stringPropertyNames()) {
                procBuilder.environment().put(propertyName, properties.getProperty(propertyName));
            }

            if (EnvironmentUtils.SYNOPSYS_DESKTOP_COVERITY_TEAM_VIEW.isEnabled()) {
                procBuilder.environment().put(EnvironmentUtils.SYNOPSYS_DESKTOP_COVERITY_TEAM_VIEW.getId(), "true");
            }

            // stderr is merged into stdout so the monitor reads a single stream, and no second
            // stream is left unread to fill up and stall the child.
            procBuilder.redirectErrorStream(true);
            File controllerDir = this.controllerExe.getParentFile();
            // getParentFile is null for a bare file name; in that case the child keeps the JVM's
            // current directory.
            if (controllerDir != null && controllerDir.isDirectory()) {
                procBuilder.directory(controllerDir);
            }

           // Taken before the launch, so a startup file written by this process is never older
           // than this time.
           final long controllerStartTimeInMilliSeconds = System.currentTimeMillis();
            this.setControllerProcess(procBuilder.start());

            // Freshness is compared in whole seconds with both sides truncated. A start at 1000.9
            // s becomes 1000, and a file modified at 1000.2 s also gives 1000, which is not less,
            // so it counts as fresh; a leftover file from 999.x s is rejected.
            final long controllerStartTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(controllerStartTimeInMilliSeconds);
            boolean valid = this.isValidConfigFile(startupFile, controllerStartTimeInSeconds);

            // Polls every 50 ms until the file is fresh and parses, or until the timeout ends. On
            // timeout the process is destroyed.
            while (!valid && System.currentTimeMillis() - controllerStartTimeInMilliSeconds < (long)this.startTimeoutMillis) {
                TimeUnit.MILLISECONDS.sleep(50);
                valid = this.isValidConfigFile(startupFile, controllerStartTimeInSeconds);
            }

            if (!valid) {
                this.controllerProcess.destroy();
                this.setControllerProcess(null);
                throw new TimeoutException("Cannot read out of the controller startup from " + startupFile);
            } else {
                // Published only here, so getOutputConfigFile stays null until a valid file has
                // been seen.
                this.outputConfigFile = startupFile;
                logger.info("Controller started at " + controllerExe);
            }
        }
    }

    // Returns false for a file older than the launch second or one that does not yet parse, such
    // as a half-written file. lastModified is 0 for a missing file, so a missing file fails the
    // age check.
    private boolean isValidConfigFile(final File startupFile, final long controllerProcessStartTime) {
        try {
            final long lastModifiedTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(startupFile.lastModified());

            if (lastModifiedTimeInSeconds < controllerProcessStartTime) {
                return false;
            }

            // Parsed only as a check; the result is discarded, and parse errors land in the catch
            // below.
            ControllerGrpcClient.readConfig(startupFile);
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Monitors given controller process and writes to a log file
     *
     * @param process the process to watch
     */
    @SuppressWarnings({"PMD.AvoidCatchingGenericException", "PMD.CognitiveComplexity"})
    private void monitorController(final Process process) {

        try {
            final StringBuilder stringBuilder = new StringBuilder();

            // The timestamp uses the pattern year, month, day, a literal T, then hours, minutes,
            // seconds, in the default time zone.
            stringBuilder.append(new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()));
            stringBuilder.append(" - started monitoring process ");
            stringBuilder.append("at ").append(controllerExe).append(LINE_SEPARATOR);
            stringBuilder.append("---------------------------------------------------").append(LINE_SEPARATOR);

            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                String line;

                // readLine returns null only at end of stream, once the process closes its output,
                // so this loop blocks for the life of the controller.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append(LINE_SEPARATOR);
                }

                final int exitCode = process.waitFor();

                // Any nonzero exit code is logged as a warning; zero is logged as success.
                if (exitCode != 0) {
                    logger.warn("Controller process exited unexpectedly. Exit code: " + exitCode);
                } else {
                    logger.info("Controller process successfully completed.");
                }
            } finally {
                // The footer and file write run even if reading or waiting failed, so the log
                // holds whatever was captured up to that point.
                stringBuilder.append("---------------------------------------------------").append(LINE_SEPARATOR);
                stringBuilder.append(new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()));
                stringBuilder.append(" - finished monitoring ").append(controllerExe).append(LINE_SEPARATOR);
                final Path ouputPath = Paths.get(ControllerUtils.getControllerHome().toString(), "last-controller-output.txt");
                // FileOutputStream truncates an existing file, so only the latest finished
                // process's output is kept. If the controller home directory is missing, this
                // throws and the outer catch logs it.
                final FileOutputStream fileStream = new FileOutputStream(ouputPath.toAbsolutePath().toFile());

                try {
                    fileStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    try {
                        fileStream.flush();
                        fileStream.close();
                    } catch (IOException exception) {
                        logger.info(exception);
                    }
                }
            }
        } catch (Exception exception) {
            // Failures, including an interrupted waitFor, are logged at info level and do not skip
            // the cleanup below.
            logger.info(exception);
        }

        // This runs even after errors, and clears the process field and deletes the output config
        // file once monitoring stops, if the watched process is still the recorded one.
        synchronized (this) {
            // The identity check matters after kill followed by a new start. The old process's
            // monitor then ends while the field already holds the new process, and clearing it
            // would drop the new process and delete its startup file.
            if (this.controllerProcess == process) {
                this.setControllerProcess(null);
                this.cleanOutputConfigFile();
            }
        }
    }

    private synchronized void setControllerProcess(Process controllerProcess) {
        this.controllerProcess = controllerProcess;
    }

    public synchronized Process getControllerProcess() {
        return this.controllerProcess;
    }

    public void setAdditionalControllerArguments(final String[] controllerArguments) {
        // Every argument is kept in its order, repeated values too; a null array throws.
        this.additionalControllerArguments = ImmutableList.copyOf(controllerArguments);
    }

    // Neither synchronized nor validated. With zero or a negative value, the polling loop in
    // startController never runs, so only the first check right after launch decides; if it fails,
    // a TimeoutException follows.
    public void setTimeOut(int timeoutMillis) {
        this.startTimeoutMillis = timeoutMillis;
    }
}
