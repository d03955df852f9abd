/*
 * Routes each logger from getLogger to one shared rotating file handler and writes records in a
 * log4j-like layout. A static initializer creates the handler at a generated path.
 * updateLoggingOutputFileLocation moves every registered logger to a handler at a new path, and
 * closeLogger closes the current one. The handler's level, set from two feature flags, decides
 * what is written, since attached loggers accept all levels.
 */
package com.telnovia.desktop.core.utils.log;

import com.telnovia.desktop.core.utils.FeatureFlag;
import com.telnovia.desktop.core.utils.LoggerUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * Utility class to create a Logger from {@link java.util.logging.Logger} that outputs to a log file.
 *
 */
public class Logger {

    // Log4J-style level names written to the log file
    enum Log4JLevel {
        WARN,
        DEBUG,
        TRACE,
        ERROR,
        INFO;

        /**
         * Maps the java.util.logging levels used here to log4j names; any other level, such as
         * CONFIG or FINER, falls back to its own name.
         */
        static String fromJavaLevel(Level javaLevel) {
            if (Level.WARNING.equals(javaLevel)) {
                return WARN.name();
            }
            if (Level.FINE.equals(javaLevel)) {
                return DEBUG.name();
            }
            if (Level.FINEST.equals(javaLevel)) {
                return TRACE.name();
            }
            if (Level.SEVERE.equals(javaLevel)) {
                return ERROR.name();
            }
            if (Level.INFO.equals(javaLevel)) {
                return INFO.name();
            }

            return javaLevel.toString();
        }
    }

    private static final FeatureFlag SYNOPSYS_DESKTOP_DEBUG_LOG = new FeatureFlag("SYNOPSYS_DESKTOP_DEBUG_LOG");
    private static final FeatureFlag SYNOPSYS_DESKTOP_TRACE_LOG = new FeatureFlag("SYNOPSYS_DESKTOP_TRACE_LOG");

    /**
     * Size limit per file in bytes: 50 × 1024 × 1024 = 52,428,800.
     */
    public static final int FILE_SIZE = 50 * 1024 * 1024;
    /**
     * Stays null if the first file cannot be created; getLogger then leaves loggers on their
     * default handlers.
     */
    private static FileHandler handler;
    private static Path logFilePath;

    static {
        try {
            logFilePath = LoggerUtils.generateLogFilePath();
            handler = newFileHandler(logFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CSLogger getLogger(String name) {
        java.util.logging.Logger delegate = java.util.logging.Logger.getLogger(name);
        if (handler != null) {
            // Removing first stops a name requested twice from getting the handler twice, since
            // java.util.logging returns one instance per name; parent handlers are turned off so
            // records do not also reach the root logger's handlers.
            delegate.removeHandler(handler);
            delegate.addHandler(handler);
            delegate.setUseParentHandlers(false);
            delegate.setLevel(Level.ALL);
        }
        return new CSLoggerImpl(delegate);
    }

    public static CSLogger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    public static synchronized void updateLoggingOutputFileLocation() {
        Path newLogPath = LoggerUtils.generateLogFilePath();
        // Logged before the switch, so this banner lands in the current file and points to the new
        // one.
        Logger.getLogger(Logger.class.toString()).info(
                "\n############################################################\n# Starting new log file at: " + newLogPath +
                "\n# The previous log file was located at: " +
                (logFilePath == null ? "(none)" : logFilePath.toString()) +
                "\n############################################################"
        );
        try {
            logFilePath = newLogPath;
            FileHandler oldHandler = handler;
            handler = newFileHandler(logFilePath);

            // Every logger already registered gets the new handler. The previous handler is
            // removed and then closed.
            Enumeration<String> names = LogManager.getLogManager().getLoggerNames();
            while (names.hasMoreElements()) {
                java.util.logging.Logger logger = LogManager.getLogManager().getLogger(names.nextElement());
                if (logger != null) {
                    logger.removeHandler(oldHandler);
                    logger.addHandler(handler);
                }
            }
            if (oldHandler != null) {
                oldHandler.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static FileHandler newFileHandler(Path logFilePath) throws IOException {
        Files.createDirectories(logFilePath.getParent());
        // Append is false, so the file starts fresh, rotating over up to five files.
        FileHandler handler = new FileHandler(logFilePath.toString(), FILE_SIZE, 5, false);
        // INFO is the default; the trace flag is checked first, so with both flags set every level
        // is written.
        handler.setLevel(Level.INFO);
        if (SYNOPSYS_DESKTOP_TRACE_LOG.isEnabled()) {
            handler.setLevel(Level.ALL);
        } else if (SYNOPSYS_DESKTOP_DEBUG_LOG.isEnabled()) {
            handler.setLevel(Level.FINE);
        }
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String level = (Log4JLevel.fromJavaLevel(record.getLevel()));

                // Writes date, time, the level padded to five characters (INFO becomes " INFO"),
                // the logger name and the message.
                String result = String.format("%1$tY-%1$tm-%1$td %1$tT %2$5s %3$s - %4$s%5$s",
                        record.getMillis(),
                        level,
                        record.getLoggerName(),
                        record.getMessage(),
                        System.lineSeparator()
                );
                Throwable thrown = record.getThrown();
                // Any thrown exception's stack trace follows the line.
                if (thrown != null) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    thrown.printStackTrace(pw);
                    return result + sw;
                }

                return result;
            }
        });
        return handler;
    }

    /**
     * Closes only the current handler; any handler replaced by an earlier relocation was closed then.
     */
    public static void closeLogger() {
        // Null only when the static initializer failed.
        if (handler != null) {
            handler.close();
        }
    }
}
