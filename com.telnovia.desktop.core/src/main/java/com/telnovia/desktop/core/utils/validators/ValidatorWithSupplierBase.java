/*
 * Base for validators that pull their value from a supplier at check time;
 * getValidationInfoSupplier reruns isValid on every get, so results track the current value.
 */
package com.telnovia.desktop.core.utils.validators;

import java.util.function.Supplier;

public abstract class ValidatorWithSupplierBase<T> {
    private final Supplier<T> supplier;

    public ValidatorWithSupplierBase(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    abstract ValidationInfo isValid();

    public Supplier<ValidationInfo> getValidationInfoSupplier() {
        return this::isValid;
    }

    protected T getValue() { return supplier.get(); }
}
