package com.telnovia.desktop.core.utils.timer;

import java.util.TimerTask;

/**
 * Implementation of the Timer interface - delegates the method calls to java.util.Timer.
 */
public class TimerWrapper implements Timer {
    private final java.util.Timer timer;

    public TimerWrapper() {
        // create the timer daemonized
        timer = new java.util.Timer(true);
    }

    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        timer.scheduleAtFixedRate(task, delay, period);
    }
}
