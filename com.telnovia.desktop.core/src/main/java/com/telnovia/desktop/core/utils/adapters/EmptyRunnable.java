package com.telnovia.desktop.core.utils.adapters;

/**
 * This class should be used when an empty Runnable is required.  It is safer than an anonymous Runnable
 * with an empty {@link Runnable#run()} method.  That is, it won't include warnings about needing to
 * extract the method out or that it should be {@code @NonNls}</p>
 *
 */
public class EmptyRunnable implements Runnable {
    /**
     * Does nothing when run, so it can stand in wherever a callback is optional.
     */
    @Override
    public void run() {
        //Empty
    }
}
