/*
 * Resolves provider interfaces for the issue coordinator. Only a request for IssueCoordinator
 * builds a new IssueCoordinatorImplCSSE; each other listed interface is answered with whatever the
 * service provider returns for IssueCoordinator, so that object must implement every listed
 * interface or the cast throws ClassCastException. Unlisted interfaces get null.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueCoordinatorFactoryCSSE implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull final Class<T> providerInterface, @NotNull final ServiceProvider serviceProvider) {
        // Class objects are compared by identity, so a subtype or supertype of a listed interface
        // falls through to null.
        if (providerInterface == IssueCoordinator.class) {
            return providerInterface.cast(new IssueCoordinatorImplCSSE(serviceProvider));
        } else if (providerInterface == IssuesPresenterProvider.class || providerInterface == ContributingDetailPresenterProvider.class || providerInterface == IssueSelectionService.class
            || providerInterface == EventSelectionService.class || providerInterface == IssueTriageService.class || providerInterface == IssueSortService.class
            || providerInterface == IssueFilterService.class || providerInterface == IssueTabService.class || providerInterface == BlackDuckComponentUpdateService.class) {
            return providerInterface.cast(serviceProvider.getService(IssueCoordinator.class));
        } else {
            return null;
        }
    }
}
