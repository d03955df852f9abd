/*
 * Lazily creates one OverviewTabPresenter per provider and binds the overview tab view to it.
 * Binding and subclass calls through getPresenter reach the same instance, so a view attached by
 * bindToOverviewTabView is the one later subclass calls act on.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.models.view.OverviewTabView;
import com.telnovia.desktop.core.scan.view.OverviewTabPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.OverviewTabPresenterProvider;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractOverviewTabPresenterProvider extends ProviderBase implements OverviewTabPresenterProvider {

  private OverviewTabPresenter overviewTabPresenter;

  public AbstractOverviewTabPresenterProvider(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  /**
   * Binds a {@link OverviewTabView} to the coordinator
   *
   * @param view view to bind
   */
  @Override
  public void bindToOverviewTabView(@NotNull final OverviewTabView view) {
    getPresenter().setView(view);
  }

  protected OverviewTabPresenter getPresenter() {
    // The presenter is created on first use, whether that is binding or a subclass call. Every
    // later call returns the same object.
    if (overviewTabPresenter == null) {
      overviewTabPresenter = new OverviewTabPresenter(getServiceProvider());
    }
    return overviewTabPresenter;
  }

}
