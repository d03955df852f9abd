/*
 * Describes a status display made of label text, link text, a tooltip, an italic flag and a
 * refresh flag. The three texts are held as suppliers and are evaluated on every getter call. Each
 * read therefore gives the supplier's current result, not a value captured at construction.
 */
package com.telnovia.desktop.core.remote.models;

import java.util.function.Supplier;

public class RemoteStatusModel {
    private final Supplier<String> linkTextSupplier;
    private final Supplier<String> labelTextSupplier;
    private final boolean italicize;
    private final Supplier<String> toolTipSupplier;
    private final boolean isRefreshEnabled;

    public RemoteStatusModel(Supplier<String> labelTextSupplier, boolean italicize, Supplier<String> toolTipSupplier, boolean isRefreshEnabled) {
        // Supplies an empty string for the link text when no link supplier is given.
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
