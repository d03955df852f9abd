/*
 * Checks a required text value in two stages: first that it is neither null nor empty, then, only
 * when a format regex was supplied, that the whole value matches it.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class RequiredTextFieldValidator extends ValidatorWithSupplierBase<String> {
    private final String fieldLabel;
    private final String expectedFormatRegex;
    private final String expectedFormatString;

    public RequiredTextFieldValidator(String fieldLabel, Supplier<String> stringSupplier) {
        // An empty regex and format string switch off the format stage, so only emptiness is
        // checked.
        this(fieldLabel, "", "", stringSupplier);
    }

    protected RequiredTextFieldValidator(String fieldLabel, String expectedFormatRegex, String expectedFormatString, Supplier<String> stringSupplier) {
        super(stringSupplier);

        this.fieldLabel = fieldLabel;
        this.expectedFormatRegex = expectedFormatRegex;
        this.expectedFormatString = expectedFormatString;
    }

    @Override
    public ValidationInfo isValid() {
        // StringUtils.isEmpty treats null and "" alike; whitespace such as " " is not empty and
        // passes this stage.
        if (StringUtils.isEmpty(getValue())) {
            return new BasicValidationInfo(false, MessageFormat.format(Messages.getMessage("RegistrationValNotEmpty"), fieldLabel));
        } else if (!expectedFormatRegex.isEmpty() && !getValue().matches(expectedFormatRegex)) {
            return new BasicValidationInfo(false, MessageFormat.format(Messages.getMessage("RegistrationValNotExpectedFormat"), fieldLabel, expectedFormatString));
        }

        return new BasicValidationInfo(true);
    }
}
