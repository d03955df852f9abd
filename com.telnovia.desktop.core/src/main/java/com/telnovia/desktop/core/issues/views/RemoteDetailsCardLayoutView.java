/*
 * Declares a card-style view that switches between the issue details and an error state offering
 * retry and cancel callbacks.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

public interface RemoteDetailsCardLayoutView extends View<Model> {
    void showDetails();

    void showError(String message, Runnable retryAction, Runnable cancelAction);
}
