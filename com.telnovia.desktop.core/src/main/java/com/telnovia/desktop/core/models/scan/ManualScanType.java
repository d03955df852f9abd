/*
 * Lists the manual scan choices, each bundling a localized selection label, a localized tool name,
 * a refresh tier, a licensed tool type and an issue domain. The message lookups run once, when the
 * enum class is initialized, and the results are kept in final fields. Sigma and Coverity each
 * have a Fast single-file choice and a Full choice in the SAST domain, while Black Duck has only a
 * Full choice in the SCA domain. Callers read the bundle through plain getters.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest.Tier;

@Deprecated(forRemoval = true)
public enum ManualScanType {
    SIGMA_SINGLE_FILE(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionSigmaSingle"),
            Messages.getMessage("ManualScanTypeSigma"),
            Tier.Fast,
            Type.Sigma,
            Domain.SAST
    ), SIGMA_FULL_SCAN(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionSigmaFull"),
            Messages.getMessage("ManualScanTypeSigma"),
            Tier.Full,
            Type.Sigma,
            Domain.SAST
    ), COVERITY_SINGLE_FILE(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionCoveritySingle"),
            Messages.getMessage("ManualScanTypeCoverity"),
            Tier.Fast,
            Type.Coverity,
            Domain.SAST
    ), COVERITY_FULL_SCAN(
            Messages.getMessage("SASTIssuesViewManualScanTypeSelectionCoverityFull"),
            Messages.getMessage("ManualScanTypeCoverity"),
            Tier.Full,
            Type.Coverity,
            Domain.SAST
    ), BLACK_DUCK_FULL_SCAN(
            Messages.getMessage("SCAIssuesViewManualScanTypeSelectionBlackDuck"),
            Messages.getMessage("ManualScanTypeBlackDuck"),
            Tier.Full,
            Type.Blackduck,
            Domain.SCA
    );

    private final String displayText;
    private final String toolDisplayName;
    private final Tier scanTier;
    private final Type toolType;
    private final Domain domain;

    ManualScanType(
            final String displayText,
            final String toolDisplayName,
            final Tier tier,
            final Type type,
            final Domain domain
    ) {
        this.displayText = displayText;
        this.toolDisplayName = toolDisplayName;
        this.scanTier = tier;
        this.toolType = type;
        this.domain = domain;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * Returns the tool's name, not the selection label; getDisplayText returns that.
     */
    public String getDisplayName() {
        return toolDisplayName;
    }

    public Tier getScanTier() {
        return scanTier;
    }

    public Type getToolType() {
        return toolType;
    }

    public Domain getToolDomain() {
        return domain;
    }
}
