/*
 * Treats the supplied Integer as a selection index: any negative value, such as -1, fails with the
 * not-empty message naming the field, while 0 or higher passes.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.function.Supplier;

public class RequiredComboValidator extends ValidatorWithSupplierBase<Integer> {
    private String fieldName;
    public RequiredComboValidator(String fieldName, Supplier<Integer> validationSupplier){
        super(validationSupplier);
        this.fieldName = fieldName;
    }

    @Override
    public ValidationInfo isValid() {
        // Index 0 passes; only negatives fail.
        if (getValue() < 0){
            return new BasicValidationInfo(false, MessageFormat.format(Messages.getMessage("RegistrationValNotEmpty"), fieldName));
        }
        return new BasicValidationInfo(true);
    }
}
