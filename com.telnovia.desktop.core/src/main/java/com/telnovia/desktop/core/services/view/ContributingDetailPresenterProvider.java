package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.ContributingDetailView;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a contributing detail view to its single presenter.
 */
public interface ContributingDetailPresenterProvider {

    /**
     * Will bind the presenter to the given contributing detail view
     */
    void bindToContributingDetailView(@NotNull ContributingDetailView link_view);

    /**
     * Only to be used by the teamviewpresenter or localviewpresenter
     */
    ContributingDetailViewPresenter getContributingDetailViewPresenter();
}
