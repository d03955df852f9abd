/*
 * Base for presenters that hold an optional view and model and keep the view's model in step. The
 * constructor stores both and calls initView, which passes the model to the view when a view
 * exists. setView repeats that for the new view, while setModel only stores the model. The getters
 * wrap the nullable fields in Optional.
 */
package com.telnovia.desktop.core.services.view;

import com.google.common.base.Preconditions;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.services.ServiceProvider;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractViewPresenter<TView extends View<TModel>, TModel extends Model> {

    protected final ServiceProvider serviceProvider;

    private TView view;
    private TModel model;

    protected AbstractViewPresenter(@NotNull final ServiceProvider serviceProvider, @Nullable final TView view, @Nullable final TModel model) {
        Preconditions.checkNotNull(serviceProvider);

        this.serviceProvider = serviceProvider;

        this.view = view;

        this.model = model;

        // Any subclass override of initView runs here, before that subclass's own constructor
        // body.
        initView(model);
    }

    public final void setView(@Nullable final TView view) {
        this.view = view;

        getModel().ifPresent(this::initView);
    }

    @NotNull
    protected final Optional<TView> getView() {
        return Optional.ofNullable(view);
    }

    public final void setModel(@Nullable final TModel model) {
        // The view keeps its previous model until the next setView call.
        this.model = model;
    }

    @NotNull
    protected final Optional<TModel> getModel() {
        return Optional.ofNullable(model);
    }

    @Deprecated
    protected void initView(TModel model) {
        this.model = model;

        getView().ifPresent(v -> v.setModel(model));
    }

    protected final ServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
