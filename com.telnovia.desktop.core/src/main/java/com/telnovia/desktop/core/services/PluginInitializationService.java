/*
 * Runs plugin initialization; the working-directory presenter calls it again after saving a new
 * directory.
 */
package com.telnovia.desktop.core.services;

public interface PluginInitializationService {
    void initialize();
}
