/*
 * Contract for a server authentication presenter: report changes, apply them or throw
 * ApplyException, reset.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.models.exceptions.ApplyException;

public interface ServerAuthenticationPresenter {
    boolean isModified();

    void apply() throws ApplyException;

    void reset();
}
