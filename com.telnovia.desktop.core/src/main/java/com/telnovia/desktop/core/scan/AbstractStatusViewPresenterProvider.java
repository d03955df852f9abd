/*
 * Base class for status-view presenter providers that creates one StatusViewPresenter per instance
 * on first use and hands out its view. bindToStatusView attaches a view and then pushes the
 * NoProjectOpen state. resetAsync drops the presenter, so the next getPresenter call builds a
 * fresh one with no view attached.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.scan.view.StatusViewPresenter;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStatusViewPresenterProvider extends ProviderBase implements StatusViewPresenterProvider, PlugInStateProvider {

    /**
     * Null until first use and again after resetAsync.
     */
    private StatusViewPresenter statusViewPresenter;

    public AbstractStatusViewPresenterProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void bindToStatusView(@Nullable StatusView view) {
        getPresenter().setView(view);
        // Runs after setView, so the presenter already holds the new view, possibly null, when the
        // NoProjectOpen state is applied.
        updateStatusView(ErrorStateEnum.NoProjectOpen);
    }

    protected StatusViewPresenter getPresenter() {
        // Every access goes through this check, so calls made after a reset get a new presenter.
        if (statusViewPresenter == null) {
            statusViewPresenter = new StatusViewPresenter(getServiceProvider());
        }

        return statusViewPresenter;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        statusViewPresenter = null;

        return MoreFutures.immediateNull();
    }

    @Override
    public StatusView getStatusView() {
        // Gives null instead of an empty Optional when no view is bound.
        return getPresenter().getStatusView().orElse(null);
    }
}
