package com.telnovia.desktop.core.utils.adapters;

import java.util.function.Consumer;

/**
 * This class should be used when an empty Consumer is required.  It is safer than an anonymous Consumer
 * with an empty {@link Consumer#accept(Object)} method.  That is, it won't include warnings about needing to
 * extract the method out or that it should be {@code @NonNls}</p>
 *
 */
public class EmptyConsumer<T> implements Consumer<T> {
    /**
     * Accepts any value, null included, and does nothing with it.
     */
    @Override
    public void accept(T t) {
        //Empty
    }
}
