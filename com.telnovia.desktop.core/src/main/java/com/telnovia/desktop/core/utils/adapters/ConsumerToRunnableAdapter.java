package com.telnovia.desktop.core.utils.adapters;

import java.util.function.Consumer;

/**
 * This class is used to adapt a {@link Runnable} to fit the {@link Consumer#accept(Object)} interface.  It simply
 * ignores the argument to run the zero-argument method reference.
 *
 */
public class ConsumerToRunnableAdapter<T> implements Consumer<T> {
    private final Runnable action;

    /**
     * The given runnable is called on every accept, whatever the argument, including null.
     */
    public ConsumerToRunnableAdapter(Runnable action) {
        this.action = action;
    }

    @Override
    public void accept(T t) {
        action.run();
    }
}
