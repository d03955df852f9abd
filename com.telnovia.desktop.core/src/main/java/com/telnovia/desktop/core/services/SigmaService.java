/*
 * Starts and registers a component, and stops it with a state string.
 */
package com.telnovia.desktop.core.services;

public interface SigmaService {
    void start();

    void stop(String sigmaState);

    void register();
}
