/*
 * Fails with the license-terms message while the supplied Boolean is false and passes once it is
 * true; the supplier is read on each check.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.utils.Messages;

import java.util.function.Supplier;

public class LicenseTermsValidator extends ValidatorWithSupplierBase<Boolean>{
    public LicenseTermsValidator(Supplier<Boolean> supplier) {
        super(supplier);
    }


    @Override
    public ValidationInfo isValid() {
        if (!getValue()){
            return new BasicValidationInfo(false, Messages.getMessage("RegistrationValLicenseTerms"));
        }

        return new BasicValidationInfo(true);
    }
}
