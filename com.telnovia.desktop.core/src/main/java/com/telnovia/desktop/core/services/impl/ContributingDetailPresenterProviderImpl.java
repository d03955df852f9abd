/*
 * Owns a single lazily created presenter for the contributing-detail view and binds views to it.
 * Binding attaches the view, finds the selected issue of the active issues tab, and has the
 * presenter show that issue's events.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.ContributingDetailView;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContributingDetailPresenterProviderImpl extends ProviderBase implements ContributingDetailPresenterProvider {

  private ContributingDetailViewPresenter contributingDetailPresenter;

  public ContributingDetailPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  @Override
  public void bindToContributingDetailView(@NotNull ContributingDetailView view) {
    // The presenter is created without a view and receives one here, so repeated binds reuse one
    // presenter and switch its view.
    getContributingDetailViewPresenter().setView(view);
    CodeSightIssuesTab activeTab = getServiceProvider().getService(IssueTabService.class).getActiveTab();
    Issue selectedIssue = null;
    if (activeTab != null) {
      selectedIssue = getServiceProvider().getService(IssueSelectionService.class).getSelectedIssue(activeTab);
    }
    // With no active tab the selected issue stays null, and the presenter is asked to show null.
    getContributingDetailViewPresenter().updateEventsView(selectedIssue);
  }

  @Override
  public ContributingDetailViewPresenter getContributingDetailViewPresenter() {
    if (contributingDetailPresenter == null) {
      // Created on first use with a null view; later calls return this same instance.
      contributingDetailPresenter = createContributingDetailViewPresenter(null);
    }

    return contributingDetailPresenter;
  }

  @NotNull
  private ContributingDetailViewPresenter createContributingDetailViewPresenter(@Nullable ContributingDetailView view) {
    return new ContributingDetailViewPresenter(getServiceProvider(), view);
  }
}
