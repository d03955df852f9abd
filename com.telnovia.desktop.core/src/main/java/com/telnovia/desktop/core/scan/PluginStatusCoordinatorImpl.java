package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.OverviewTabView;
import com.telnovia.desktop.core.scan.view.PluginStatusPresenter;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.OverviewTabPresenterProvider;
import com.telnovia.desktop.core.services.view.PluginStatusPresenterProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * One object serves as the plugin status presenter provider, the status coordinator and a
 * resettable plugin state. It owns a lazily created presenter and a one-shot flag that opens the
 * overview tab.
 */
public class PluginStatusCoordinatorImpl
    extends ProviderBase
    implements PluginStatusPresenterProvider, PluginStatusCoordinator, PlugInStateProvider {

  private PluginStatusPresenter presenter;

  /**
   * The Overview Tab pops open (if needed) only once until the state is reset.
   * If the user closes that tab, we won't bring it back.
   */
  private AtomicBoolean shouldOpenOverviewTab = new AtomicBoolean(true);

  /**
   * Default Constructor
   *
   * @param serviceProvider Service provider for obtaining services
   */
  public PluginStatusCoordinatorImpl(@NotNull final ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  /**
   * Binds a {@link OverviewTabView} to the coordinator
   *
   * @param view view to bind
   */
  @Override
  public void bindToPluginStatusToOverview(@NotNull final OverviewTabView view) {
    getPresenter().setView(view.getPluginStatusView());
  }

  /**
   * Forces the notification message to show regardless of prior state
   */
  @Override
  public void forceOpenWelcomeMessage() {
    getPresenter().forceOpenWelcomeMessage();
  }

  @Override
  public void addOrUpdateAlert(NotificationMessage alert) {
    // Runs before the presenter update so that the overview tab opens, if needed, for the same
    // alert the status bar shows.
    showOverviewTabIfRequired(alert);
    getPresenter().addOrUpdateAlert(alert);
  }

  @Override
  public void hideNotificationMessagePopover() {
    getPresenter().hidePopover();
  }

  @NotNull
  private PluginStatusPresenter getPresenter() {
    if (presenter == null) {
      // Created with a null view. A view is attached later by bindToPluginStatusToOverview.
      presenter = new PluginStatusPresenter(getServiceProvider(), null);
    }
    return presenter;
  }

  /**
   * Opens the overview tab once when local tools are missing and the setup alert
   * is an error or a download message.
   *
   * @param alert The incoming alert
   */
  private void showOverviewTabIfRequired(NotificationMessage alert) {
    // All three conditions must hold. Local tools are missing, the alert is a setup message, and
    // it is an error or a download message.
    boolean localToolsNotFoundAndAlertIsSetUpMessage = (!alert.isLocalToolsFound()
        && alert.isSetupMessage());
    boolean alertIsErrorStateOrIsDownloadMessage =
        (alert.isErrorState() || alert.isDownloadingSetupMessage());

    // compareAndSet is evaluated last, so the flag is used up only by an alert that qualifies. Of
    // several concurrent qualifying alerts, only one opens the tab.
    if (localToolsNotFoundAndAlertIsSetUpMessage
        && alertIsErrorStateOrIsDownloadMessage
        && shouldOpenOverviewTab.compareAndSet(true, false)
    ) {
      getServiceProvider().getService(OverviewTabPresenterProvider.class).showOverviewTab();
    }
  }

  @NotNull
  @Override
  @CovIgnoreTa(author = "dev-user", reason = "Test infrastructure", cimpop = {})
  public ListenableFuture<Void> resetAsync() {
    // Re-arms the one-shot flag, so the next qualifying alert opens the tab again.
    shouldOpenOverviewTab.set(true);
    return MoreFutures.immediateNull();
  }
}
