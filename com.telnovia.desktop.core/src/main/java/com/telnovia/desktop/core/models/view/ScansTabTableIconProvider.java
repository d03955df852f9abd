/*
 * Maps a ScanState.State value to the Swing icon shown for that scan status.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.services.analysis.ScanState;

import javax.swing.ImageIcon;

public interface ScansTabTableIconProvider {
    ImageIcon getCurrentStatusIcon(ScanState.State status);
}
