/*
 * Lists each manual scan a user can choose. Each entry pairs a localized menu label and a tool
 * name with the analysis tier used in a refresh request, the licensed tool it needs and its issue
 * domain. Sigma and Coverity each have a single-file entry on the Fast tier and a full-scan entry
 * on the Full tier. Black Duck has only a Full-tier entry, in the SCA domain. The Messages lookups
 * run once, when the enum class is initialized, and the getters return the stored values.
 */
package com.telnovia.desktop.core.models.scanning;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

public enum ManualScanType {
    SIGMA_SINGLE_FILE(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionSigmaSingle"),
            Messages.getMessage("ManualScanTypeSigma"),
            RefreshResultsRequest.Tier.Fast,
            LicensedToolsConfig.Type.Sigma,
            Domain.SAST
    ),
    SIGMA_FULL_SCAN(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionSigmaFull"),
            Messages.getMessage("ManualScanTypeSigma"),
            RefreshResultsRequest.Tier.Full,
            LicensedToolsConfig.Type.Sigma,
            Domain.SAST
    ),
    COVERITY_SINGLE_FILE(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionCoveritySingle"),
            Messages.getMessage("ManualScanTypeCoverity"),
            RefreshResultsRequest.Tier.Fast,
            LicensedToolsConfig.Type.Coverity,
            Domain.SAST
    ),
    COVERITY_FULL_SCAN(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionCoverityFull"),
            Messages.getMessage("ManualScanTypeCoverity"),
            RefreshResultsRequest.Tier.Full,
            LicensedToolsConfig.Type.Coverity,
            Domain.SAST
    ),
    /**
     * The only SCA entry; Black Duck has no single-file scan.
     */
    BLACK_DUCK_FULL_SCAN(
            Messages.getMessage("SCAIssuesViewManualScanTypeSelectionBlackDuck"),
            Messages.getMessage("ManualScanTypeBlackDuck"),
            RefreshResultsRequest.Tier.Full,
            LicensedToolsConfig.Type.Blackduck,
            Domain.SCA
    );

    /**
     * Per-entry label, so the single-file and full-scan entries of one tool differ here.
     */
    private final String displayText;
    /**
     * Shared by both entries of a tool; for example, both Sigma entries hold the
     * ManualScanTypeSigma text.
     */
    private final String toolDisplayName;
    private final RefreshResultsRequest.Tier scanTier;
    private final LicensedToolsConfig.Type toolType;
    private final Domain domain;

    ManualScanType(String displayText, String toolDisplayName, RefreshResultsRequest.Tier scanTier, LicensedToolsConfig.Type toolType, Domain domain) {
        this.displayText = displayText;
        this.toolDisplayName = toolDisplayName;
        this.scanTier = scanTier;
        this.toolType = toolType;
        this.domain = domain;
    }


    public String getDisplayText() {
        return displayText;
    }

    /**
     * Returns the tool name shared across entries, not the per-entry label from getDisplayText.
     */
    public String getDisplayName() {
        return toolDisplayName;
    }

    public RefreshResultsRequest.Tier getScanTier() {
        return scanTier;
    }

    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }

    /**
     * SAST for the Sigma and Coverity entries, SCA for Black Duck.
     */
    public Domain getToolDomain() {
        return domain;
    }

}
