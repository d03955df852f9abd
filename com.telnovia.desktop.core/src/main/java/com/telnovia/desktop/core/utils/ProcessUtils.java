package com.telnovia.desktop.core.utils;

import java.io.IOException;

public class ProcessUtils {

  /**
   * Utility method for starting a process.
   * Leaves management of that process/stream data to the caller.
   * @param command to execute
   * @return a handle to the process
   * @throws IOException if unable to locate/run specified command or other i/o errors
   */
  public static Process executeBinary(String... command) throws IOException {
    // Returns null rather than throwing when no command is given.
    if (null == command || command.length == 0) {
      return null;
    }
    return Runtime.getRuntime().exec(command);
  }

}
