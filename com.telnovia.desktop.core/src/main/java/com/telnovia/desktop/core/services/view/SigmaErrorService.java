package com.telnovia.desktop.core.services.view;

import org.jetbrains.annotations.NotNull;

/**
 * The flag is boxed, so the getter may return null until a value has been set.
 */
public interface SigmaErrorService {
    /**
     * Get SigmaError
     *
     * @return SigmaError
     */
    Boolean getSigmaError();

    /**
     * Set SigmaError
     *
     */
    void setSigmaError(@NotNull Boolean isError);
}
