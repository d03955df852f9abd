/*
 * Declares the welcome popover. It sets a title and takes a non-null action for each link: three
 * quick tours, manual-scan and general documentation, an SBOM email request and an executive order
 * link.
 */
package com.telnovia.desktop.core.models.view;

import org.jetbrains.annotations.NotNull;

public interface WelcomeMessagePopoverView extends PopoverView<Model> {
    void setOnCodeSightQuickTourLinkClicked(@NotNull Runnable action);
    void setOnCoverityQuickTourLinkClicked(@NotNull Runnable action);
    void setOnBlackDuckQuickTourClicked(@NotNull Runnable action);
    void setOnManualScansDocLinkClicked(@NotNull Runnable action);
    void setOnDocumentationLinkClicked(@NotNull Runnable action);
    void setOnSBOMEmailRequestClicked(@NotNull Runnable action);
    void setOnExecutiveOrderLinkClicked(@NotNull Runnable action);
    void setTitleText(@NotNull String titleText);
}
