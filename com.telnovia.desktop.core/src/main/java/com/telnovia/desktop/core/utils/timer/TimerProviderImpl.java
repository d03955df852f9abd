/*
 * Hands out a separate new TimerWrapper on every createTimer call.
 */
package com.telnovia.desktop.core.utils.timer;

public class TimerProviderImpl implements TimerProvider {
    public Timer createTimer() {
        return new TimerWrapper();
    }
}
