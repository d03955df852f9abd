package com.telnovia.desktop.core.services;

/**
 * Makes sure only one untrusted-certificate dialog is open per URL. A successful trySetOpenDialog
 * must be paired with setClosedDialog, or that URL can never open a dialog again.
 */
public interface CertificateDialogStateService {
    /**
     * Checks if there is an untrusted certificate dialog already open and notifies whoever is making the call
     *
     * @param url the url
     * @return true if set open dialog
     */
    boolean trySetOpenDialog(String url);

    /**
     * Sets the untrusted dialog closed such that if another same url is received a new dialog can open
     *
     * @param url the url that was previously assigned opened
     */
    void setClosedDialog(String url);
}
