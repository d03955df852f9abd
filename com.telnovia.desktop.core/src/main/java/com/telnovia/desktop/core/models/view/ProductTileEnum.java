/*
 * Defines the product tiles, each with a display name, an analysis-type acronym, and localized
 * description and tooltip text loaded once when the enum initializes. Helpers combine the name and
 * acronym into a full name, convert the tooltip's HTML line breaks for plain text, and map the two
 * tool tiles to their licensed tool type.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.text.MessageFormat;

public enum ProductTileEnum {
    CODESIGHT(
            "Code Sight",
            "",
            Messages.getMessage("ProductTileEnum_CodeSightDescription"),
            Messages.getMessage("ProductTileEnum_CodeSightToolTipText")
    ),
    COVERITY(
            "Coverity",
            "SAST",
            Messages.getMessage("ProductTileEnum_CoverityDescription"),
            Messages.getMessage("ProductTileEnum_CoverityToolTipText")
    ),
    BLACKDUCK(
            "Black Duck",
            "SCA",
            Messages.getMessage("ProductTileEnum_BlackDuckDescription"),
            Messages.getMessage("ProductTileEnum_BlackDuckToolTipText")
    ),
    STANDARD_EDITION(
            "Code Sight Standard Edition",
            "",
            Messages.getMessage("ProductTileEnum_CodeSightDescriptionCSSE"),
            Messages.getMessage("ProductTileScanEnginesToolTipStandardEdition")
    );

    /**
     * The tiles backed by a licensed tool; these are the same two constants that getToolType maps
     * to a non-null type.
     */
    public static final ProductTileEnum[] TOOL_LIST = {BLACKDUCK, COVERITY};

    private final String name;
    private final String analysisTypeAcronym;
    private final String description;
    private final String toolTipText;

    ProductTileEnum(
            final String name,
            final String analysisTypeAcronym,
            final String description,
            final String hintText
    ) {
        this.name = name;
        this.analysisTypeAcronym = analysisTypeAcronym;
        this.description = description;
        this.toolTipText = hintText;
    }

    public String getName() {
        return name;
    }

    public String getAnalysisTypeAcronym() {
        return analysisTypeAcronym;
    }

    public String getFullNameWithAnalysisType() {
        // Uses the bare name when there is no acronym. For example, COVERITY formats the
        // FullProductName message with "Coverity" and "SAST", while CODESIGHT returns "Code
        // Sight".
        return analysisTypeAcronym.isEmpty() ? this.getName() : MessageFormat.format(Messages.getMessage("ProductTileEnum_FullProductName"), this.getName(), this.getAnalysisTypeAcronym());
    }

    public String getDescription() {
        return description;
    }

    public String getToolTipText(boolean withNewline) {
        if(withNewline) {
            // replaceAll treats "<br>" as a regex, which matches only that exact tag; other forms
            // such as "<br/>" are left as they are.
            return toolTipText.replaceAll("<br>", "\n");
        }
        return toolTipText;
    }

    /**
     * Returns null for CODESIGHT and STANDARD_EDITION, which have no tool type.
     */
    public LicensedToolsConfig.Type getToolType() {
        if (this == COVERITY) {
            return LicensedToolsConfig.Type.Coverity;
        } else if (this == BLACKDUCK) {
            return LicensedToolsConfig.Type.Blackduck;
        }
        return null;
    }
}
