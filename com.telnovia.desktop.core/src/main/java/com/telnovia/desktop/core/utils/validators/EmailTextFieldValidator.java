package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.util.function.Supplier;

public class EmailTextFieldValidator extends RequiredTextFieldValidator{
    public static final String EMAIL_REGEX = "^.+@.+\\..+$"; // Of the form [name]@[domain].[extension]
    public static final String EMAIL_STRING = "user@domain.extension";

    public EmailTextFieldValidator(Supplier<String> supplier) {
        // Passes the regex and the sample format shown to the user when the value does not match.
        super(Messages.getMessage("RegistrationValEmail"), EMAIL_REGEX, EMAIL_STRING, supplier);
    }
}
