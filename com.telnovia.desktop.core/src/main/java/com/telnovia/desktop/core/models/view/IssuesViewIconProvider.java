/*
 * Supplies Swing icons for issue rows: one per scan source, a full-scan variant per source, and
 * one per impact string.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.services.analysis.Issue;

import javax.swing.ImageIcon;

public interface IssuesViewIconProvider {
    ImageIcon getScanSourceIcon(final Issue.Source source);

    ImageIcon getScanSourceFullScanIcon(final Issue.Source source);
    
    ImageIcon getImpactIcon(String impact);
}
