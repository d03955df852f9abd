/*
 * Shows the working-directory popover with a model built from the suggested path and the problem
 * text. initView runs the superclass setup first. It then hands the view, cast to
 * WorkingDirectoryView, together with the model to a WorkingDirectoryViewPresenter and binds that
 * presenter's listeners, so the directory events are handled there.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.WorkingDirectoryModel;
import com.telnovia.desktop.core.models.view.WorkingDirectoryPopoverView;
import com.telnovia.desktop.core.models.view.WorkingDirectoryView;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingDirectoryPopoverPresenter extends PopoverPresenter<WorkingDirectoryPopoverView, WorkingDirectoryModel> {
    /**
     * Set in initView, so it stays null until the view has been initialized.
     */
    WorkingDirectoryViewPresenter workingDirectoryViewPresenter;

    public WorkingDirectoryPopoverPresenter(@NotNull ServiceProvider serviceProvider,
                                            @Nullable WorkingDirectoryPopoverView view, String suggestedPath, String problem,
                                            Runnable onClose) {
        super(serviceProvider, view, new WorkingDirectoryModel(suggestedPath, problem), onClose);
    }

    @Override
    protected void initView(WorkingDirectoryModel data) {
        super.initView(data);

        workingDirectoryViewPresenter = new WorkingDirectoryViewPresenter(getServiceProvider(), (WorkingDirectoryView) getView().get(), data);
        workingDirectoryViewPresenter.bindListeners();
    }

    public WorkingDirectoryModel getWorkingDirectoryModel() {
        return getModel().get();
    }
}
