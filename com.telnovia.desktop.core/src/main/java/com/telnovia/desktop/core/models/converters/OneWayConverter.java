package com.telnovia.desktop.core.models.converters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OneWayConverter<TFrom, TTo> {

    @Nullable
    TTo convert(@NotNull TFrom value);

    /**
     * @param itemsToConvert the items to convert
     *
     * @return a new list of items converted from {@code itemsToConvert} using the {@link #convert(Object)} method.
     */
    @NotNull
    default List<TTo> convertMany(@NotNull List<? extends TFrom> itemsToConvert) {
        // Nulls from convert are kept, so the output always has the same size and order as the
        // input.
        var output = new ArrayList<TTo>();
        for (var item : itemsToConvert) {
            output.add(convert(item));
        }
        return output;
    }
}
