package com.telnovia.desktop.core.utils;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

public class Messages {
  /**
   * This method will attempt to get the specified message from properties file
   *
   * @param key The message key to retrieve
   * @return The localized message
   */
  @NotNull
  public static String getMessage(String key) {
    // The bundle is looked up on every call; a missing key throws MissingResourceException, so
    // callers never receive null.
    ResourceBundle bundle = ResourceBundle.getBundle("messages/messages");
    return bundle.getString(key);
  }
}
