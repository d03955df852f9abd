/*
 * A BiConsumer whose accept ignores both arguments and does nothing.
 */
package com.telnovia.desktop.core.utils.adapters;

import java.util.function.BiConsumer;

public class EmptyBiConsumer<T, U> implements BiConsumer<T, U> {
    @Override
    public void accept(T t, U v) {
        //Empty
    }
}
