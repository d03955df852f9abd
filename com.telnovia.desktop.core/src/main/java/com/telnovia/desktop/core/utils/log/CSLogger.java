/*
 * Declares the logging calls used across the code: info, error, trace, warn and debug. Each one
 * takes a message, a message with a throwable, or a throwable alone.
 */
package com.telnovia.desktop.core.utils.log;

/**
 * Logger wrapper that standardizes the output format across all log invocations.
 *
 */
public interface CSLogger {
    void info(String msg);

    void info(String msg, Throwable tr);

    void info(Throwable tr);

    void error(String msg);

    void error(String msg, Throwable tr);

    void error(Throwable tr);

    void trace(String msg);

    void trace(String msg, Throwable tr);

    void trace(Throwable tr);

    void warn(String msg);

    void warn(String msg, Throwable tr);

    void warn(Throwable tr);

    void debug(String msg);

    void debug(String msg, Throwable tr);

    void debug(Throwable tr);
}
