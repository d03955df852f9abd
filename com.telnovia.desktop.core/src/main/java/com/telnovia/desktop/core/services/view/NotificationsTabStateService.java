/*
 * Reads and writes two flags recording whether each authentication prompt was shown.
 */
package com.telnovia.desktop.core.services.view;

public interface NotificationsTabStateService {

  boolean hasCoverityAuthBeenShownBefore();

  void setHasCoverityAuthBeenShownBefore(boolean shown);

  boolean hasBlackDuckAuthBeenShownBefore();

  void setHasBlackDuckAuthBeenShownBefore(boolean shown);
}
