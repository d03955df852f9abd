package com.telnovia.desktop.core.models.view;

/**
 * Base interface for views bound to a model type.
 */
public interface View<TModel extends Model> {
    /**
     * Set model to TModel
     */
    @Deprecated
    void setModel(TModel model);
}
