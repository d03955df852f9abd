package com.telnovia.desktop.core.utils.log;

import java.util.logging.Level;

/**
 * {@link CSLogger} backed by a {@link java.util.logging.Logger}. The five levels map to the
 * java.util.logging levels that {@link Logger.Log4JLevel#fromJavaLevel} writes back under their
 * Log4J names: error = SEVERE, warn = WARNING, info = INFO, debug = FINE, trace = FINEST.
 */
public class CSLoggerImpl implements CSLogger {

    /**
     * When made by Logger.getLogger, this delegate passes every level, so which records reach the
     * file is decided only by the file handler's level.
     */
    private final java.util.logging.Logger delegate;

    public CSLoggerImpl(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void info(String msg) {
        // The message goes into the record unchanged, and the file formatter writes it with
        // getMessage, so text such as "{0}" is written as is.
        delegate.log(Level.INFO, msg);
    }

    @Override
    public void info(String msg, Throwable tr) {
        delegate.log(Level.INFO, msg, tr);
    }

    @Override
    public void info(Throwable tr) {
        log(Level.INFO, tr);
    }

    @Override
    public void error(String msg) {
        delegate.log(Level.SEVERE, msg);
    }

    @Override
    public void error(String msg, Throwable tr) {
        delegate.log(Level.SEVERE, msg, tr);
    }

    @Override
    public void error(Throwable tr) {
        log(Level.SEVERE, tr);
    }

    @Override
    public void trace(String msg) {
        delegate.log(Level.FINEST, msg);
    }

    @Override
    public void trace(String msg, Throwable tr) {
        delegate.log(Level.FINEST, msg, tr);
    }

    @Override
    public void trace(Throwable tr) {
        log(Level.FINEST, tr);
    }

    @Override
    public void warn(String msg) {
        delegate.log(Level.WARNING, msg);
    }

    @Override
    public void warn(String msg, Throwable tr) {
        delegate.log(Level.WARNING, msg, tr);
    }

    @Override
    public void warn(Throwable tr) {
        log(Level.WARNING, tr);
    }

    @Override
    public void debug(String msg) {
        delegate.log(Level.FINE, msg);
    }

    @Override
    public void debug(String msg, Throwable tr) {
        delegate.log(Level.FINE, msg, tr);
    }

    @Override
    public void debug(Throwable tr) {
        log(Level.FINE, tr);
    }

    /**
     * A throwable alone is logged with its class and message; the formatter appends the stack trace.
     */
    private void log(Level level, Throwable tr) {
        // tr must not be null, since toString on null throws NullPointerException. The class name
        // comes first, then ": " and the message when there is one.
        delegate.log(level, tr.toString(), tr);
    }
}
