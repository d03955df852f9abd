package com.telnovia.desktop.core.utils.observables;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Observable accessory class which is meant to be used to cancel a running action, almost always from the IDE.
 * Use this Observable just like the standard Observable class, but make sure every time the action's status is checked
 * that this status is also checked.
 *
 */
public class CancellationObservable extends Observable {
    /**
     * Starts false and only ever moves to true; there is no way to reset it.
     */
    AtomicReference<Boolean> cancelled = new AtomicReference<>(false);

    /**
     * Cancel method is only meant to be called by the IDE, to store that the state of the request has changed to be
     * cancelled.
     */
    public void cancel() {
        // The flag is set before observers are notified, so an observer that calls cancelled()
        // already sees true.
        cancelled.set(true);
        // setChanged must come first; without it notifyObservers does nothing, so observers would
        // never hear of the cancellation.
        setChanged();
        notifyObservers();
    }

    /**
     * To be used by the controller, the only other place in the code that will be interested in the cancelled state of
     * a request.
     * @return whether or not the request state is cancelled
     */
    public boolean cancelled() { return cancelled.get(); }
}
