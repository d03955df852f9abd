/*
 * Validates a list of boolean selections, passing when at least one entry is true and otherwise
 * failing with the multi-select message.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.util.List;
import java.util.function.Supplier;

public class AtLeastOneValidator extends ValidatorWithSupplierBase<List<Boolean>> {
    public AtLeastOneValidator(Supplier<List<Boolean>> supplier) {
        super(supplier);
    }

    ValidationInfo isValid() {
        var selections = getValue();

        // Stops at the first true entry; an empty list falls through to the failure result.
        for (var selection : selections) {
            if( selection ) {
                return new BasicValidationInfo(true);
            }
        }
        return new BasicValidationInfo(false, Messages.getMessage("ScanConfigurationValidationMultiSelectAtLeastOne"));
    }
}
