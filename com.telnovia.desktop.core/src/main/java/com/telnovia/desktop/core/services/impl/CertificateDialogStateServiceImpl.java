/*
 * Records which certificates currently have an error dialog open, allowing at most one open dialog
 * per certificate.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.CertificateDialogStateService;

import java.util.HashMap;

public class CertificateDialogStateServiceImpl implements CertificateDialogStateService {

  /**
   * Used as a set: only the keys matter, and each value is an empty string.
   */
  private final HashMap<String, String> certificateErrorDialogs = new HashMap<>();

  @Override
  public boolean trySetOpenDialog(String certificate) {
    // A repeated open request for the same certificate returns false until setClosedDialog removes
    // it.
    if (certificateErrorDialogs.containsKey(certificate)) {
      return false;
    } else {
      certificateErrorDialogs.put(certificate, "");
      return true;
    }
  }

  @Override
  public void setClosedDialog(String certificate) {
    certificateErrorDialogs.remove(certificate);
  }
}
