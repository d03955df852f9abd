package com.telnovia.desktop.core.utils.validators;

public interface WorkingDirectoryPathValidator {

    /**
     * Check the specified working directory path to make sure it is a valid location.
     * A valid location means we can create a directory there,
     * extract the controller to the directory,
     * and execute the controller binary and return no errors
     * @param workingDirectoryPath the path of the working directory to check
     * @return ValidationInfo object containing the result of the check
     */
    ValidationInfo isValidPath(final String workingDirectoryPath);
}
