/*
 * Builds the installed-tools popover presenter by passing a view and an empty anonymous Model to
 * PopoverPresenter. Both overrides only delegate to the superclass, so all setup and notification
 * handling come from it.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.InstalledToolsMessagePopoverView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstalledToolsPopoverPresenter extends PopoverPresenter<InstalledToolsMessagePopoverView, Model> {

  /**
   * The view may be null, and each presenter gets its own new Model instance.
   */
  public InstalledToolsPopoverPresenter(@NotNull ServiceProvider serviceProvider, @Nullable InstalledToolsMessagePopoverView view) {
    super(serviceProvider, view, new Model() {
    });
  }

  @Override
  protected void initView(Model model) {
    super.initView(model);
  }

  @Override
  public void parseNotification(NotificationMessage notification) {
    super.parseNotification(notification);
  }

}
