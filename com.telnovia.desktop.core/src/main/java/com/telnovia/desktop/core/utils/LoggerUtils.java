package com.telnovia.desktop.core.utils;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public enum LoggerUtils {;
  /**
   * Logger Message Format
   * <p>
   * %1$tY = 4-digit year
   * %1$tm = 2-digit month (zero padded)
   * %1$td = 2-digit day (zero padded)
   * <p>
   * %1$tT = 24-h time format (HH:MM:SS)
   * <p>
   * %2$5s = Log Level (padded with whitespace)
   * <p>
   * %3$s = Class Name
   * %4$s = Log Message
   * %5$s = Stacktrace (if any)
   */
  public static final String LOGGER_FORMAT = "%1$tY-%1$tm-%1$td %1$tT %2$5s %3$s - %4$s%5$s";

  private static final String JAVA_LOGGING_LOCK_FILE_EXTENSION = "lck";

  public static Path generateLogFilePath() {
    String pluginHomePath = EnvironmentUtils.getPluginDirectory();
    Path logFilePath = Paths.get(pluginHomePath, "logs");

    String logFileName = buildLogFileName();

    return logFilePath.resolve(logFileName);
  }

  private static String buildLogFileName() {
    String logName = "synopsys_plugin";

    // Spaces in the IDE name become dashes so the file name has none.
    if (IdeInfo.name != null) {
      logName += "-" + IdeInfo.name.replace(" ", "-");
    }

    // The timestamp has second precision, so each call gives a new name, e.g.
    // "synopsys_plugin-IntelliJ-IDEA-20240101T120000.log".
    logName += "-" + (new SimpleDateFormat("yyyyMMdd'T'HHmmss")).format(new Date()) + ".log";

    return logName;
  }

  public static List<String> getAllPluginLogFiles() throws IOException {
    // Only the parent of a freshly generated path is used, which is the logs directory.
    Path pluginLogsDir = generateLogFilePath().getParent();
    // Depth 1 lists direct children only; the directory itself and java.util.logging lock files
    // are filtered out.
    return Files.walk(pluginLogsDir, 1, new FileVisitOption[0])
            .map(f -> f.toAbsolutePath().toString())
            .filter(f -> !f.endsWith(JAVA_LOGGING_LOCK_FILE_EXTENSION) && !f.equals(pluginLogsDir.toString()))
            .collect(Collectors.toList());
  }
}
