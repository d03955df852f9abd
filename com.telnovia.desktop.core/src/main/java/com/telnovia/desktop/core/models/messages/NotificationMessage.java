/*
 * Wraps a controller notification message for the desktop view layer and turns its raw id, meta
 * entries and additional content into yes/no checks and display strings. Most checks compare
 * either the raw message id or the state meta entry against the string constants declared here.
 * Each getter reads one meta key and supplies an empty or null default. Additional content entries
 * are found by their source id, and remediation actions by their own id. equals and hashCode use a
 * tool-suffixed id, so the same raw id coming from different tools counts as two distinct
 * messages.
 */
package com.telnovia.desktop.core.models.messages;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationMessage implements Model {
    /**
     * Most of these ids are compared against the wrapped message's raw id, not the suffixed one
     * from getId; MESSAGE_ID_BEGINNING_INSTALLATION is compared against the state meta value
     * instead.
     */
    public static final String TOOL_SETUP_ID = "tool.setup";
    public static final String SCAN_ERROR_ID = "scan.error";
    public static final String COMPONENT_DETAILS_ERROR_ID = "component.details.error";
    public static final String CERTIFICATE_VALIDATION_ERROR_ID = "certificate.validation";
    public static final String MESSAGE_ID_WELCOME = "welcome.message";
    public static final String MESSAGE_ID_ADD_LICENSE = "addLicense.message";
    public static final String MESSAGE_ID_EMAIL_VERIFICATION = "emailVerification.message";
    public static final String MESSAGE_ID_BEGINNING_INSTALLATION = "beginningInstallation.message";
    public static final String MESSAGE_ID_INSTALLED_VERSION = "installedVersion.message";
    public static final String MESSAGE_ID_CODE_SIGHT_CONFIGURATION = "codeSightConfiguration.message";
    public static final String MESSAGE_ID_WORKING_DIRECTORY_ERROR = "workingDirectoryError.message";
    public static final String SCAN_SUCCESS_ID = "scan.success";
    public static final String SCAN_IN_PROGRESS_ID = "scan.inProgress";
    public static final String SCAN_CANCELLED_ID = "scan.cancelled";

    //Message source IDs
    public static final String SOURCE_ID_BEGINNING_INSTALLATION = "BEGINNING_INSTALLATION_SOURCE";
    public static final String SOURCE_ID_WELCOME = "WELCOME_SOURCE";
    public static final String SOURCE_ID_ADD_LICENSE = "ADD_LICENSE_SOURCE";
    public static final String SOURCE_ID_EMAIL_VERIFICATION = "EMAIL_VERIFICATION_SOURCE";
    public static final String SOURCE_ID_INSTALLED_VERSION = "INSTALLED_VERSION_SOURCE";
    public static final String SOURCE_ID_CODE_SIGHT_CONFIGURATION = "CODE_SIGHT_CONFIGURATION_SOURCE";
    public static final String SOURCE_ID_WORKING_DIRECTORY_ERROR = "WORKING_DIRECTORY_SOURCE";
    public static final String SOURCE_ID_LICENSE_DETAILS = "LICENSE_DETAILS_SOURCE";

    // error types
    public static final String ERROR_TYPE_AUTH = "Authentication";
    public static final String ERROR_TYPE_TOOL_DOWNLOAD = "Tool Download Error";

    // additional content source
    public static final String REMEDIATION_ID = "remediation";
    public static final String HIDE_SCAN_LOG = "hideScanLog";
    public static final String PROBLEM_DETAILS_ID = "problem.details";
    public static final String GENERAL_INFO_ID = "general.info";

    // remediation source ids
    public static final String USE_LOCAL_BINARY_REMEDIATION_ID = "remediation.use.local.binary";
    public static final String SKIP_DOWNLOAD_REMEDIATION_ID = "remediation.skip.download";
    public static final String OLDER_DETECT_ERROR_REMEDIATION_ID = "remediation.older.error.id";
    public static final String OPEN_DETECT_CONFIG_REMEDIATION_ID = "remediation.open.detect.config";

    // setup states
    public static final String SETUP_STATE_IDLE = "IDLE";
    public static final String SETUP_STATE_VALIDATING_SETTINGS = "VALIDATING_SETTINGS";
    public static final String SETUP_STATE_FINDING_AVAILABLE_LICENSES = "FINDING_AVAILABLE_LICENSES";
    public static final String SETUP_STATE_DOWNLOADING_LICENSE = "DOWNLOADING_LICENSE";
    public static final String SETUP_STATE_FINDING_AVAILABLE_INSTALLERS = "FINDING_AVAILABLE_INSTALLERS";
    public static final String SETUP_STATE_DOWNLOADING_INSTALLER = "DOWNLOADING_INSTALLER";
    public static final String SETUP_STATE_DOWNLOADED = "DOWNLOADED";
    public static final String SETUP_STATE_INSTALLING = "INSTALLING";
    public static final String SETUP_STATE_INSTALLED = "INSTALLED";
    public static final String SETUP_STATE_UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    public static final String SETUP_STATE_SUCCESS = "SUCCESS";
    public static final String SETUP_STATE_ERROR = "ERROR";
    public static final String SETUP_STATE_NO_TOOL_MATCH = "NO_TOOL_MATCH";
    public static final String SETUP_STATE_NO_TOOL_MATCH_UPDATE = "NO_TOOL_MATCH_UPDATE";

    // remediation IDs
    public static final String DO_UPDATE_REMEDIATION_ID = "remediation.do.update";
    public static final String DO_INSTALL_REMEDIATION_ID = "remediation.do.install";
    public static final String OPEN_PROJECT_COVERITY_CONF_REMEDIATION_ID = "remediation.open.project.conf";
    public static final String OPEN_USER_COVERITY_CONF_REMEDIATION_ID = "remediation.open.user.conf";
    public static final String CONTACT_SUPPORT_REMEDIATION_ID = "remediation.contact.support";
    public static final String CONTACT_SALES_REMEDIATION_ID = "remediation.contact.sales";
    public static final String RETRY_DOWNLOAD_REMEDIATION_ID = "remediation.retry.download";
    public static final String EXPORT_LOGS_REMEDIATION_ID = "remediation.collect.diagnostics";
    public static final String COMMUNITY_PORTAL_REMEDIATION_ID = "remediation.community.portal";
    public static final String QUICK_TOUR_REMEDIATION_ID = "remediation.open.quick.tour";
    public static final String BLACK_DUCK_DOWNLOAD_URL_REQUIREMENTS_REMEDIATION_ID = "web.help.bd.url.requirements";

    //other
    public static final String UNCAPTURED_SOURCE_ERROR_TITLE = "Uncaptured file";
    public static final String BLACK_DUCK_TOOL_NAME = "blackduck";
    public static final String COVERITY_TOOL_NAME = "coverity-analysis";
    public static final String SIGMA_TOOL_NAME = "sigma";
    public static final String STANDARD_EDITION_LICENSE_VALIDATION_ID = "license.validation";
    public static final String ADDITIONAL_CONTENT_META_URL = "meta.url";

    /**
     * Only these two states show a progress indicator; adding a state here is enough to make
     * showProgressIndicatorForState accept it.
     */
    private static final String[] STATUSES_TO_SHOW_PROGRESS_INDICATOR_FOR = {SETUP_STATE_DOWNLOADING_INSTALLER, SETUP_STATE_INSTALLING};
    /**
     * Every accessor reads from this wrapped message, and no copy is kept.
     */
    private final com.telnovia.sig.desktop.controller.NotificationMessage message;

    /**
     * The argument is not checked for null, and every instance method dereferences it.
     */
    public NotificationMessage(final com.telnovia.sig.desktop.controller.NotificationMessage message) {
        this.message = message;
    }

    /**
     * Builds a wrapper around the controller's default message, so ids and meta lookups fall back
     * to whatever that instance holds.
     */
    public static NotificationMessage getDefaultInstance() {
        return new NotificationMessage(com.telnovia.sig.desktop.controller.NotificationMessage.getDefaultInstance());
    }

    public boolean isSetupMessage() {
        return TOOL_SETUP_ID.equals(message.getId());
    }

    public boolean isUntrustedCertificateMessage() {
        return CERTIFICATE_VALIDATION_ERROR_ID.equals(message.getId());
    }

    public boolean isScanError() {
        return SCAN_ERROR_ID.equals(message.getId());
    }

    public boolean isComponentDetailsError() {
        return COMPONENT_DETAILS_ERROR_ID.equals(message.getId());
    }

    public boolean isUncapturedSourceError() {
        // Matches on the user-friendly error meta text, not on the id, so the error is recognised
        // by its display title.
        return UNCAPTURED_SOURCE_ERROR_TITLE.equals(getUserFriendlyError());
    }

    public boolean isInstalledState() {
        return SETUP_STATE_INSTALLED.equals(getState());
    }

    public boolean isDownloadRelatedSetupMessage() {
        String state = getState();
        // True for the states that belong to a download or install run, plus a state equal to the
        // beginning-installation message id; an empty state matches none of them.
        return MESSAGE_ID_BEGINNING_INSTALLATION.equals(state) || SETUP_STATE_DOWNLOADING_INSTALLER.equals(state) || SETUP_STATE_DOWNLOADED.equals(state) || SETUP_STATE_INSTALLING.equals(state) || SETUP_STATE_INSTALLED.equals(state) || SETUP_STATE_DOWNLOADING_LICENSE.equals(state);
    }

    public boolean isScanDetailsMessage() {
        return SCAN_ERROR_ID.equals(message.getId()) || SCAN_SUCCESS_ID.equals(message.getId()) ||
                SCAN_IN_PROGRESS_ID.equals(message.getId()) || SCAN_CANCELLED_ID.equals(message.getId());
    }

    public boolean isNoToolMatchMessage() {
        return SETUP_STATE_NO_TOOL_MATCH.equals(getState());
    }

    public boolean isUpdateMessage() {
        return SETUP_STATE_UPDATE_AVAILABLE.equals(getState()) || SETUP_STATE_NO_TOOL_MATCH_UPDATE.equals(getState());
    }

    public boolean isUpdateAvailableMessage() {
        return SETUP_STATE_UPDATE_AVAILABLE.equals(getState());
    }

    public boolean isBeginningInstallationMessage() {
        return MESSAGE_ID_BEGINNING_INSTALLATION.equals(getState());
    }

    public boolean isCompleteState() {
        // A message with no state counts as complete. NO_TOOL_MATCH is complete because it counts
        // as an error, while NO_TOOL_MATCH_UPDATE is not complete.
        return !hasState() || isSuccessState() || isErrorState();
    }

    public boolean isSuccessState() {
        return SETUP_STATE_SUCCESS.equals(getState());
    }

    public boolean isErrorState() {
        // NO_TOOL_MATCH is treated as an error here as well as having its own check in
        // isNoToolMatchMessage.
        return SETUP_STATE_ERROR.equals(getState()) || SETUP_STATE_NO_TOOL_MATCH.equals(getState());
    }

    public boolean showProgressIndicatorForState() {
        @Nullable String state = getState();
        // getState defaults to an empty string, so this null guard only matters if the meta lookup
        // itself yields null.
        if (state == null) {
            return false;
        }

        for (String allowedState : STATUSES_TO_SHOW_PROGRESS_INDICATOR_FOR) {
            // The match ignores case, so a state of "installing" still shows the indicator.
            if (allowedState.equalsIgnoreCase(state)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a fallback chain. With no state it returns the description. Otherwise it tries the
     * problem-details title, then the first content title, and finally the description. For
     * example, if state is INSTALLING, there is no problem.details entry, and the first content
     * title is "Setup", the result is "Setup".
     */
    public String getMessageSummaryForState() {
        if (!hasState()) {
            return message.getDescription();
        }
        String summary = getTitleFromProblemDetails();
        if (summary.isEmpty()) {
            summary = getFirstContentTitle();
        }
        if (summary.isEmpty()) {
            summary = message.getDescription();
        }
        return summary;
    }

    public String getTitleFromProblemDetails() {
        // The count check only skips the search; getProblemDetails already returns null for an
        // empty list, which also gives "".
        if (message.getAdditionalContentCount() >= 1) {
            com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent problemDetails = getProblemDetails();
            if (problemDetails != null) {
                return problemDetails.getTitle();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Joins a title and content only when there is exactly one additional content entry. For
     * example, title "Error" and content "Timeout" give "Error - Timeout". With zero or several
     * entries, or no state, it returns the description.
     */
    public String getMessageForState() {
        String state = getState();
        if (state == null || state.isEmpty()) {
            return message.getDescription();
        } else {
            if (message.getAdditionalContentCount() == 1) {
                com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent additionalContent = message.getAdditionalContent(0);
                return additionalContent.getTitle() + " - " + additionalContent.getContent();
            } else {
                return message.getDescription();
            }
        }
    }

    public boolean isAuthenticationError() {
        // getErrorType may return null; calling equals on the constant keeps this check
        // null-tolerant.
        return ERROR_TYPE_AUTH.equals(getErrorType());
    }

    public boolean isLocalToolsFound() {
        // Any non-empty local tool version, whatever its value, counts as tools found.
        return StringUtils.isNotEmpty(getLocalToolVersion());
    }

    public boolean isDownloadingSetupMessage() {
        // The message must have the setup id and be in the license download state; a license
        // download state on any other id returns false.
        return isSetupMessage() && SETUP_STATE_DOWNLOADING_LICENSE.equals(getState());
    }

    @NotNull
    public String getLocalToolVersion() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.localToolVersion.name(), "");
    }

    public String getToolVersion() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.toolVersion.name(), "");
    }

    @NotNull
    public String getState() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.state.name(), "");
    }

    @NotNull
    public String getUserCoverityConfLocation() {
        // The stored path gets its separators converted to the ones used by the running operating
        // system.
        String coverityConf = message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.coverityConfLoc.name(), "");
        return FilenameUtils.separatorsToSystem(coverityConf);
    }

    @NotNull
    public String getProjectCoverityConfLocation() {
        // Reads the raw "projectRoot" meta key, not one of the key enum names. An empty root stays
        // empty instead of becoming a bare "coverity.conf".
        String coverityConf = message.getMetaOrDefault("projectRoot", "");
        if (StringUtils.isNotEmpty(coverityConf)) {
            // For example, root "/work/app" becomes "/work/app/coverity.conf", and
            // separatorsToSystem then turns this into backslashes on Windows.
            coverityConf += File.separator + "coverity.conf";
        }
        return FilenameUtils.separatorsToSystem(coverityConf);
    }

    @NotNull
    public String getUserFriendlyError() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.userFriendlyError.name(), "");
    }

    @Nullable
    private String getErrorType() {
        // The default is null, not "", so callers must compare with the constant on the left, as
        // isAuthenticationError and isToolDownloadError do.
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.errorType.name(), null);
    }

    public String getTrustStoreLocation() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.trustStoreLocation.name(), "");
    }

    public String getCertificatePEMFormat() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.certificatePEMFormat.name(), "");
    }

    public String getHost() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.host.name(), "");
    }

    public String getError() {
        // Unlike most getters here, this one passes null as the default, so the result can be
        // null.
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.error.name(), null);
    }

    // Tool-specific messages get the tool name appended so their ids stay distinct
    public String getId() {
        // BLACK_DUCK is checked first; a message with tool "blackduck" and raw id "tool.setup"
        // yields "tool.setupblackduck". Messages for any other tool, including coverity, keep the
        // raw id.
        if (isBlackDuckMessage()) {
            return message.getId() + BLACK_DUCK_TOOL_NAME;
        } else if (isSigmaMessage()) {
            return message.getId() + SIGMA_TOOL_NAME;
        } else {
            return message.getId();
        }
    }

    public boolean hasState() {
        // The state counts as missing when the meta entry is empty, as well as when it is absent.
        return StringUtils.isNotEmpty(getState());
    }

    public Message.Severity getSeverity() {
        return message.getSeverity();
    }

    public String getUrl() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.url.name(), "");
    }

    public String getUsername() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.username.name(), "");
    }

    public boolean isWelcomeMessage() {
        return MESSAGE_ID_WELCOME.equals(message.getId());
    }

    public boolean isShowAddLicense() {
        return MESSAGE_ID_ADD_LICENSE.equals(message.getId());
    }

    public boolean isShowEmailVerification() {
        return MESSAGE_ID_EMAIL_VERIFICATION.equals(message.getId());
    }

    public boolean isInstalledVersionMessage() {
        return MESSAGE_ID_INSTALLED_VERSION.equals(message.getId());
    }

    public boolean isCodeSightConfigurationMessage() {
        return MESSAGE_ID_CODE_SIGHT_CONFIGURATION.equals(message.getId());
    }

    public boolean isCustomWorkingDirectoryMessage() {
        return MESSAGE_ID_WORKING_DIRECTORY_ERROR.equals(message.getId());
    }

    public boolean hasAdditionalContent() {
        // Reports whether the content count is greater than zero.
        if (message.getAdditionalContentCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> getAdditionalContentList() {
        return message.getAdditionalContentList();
    }

    /**
     * Returns the first entry's title, or "" when the list is empty, so callers can test the
     * result with isEmpty.
     */
    public String getFirstContentTitle() {
        List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> content = getAdditionalContentList();
        if (content.isEmpty()) {
            return "";
        }
        return content.get(0).getTitle();
    }

    /**
     * Returns the first entry whose source id is problem.details, or null when none matches; an
     * entry with a null source id would throw here.
     */
    public com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent getProblemDetails() {
        for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content : message.getAdditionalContentList()) {
            if (content.getSourceId().equals(PROBLEM_DETAILS_ID)) {
                return content;
            }
        }
        return null;
    }

    /**
     * Same first-match search as getProblemDetails, but for any source id. It returns null when
     * nothing matches, which isToolAvailableMessage checks for.
     */
    public com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent getContentByID(String additionalContentID) {
        for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content : message.getAdditionalContentList()) {
            if (content.getSourceId().equals(additionalContentID)) {
                return content;
            }
        }
        return null;
    }

    /**
     * Static because it only inspects the content passed in; it returns the first action with a
     * matching id, or null.
     */
    public static com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction getRemediationActionByID(com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content,
            String remediationID) {
        for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction remediation : content.getRemediationActionsList()) {
            if (remediation.getId().equals(remediationID)) {
                return remediation;
            }
        }
        return null;
    }

    public List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> getRemediationList() {
        // Builds a new list on each call, keeping only remediation entries in their original
        // order.
        List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> list = new ArrayList<>();
        for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content : message.getAdditionalContentList()) {
            if (content.getSourceId().equals(REMEDIATION_ID)) {
                list.add(content);
            }
        }
        return list;
    }

    public String getRemediationTitleForAdditionalContent(com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent additionalContent) {
        // Any non-remediation content yields "", so a caller can treat an empty result as "no
        // remediation title".
        return REMEDIATION_ID.equals(additionalContent.getSourceId()) ? additionalContent.getTitle() : "";
    }

    public String getDescription() {
        return message.getDescription();
    }

    public com.telnovia.sig.desktop.controller.NotificationMessage getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        // Hashes the tool-suffixed id, which stays consistent with equals below.
        return getId().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof NotificationMessage) {
            NotificationMessage other = (NotificationMessage) obj;
            // Two wrappers are equal when their suffixed ids match; severity, state and content
            // are ignored, and two null ids count as equal.
            return StringUtils.equals(other.getId(), getId());
        }
        return false;
    }

    public String getToolName() {
        return message.getMetaOrDefault(com.telnovia.sig.desktop.controller.NotificationMessage.key.tool.name(), "");
    }

    public boolean isToolDownloadError() {
        return ERROR_TYPE_TOOL_DOWNLOAD.equals(getErrorType());
    }

    public boolean isBlackDuckMessage() {
        return BLACK_DUCK_TOOL_NAME.equals(getToolName());
    }

    public boolean isCoverityMessage() {
        return COVERITY_TOOL_NAME.equals(getToolName());
    }

    public boolean isSigmaMessage() {
        return SIGMA_TOOL_NAME.equals(getToolName());
    }

    public boolean isStandardEditionLicenseStateMessage() {
        // Compares the suffixed id, so a license validation message whose tool is blackduck or
        // sigma never matches.
        return STANDARD_EDITION_LICENSE_VALIDATION_ID.equals(getId());
    }

    public boolean isToolStatusMessage() {
        // True if any one of three signals holds: a local tool version is present, the id is the
        // installed version message, or the id is the setup message.
        return isLocalToolsFound() || isInstalledVersionMessage() || isSetupMessage();
    }

    public boolean isToolAvailableMessage() {
        // A tool counts as available only when the general.info content offers a do-install
        // remediation action; with no such content, the result is false.
        com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content = getContentByID(GENERAL_INFO_ID);
        if (content != null) {
            for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction remediationAction : content.getRemediationActionsList()) {
                if (remediationAction.getId().equals(DO_INSTALL_REMEDIATION_ID)) {
                    return true;
                }
            }
        }
        return false;
    }

    public LicensedToolsConfig.Type getToolType() {
        return message.getToolType();
    }
}
