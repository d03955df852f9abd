package com.telnovia.desktop.core.utils.timer;

import java.util.TimerTask;

/**
 * An abstraction over java.util.Timer.
 */
public interface Timer {
    /**
     * Schedules the specified task for repeated fixed-rate execution, beginning
     * after the specified delay. Subsequent executions take place at
     * approximately regular intervals separated by the specified period.
     *
     * In fixed-rate execution, each execution is scheduled relative to the
     * scheduled execution time of the initial execution.  If an execution is
     * delayed for any reason (such as garbage collection or other background
     * activity), two or more executions will occur in rapid succession to
     * "catch up."
     *
     * @param	task   task to be scheduled.
     * @param	delay  delay in milliseconds before task is to be executed.
     * @param	period time in milliseconds between successive task executions.
     */
    void scheduleAtFixedRate(TimerTask task, long delay, long period);
}
