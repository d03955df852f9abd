package com.telnovia.desktop.core.services.events.types;

/**
 * Filter flags that can be applied for a given plugin event.
 */
public interface PluginEventFilter {}
