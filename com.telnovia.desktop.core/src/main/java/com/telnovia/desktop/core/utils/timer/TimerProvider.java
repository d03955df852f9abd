package com.telnovia.desktop.core.utils.timer;

/**
 * A provider for Timer objects.
 */
public interface TimerProvider {
    /**
     * Returns a Timer object
     * @return a Timer object
     */
    Timer createTimer();
}
