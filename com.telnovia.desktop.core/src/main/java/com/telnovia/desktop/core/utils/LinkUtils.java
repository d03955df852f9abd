/*
 * Holds the fixed web and mail addresses the plugin opens. Several addresses are built by
 * concatenating a shared documentation topic root, and getContactSalesAddress builds a contact
 * address tagged with the user's email.
 */
package com.telnovia.desktop.core.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class LinkUtils {
    public static final String DOCUMENTATION_LANDING_PAGE_ADDRESS = "https://docs.vendor.example/bundle/codesight_latest";
    /**
     * Kept private. The public topic addresses below are derived from it by concatenation, so
     * changing it moves all of them.
     */
    private static final String DOCUMENTATION_PAGE_TOPIC_ROOT = "https://docs.vendor.example/bundle/codesight_latest/page/topics/";

    public static final String COMMUNITY_PORTAL_ADDRESS = "https://community.vendor.example/s/code-sight-hub";
    public static final String CONTACT_SUPPORT_ADDRESS = "https://community.vendor.example/s/code-sight-hub";
    public static final String DOCUMENTATION_MANUAL_SCANS_ADDRESS = "https://docs.vendor.example/bundle/codesight_latest/page/topics/coverity/r_code_sight_issues_sast.html";
    public static final String DOCUMENTATION_GETTING_STARTED_ADDRESS = DOCUMENTATION_PAGE_TOPIC_ROOT + "welcome/c_code_sight_welcome.html";
    /**
     * The subject is already percent-encoded, with %20 standing for a space, as mailto links
     * require.
     */
    public static final String SBOM_EMAIL_REQUEST = "mailto:sbom_request@vendor.example?subject=Code%20Sight%20SBOM%20Request";
    public static final String EXECUTIVE_ORDER_ADDRESS = "https://www.whitehouse.gov/briefing-room/presidential-actions/2021/05/12/executive-order-on-improving-the-nations-cybersecurity/";
    public static final String TEAM_VIEW_SOURCES_ADDRESS = DOCUMENTATION_PAGE_TOPIC_ROOT + "preferences/r_code_sight_preferences_sources_config.html";
    public static final String BD_MARKETPLACE_MIGRATION_INSTRUCTIONS_ADDRESS = "https://community.partner.example/s/article/code-sight-black-duck-migration-instructions#Instructions";
    public static final String CONTACT_SALES_ADDRESS = "https://www.vendor.example/software-integrity/code-sight/contact-sales.html?utm_medium=referral&utm_source=Trial-MKTPLC_IntelliJ";
    public static final String COVERITY_CONF_INSTRUCTIONS_ADDRESS = "https://community.vendor.example/s/article/How-to-setup-Coverity-Desktop-Analysis-Configuration-File-Coverity-conf";
    public static final String BLACK_DUCK_DOWNLOAD_URL_REQUIREMENTS_ADDRESS = DOCUMENTATION_PAGE_TOPIC_ROOT + "administering/t_new_host_location_synopsys_detect.html";
    public static final String CODE_SIGHT_AUTHENTICATION_TROUBLESHOOTING_ADDRESS = DOCUMENTATION_PAGE_TOPIC_ROOT + "authenticating/c_code_sight_authenticating.html";
    public static final String CODE_SIGHT_LICENSE_TERMS_URL="https://www.vendor.example/content/dam/vendor/legal/esela/2019/eSELA-2019.1-final.pdf";
    public static final String DOC_SIGMA_ADDRESS = DOCUMENTATION_PAGE_TOPIC_ROOT + "coverity/c_code_sight_sigma_intro.html";

    public static final String POLARIS_DEFAULT_URL = "https://platform.vendor.example/";

    // Intellij specific links
    public static String getContactSalesAddress(String email) {
        // With a null or empty email the term parameter is left out, and the result equals
        // CONTACT_SALES_ADDRESS.
        String emailField = "";
        if (StringUtils.isNotEmpty(email)) {
            emailField = "&utm_term=" + URLEncoder.encode(email, StandardCharsets.UTF_8);
        }

        String text = "https://www.vendor.example/software-integrity/code-sight/contact-sales.html?utm_medium=referral";
        String partTwo = "&utm_source=Trial-MKTPLC_IntelliJ";
        // The term parameter sits between the medium and source parameters; the parameter order
        // does not change their meaning.
        return text + emailField + partTwo;
    }
}
