/*
 * Contract for locating, versioning and unpacking the controller binary before launch.
 */
package com.telnovia.desktop.core.controller;

import java.io.File;
import java.nio.file.Path;

public interface ControllerExtractionService {

    File detectAndExtractController();
    String getJarVersion();
    String getControllerBinaryPath();
    File extractController(Path binPath);

}
