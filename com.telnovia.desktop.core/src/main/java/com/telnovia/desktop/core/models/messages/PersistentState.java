/*
 * Holds two serializable flags that record whether each of two authentication prompts has already
 * been shown. Each flag can be read or set either through its public field or through its getter
 * and setter pair.
 */
package com.telnovia.desktop.core.models.messages;

import java.io.Serializable;

public final class PersistentState implements Serializable {

  /**
   * Pins the serialized form's version, so saved instances stay readable after recompiling;
   * changing it makes previously saved state fail to deserialize.
   */
  private static final long serialVersionUID = 3569851815745481238L;
  
  /**
   * Both flags default to false, so a new instance reports that neither prompt has been shown.
   */
  public boolean hasCoverityAuthBeenShownBefore;
  public boolean hasBlackDuckAuthBeenShownBefore;
  
  /**
   * @return the hasCoverityAuthBeenShownBefore
   */
  public boolean hasCoverityAuthBeenShownBefore() {
    return hasCoverityAuthBeenShownBefore;
  }
  /**
   * @param hasCoverityAuthBeenShownBefore the hasCoverityAuthBeenShownBefore to set
   */
  public void setHasCoverityAuthBeenShownBefore(boolean hasCoverityAuthBeenShownBefore) {
    this.hasCoverityAuthBeenShownBefore = hasCoverityAuthBeenShownBefore;
  }
  /**
   * @return the hasBlackDuckAuthBeenShownBefore
   */
  public boolean hasBlackDuckAuthBeenShownBefore() {
    return hasBlackDuckAuthBeenShownBefore;
  }
  /**
   * @param hasBlackDuckAuthBeenShownBefore the hasBlackDuckAuthBeenShownBefore to set
   */
  public void setHasBlackDuckAuthBeenShownBefore(boolean hasBlackDuckAuthBeenShownBefore) {
    this.hasBlackDuckAuthBeenShownBefore = hasBlackDuckAuthBeenShownBefore;
  }
}
