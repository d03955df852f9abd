package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.ContributingEventView;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.scan.view.ContributingEventViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ContributingEventPresenterProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a single lazily created contributing-event presenter and attaches views to it.
 */
public class ContributingEventPresenterProviderImpl extends ProviderBase implements ContributingEventPresenterProvider {

  /**
   * One presenter is shared by every bind. Each new view is set on this same instance rather than
   * on a fresh presenter.
   */
  private ContributingEventViewPresenter contributingEventPresenter;

  public ContributingEventPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  @Override
  public void bindToContributingEventView(@NotNull ContributingEventView view) {
    // The view is attached before the update so the selected issue's events are listed in it.
    getContributingEventViewPresenter().setView(view);
    CodeSightIssuesTab activeTab = getServiceProvider().getService(IssueTabService.class).getActiveTab();
    // Stays null when no tab is active, so the presenter is then updated with null and lists no
    // issue's events.
    Issue selectedIssue = null;
    if (activeTab != null) {
      selectedIssue = getServiceProvider().getService(IssueSelectionService.class).getSelectedIssue(activeTab);
    }
    getContributingEventViewPresenter().updateEventsView(selectedIssue);
  }

  private ContributingEventViewPresenter getContributingEventViewPresenter() {
    // Created on first use without a view; bindToContributingEventView sets one.
    if (contributingEventPresenter == null) {
      contributingEventPresenter = new ContributingEventViewPresenter(getServiceProvider(), null);
    }

    return contributingEventPresenter;
  }
}
