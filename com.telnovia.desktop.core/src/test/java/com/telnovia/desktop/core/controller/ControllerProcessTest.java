/*
 * Each test writes a small shell script into the shared temporary home and runs it as the
 * controller executable through ControllerProcess. It then checks the outcome by reading files the
 * script leaves behind or by waiting on the operating system process. The scripts write '{}' to
 * the path passed as their second argument and then exec sleep, so they stay alive until stopped.
 */
package com.telnovia.desktop.core.controller;

import com.telnovia.desktop.core.TestServices;
import com.telnovia.desktop.core.services.concurrent.Threading;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The controller process is started, stopped and given up on as the plug-in does, with a shell
 * script standing for the controller executable.
 */
class ControllerProcessTest {
    @TempDir
    static Path home;

    /**
     * Runs once for all tests, since the temporary home is static and shared; the properties and
     * the test threading service are in place before any ControllerProcess is built.
     */
    @BeforeAll
    static void setUp() {
        System.setProperty("SYNOPSYS_HOME", home.toString());
        System.setProperty("SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE", home.resolve("startup.json").toString());
        Threading.setThreadingServiceSupplier(TestServices.TestThreadingService::new);
    }

    @Test
    void killStopsTheRunningController() throws Exception {
        ControllerProcess controller = new ControllerProcess(script("writes.sh", "echo '{}' > \"$2\"\nexec sleep 60"), "1.0.0");
        controller.start();
        Process started = controller.getControllerProcess();

        controller.kill();

        // waitFor returns true only if the process exits within 10 seconds, so a kill that left
        // the script running fails here.
        assertTrue(started.waitFor(10, TimeUnit.SECONDS));
        assertFalse(controller.isRunning());
    }

    @Test
    void repeatedAdditionalArgumentsAreAllPassed() throws Exception {
        ControllerProcess controller = new ControllerProcess(script("args.sh", "echo \"$@\" > \"$0.args\"\necho '{}' > \"$2\"\nexec sleep 60"), "1.0.0");
        controller.setAdditionalControllerArguments(new String[] {"--retries", "2", "--threads", "2"});
        controller.start();
        controller.kill();

        // The script echoes all its arguments, so the line must end with the four extra ones in
        // order, with both repeated 2 values kept.
        assertTrue(Files.readString(home.resolve("args.sh.args")).trim().endsWith(" --retries 2 --threads 2"));
    }

    @Test
    void aControllerThatWritesNoStartupConfigInTimeIsStopped() throws Exception {
        // exec keeps the shell's PID, so the recorded PID is that of the sleeping process.
        File script = script("silent.sh", "echo $$ > \"$0.pid\"\nexec sleep 60");
        ControllerProcess controller = new ControllerProcess(script, "1.0.0");
        controller.setTimeOut(1000);
        Files.deleteIfExists(home.resolve("startup.json"));

        // Nothing is written to the second argument and startup.json was deleted, so start must
        // give up after the timeout set above.
        assertThrows(TimeoutException.class, controller::start);

        assertFalse(controller.isRunning());
        long pid = Long.parseLong(Files.readString(Path.of(script + ".pid")).trim());
        Optional<ProcessHandle> left = ProcessHandle.of(pid);
        // If the process still exists, get waits up to 10 seconds for its exit and throws
        // TimeoutException otherwise, failing the test.
        if (left.isPresent()) {
            left.get().onExit().get(10, TimeUnit.SECONDS);
        }
    }

    private static File script(String name, String body) throws Exception {
        Path script = home.resolve(name);
        Files.writeString(script, "#!/bin/sh\n" + body + "\n");
        assertTrue(script.toFile().setExecutable(true));
        return script.toFile();
    }
}
