package com.telnovia.desktop.core.utils.validators;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.controller.ControllerExtractionService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

public class WorkingDirectoryPathValidatorImpl extends ProviderBase implements WorkingDirectoryPathValidator {

    private static final CSLogger logger = Logger.getLogger(WorkingDirectoryPathValidatorImpl.class.getName());

    public WorkingDirectoryPathValidatorImpl(ServiceProvider provider) {
        super(provider);
    }

    @Override
    public ValidationInfo isValidPath(final String workingDirectoryPath) {
        // check whether we can create a directory at specified path - if not, return invalid
        if (!createWorkingDirectory(workingDirectoryPath)) {
            logger.warn("Could not create working directory at the specified path: " + workingDirectoryPath);
            return new WorkingDirectoryValidationInfo(false, Messages.getMessage("WorkingDirectoryInvalidCannotWrite"), Messages.getMessage("WorkingDirectoryWriteErrorText"));
        }

        // run this block of code in a finally so that no matter what happens, the working directory is cleaned
        try {
            // try to extract controller - if controller not extracted successfully, return invalid
            if (!testControllerExtraction(workingDirectoryPath)) {
                logger.warn("Could not extract controller to the specified path: " + workingDirectoryPath);
                return new WorkingDirectoryValidationInfo(false, Messages.getMessage("WorkingDirectoryInvalidCannotWrite"), Messages.getMessage("WorkingDirectoryWriteErrorText"));
            }

            // try to run the controller with the version argument
            // if the return value is non 0, return invalid
            if (!testControllerVersion(workingDirectoryPath)) {
                logger.warn("Could not execute controller binary at: " + workingDirectoryPath);
                return new WorkingDirectoryValidationInfo(false, Messages.getMessage("WorkingDirectoryInvalidCannotExecute"), Messages.getMessage("WorkingDirectoryExecuteErrorText"));
            }

            logger.info("Specified path is a valid location for Code Sight's working directory: " + workingDirectoryPath);
            return new WorkingDirectoryValidationInfo(true, Messages.getMessage("WorkingDirectoryValid"), "");
        } finally {
            cleanWorkingDirectory(workingDirectoryPath);
        }
    }

    private boolean createWorkingDirectory(final String path) {
        try {
            // create a folder called testWorkingDirectory in the chosen path
            File file = new File(Paths.get(path, "testWorkingDirectory").toString());
            // mkdir creates only the last level and returns false if it already exists or the
            // parent is missing, so an existing test directory counts as invalid.
            return file.mkdir();
        } catch (Exception e) {
            logger.warn("Exception thrown while attempting to create working directory at the specified path: " + path, e);
            return false;
        }
    }

    private boolean testControllerExtraction(final String path) {
        try {
            // extract the controller into the test working directory
            Path controllerHome = Paths.get(path, "testWorkingDirectory", "controller");
            ControllerExtractionService controllerExtractionService = getServiceProvider().getService(ControllerExtractionService.class);
            // A null result counts as a failed extraction, the same as an exception.
            File exe = controllerExtractionService.extractController(controllerHome);

            if (exe != null) {
                return true;
            }
        } catch (Exception e) {
            logger.warn("Exception thrown while attempting to extract controller to the specified path: " + path, e);
            return false;
        }
        return false;
    }

    private boolean testControllerVersion(final String path) {
        try {
            File controllerExe = new File(buildControllerExecutablePath(path));
            // Runs the extracted binary with --version; a zero exit code is the only sign of
            // success.
            ImmutableList.Builder<String> commandBuilder = new ImmutableList.Builder<String>()
                    .add(controllerExe.toString())
                    .add("--version");

            ProcessBuilder processBuilder = new ProcessBuilder(commandBuilder.build());

            File controllerDir = controllerExe.getParentFile();
            // The binary runs from its own folder when that folder exists; otherwise the current
            // process directory is kept.
            if (controllerDir != null && controllerDir.isDirectory()) {
                processBuilder.directory(controllerDir);
            }
            // start the controller process and wait for it to finish
            // a return value of zero indicates success
            int retval = processBuilder.start().waitFor();

            if (retval == 0) {
                return true;
            }
        } catch (Exception e) {
            logger.warn("Exception thrown while attempting to execute controller binary at the specified path: " + path, e);
            return false;
        }
        return false;
    }

    private void cleanWorkingDirectory(final String path) {
        try {
            // delete testWorkingDirectory that was created in the chosen path
            File dir = new File(Paths.get(path, "testWorkingDirectory").toString());
            // Deletes the whole tree, including the extracted controller.
            FileUtils.deleteDirectory(dir);
        } catch (Exception e) {
            // Cleanup errors are only logged, so they never change the result returned to the
            // caller.
            logger.error("Could not clean the test working directory at the specified path: " + path, e);
        }
    }

    /**
     * No matter what the path to the working directory is, we append the testWorkingDirectory folder onto the end.
     * This gives the effect of running the command from inside the testWorkingDirectory.
     *
     * @param workingDirectoryPath the path that Code Sight uses as the working directory
     * @return the full path of the extracted Code Sight controller binary
     */
    private String buildControllerExecutablePath(final String workingDirectoryPath) {
        String testDir = Paths.get(workingDirectoryPath, "testWorkingDirectory", "controller").toString();
        ControllerExtractionService controllerExtractionService = getServiceProvider().getService(ControllerExtractionService.class);
        String jarVersion = controllerExtractionService.getJarVersion();
        // Must mirror the extraction layout: controller home, then jar version, then the binary's
        // relative path.
        Path fullPath = Paths.get(testDir, jarVersion, controllerExtractionService.getControllerBinaryPath());
        return fullPath.toString();
    }
}
