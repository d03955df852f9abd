/*
 * Fails when the supplied value is null, naming the field in the not-empty message; any non-null
 * object passes, including an empty string or collection.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.function.Supplier;

public class NotNullValidator extends ValidatorWithSupplierBase<Object> {
    private String fieldName;
    public NotNullValidator(String fieldName, Supplier<Object> supplier){
        super(supplier);
        this.fieldName = fieldName;
    }

    @Override
    public ValidationInfo isValid() {
        if (getValue() == null){
            // fieldName fills the first placeholder of the localized pattern.
            return new BasicValidationInfo(false, MessageFormat.format(Messages.getMessage("RegistrationValNotEmpty"), fieldName));
        }
        return new BasicValidationInfo(true);
    }
}
