package com.telnovia.desktop.core.models.converters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TwoWayConverter<TFrom, TTo> extends OneWayConverter<TFrom, TTo> {

    @Nullable
    TFrom convertBack(@NotNull TTo value);

    /**
     * @param itemsToConvert the items to convert
     *
     * @return a new list of items converted from {@code itemsToConvert} using the {@link #convertBack(Object)} method.
     */
    @NotNull
    default List<TFrom> convertBackMany(@NotNull List<? extends TTo> itemsToConvert) {
        // Nulls from convertBack are kept, so indexes line up with the input list; empty input
        // gives an empty list.
        var output = new ArrayList<TFrom>();
        for (var item : itemsToConvert) {
            output.add(convertBack(item));
        }
        return output;
    }
}
