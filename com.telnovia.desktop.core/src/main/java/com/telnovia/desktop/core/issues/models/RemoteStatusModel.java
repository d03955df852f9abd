/*
 * Describes a status line: label, link and tooltip text, plus an italic flag and a refresh flag.
 * Each text comes from a supplier called on every getter, so a read returns whatever the supplier
 * yields at that moment rather than a value fixed at construction.
 */
package com.telnovia.desktop.core.issues.models;

import java.util.function.Supplier;

public class RemoteStatusModel {
    private final Supplier<String> linkTextSupplier;
    private final Supplier<String> labelTextSupplier;
    private final boolean italicize;
    private final Supplier<String> toolTipSupplier;
    private final boolean isRefreshEnabled;

    /**
     * The variant without a link; its link-text supplier always returns an empty string.
     */
    public RemoteStatusModel(Supplier<String> labelTextSupplier, boolean italicize, Supplier<String> toolTipSupplier, boolean isRefreshEnabled) {
        this(() -> "", labelTextSupplier, italicize, toolTipSupplier, isRefreshEnabled);
    }

    public RemoteStatusModel(Supplier<String> linkTextSupplier, Supplier<String> labelTextSupplier, boolean italicize, Supplier<String> toolTipSupplier, boolean isRefreshEnabled) {
        this.linkTextSupplier = linkTextSupplier;
        this.labelTextSupplier = labelTextSupplier;
        this.italicize = italicize;
        this.toolTipSupplier = toolTipSupplier;
        this.isRefreshEnabled = isRefreshEnabled;
    }

    public String getLabelText() {
        return labelTextSupplier.get();
    }

    public String getLinkText() {
        return linkTextSupplier.get();
    }

    public boolean isItalicized() {
        return italicize;
    }

    public String getToolTip() {
        return toolTipSupplier.get();
    }

    public boolean isRefreshEnabled() {
        return isRefreshEnabled;
    }
}
