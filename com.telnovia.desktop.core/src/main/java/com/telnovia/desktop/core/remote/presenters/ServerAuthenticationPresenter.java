/*
 * Contract for server authentication settings: detect edits, apply them (may throw
 * ApplyException), or reset.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.exceptions.ApplyException;

public interface ServerAuthenticationPresenter {
    boolean isModified();

    void apply() throws ApplyException;

    void reset();
}
