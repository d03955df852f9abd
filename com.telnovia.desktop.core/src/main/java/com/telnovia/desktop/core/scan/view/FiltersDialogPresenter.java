/*
 * Presents the filters dialog: showDialog asks the attached view, if there is one, to show itself
 * and returns the map of filter enablement states that the view reports.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.FiltersDialog;
import com.telnovia.desktop.core.models.view.IssuesViewFilterEnum;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FiltersDialogPresenter extends AbstractViewPresenter<FiltersDialog, Model> {

    public FiltersDialogPresenter(@NotNull ServiceProvider serviceProvider, @Nullable FiltersDialog view, @Nullable Model model) {
        super(serviceProvider, view, model);
    }

    /**
     * The AtomicReference only carries the view's result out of the lambda, because a local
     * captured there must be effectively final.
     */
    public Map<IssuesViewFilterEnum, Boolean> showDialog() {
        // Stays null when there is no view to show
        AtomicReference<Map<IssuesViewFilterEnum, Boolean>> retVal = new AtomicReference<>();
        getView().ifPresent(view -> retVal.set(view.showAndGetFilterEnablementStates()));
        return retVal.get();
    }
}
