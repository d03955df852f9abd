package com.telnovia.desktop.core.models;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a result that may be an error.
 *
 * @param errorMessage the error message if there is an error
 * @param value the result value
 */
public record Result<T>(String errorMessage, T value) {

    /**
     * The error message is the empty string, so hasError() is false for a result built here.
     */
    public Result(T value) {
        this("", value);
    }

    public Result(String errorMessage) {
        this(errorMessage, null);
    }

    /**
     * Blank or whitespace-only messages count as no error.
     */
    public boolean hasError() {
        return StringUtils.isNotBlank(errorMessage);
    }
}
