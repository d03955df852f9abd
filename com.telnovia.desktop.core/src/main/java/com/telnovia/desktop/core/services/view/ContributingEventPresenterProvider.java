package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.ContributingEventView;

import org.jetbrains.annotations.NotNull;

/**
 * A ContributingEventPresenterProvider is responsible for binding
 * the appropriate presentation logic to the view.
 */
public interface ContributingEventPresenterProvider {

    /**
     * Bind the appropriate presentation logic to the view.
     *
     * @param contributingEventView the view to bind
     */
    void bindToContributingEventView(@NotNull ContributingEventView contributingEventView);
}
