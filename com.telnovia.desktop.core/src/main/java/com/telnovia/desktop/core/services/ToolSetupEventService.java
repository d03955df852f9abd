package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

/**
 * Manages propagation and communication of {@link NotificationMessage} messages to various components during set up. Any
 * component that implements {@link ToolSetupEventListener} may register to be notified of the messages.
 *
 */
public interface ToolSetupEventService {
    /**
     * Propagates the message to the registered {@link ToolSetupEventListener}s.
     *
     * @param message The message to deliver
     */
    void handleControllerMessage(NotificationMessage message);

    /**
     * Registers a new {@link ToolSetupEventListener} to receive messages.
     *
     * @param listener The listener of interest
     */
    void addListener(ToolSetupEventListener listener);
}
