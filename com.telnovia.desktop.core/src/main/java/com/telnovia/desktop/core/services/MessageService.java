package com.telnovia.desktop.core.services;

/**
 * Interface to provide internationalization services for the plugin.
 */
public interface MessageService {
    /**
     * Gets the message for the given key.
     *
     * @param key The key to the message.
     * @return The string message.
     */
    String getMessage(String key);
}
