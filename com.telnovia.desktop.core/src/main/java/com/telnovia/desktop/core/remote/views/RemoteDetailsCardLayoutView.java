package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

public interface RemoteDetailsCardLayoutView extends View<Model> {
    void showDetails();

    /**
     * The two callbacks let the error page retry the load or return to the previous content.
     */
    void showError(String message, Runnable refresh, Runnable back);
}
