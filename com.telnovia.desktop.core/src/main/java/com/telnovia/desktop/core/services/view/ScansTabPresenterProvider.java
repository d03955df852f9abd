/*
 * Declares one operation that binds the scans tab to a given non-null status view.
 */
package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.StatusView;

import org.jetbrains.annotations.NotNull;

public interface ScansTabPresenterProvider {

    public void bindScansTabToStatusView(@NotNull StatusView view);
}
