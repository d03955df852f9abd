/*
 * Declares the contract for a component details view with popover support. Callers set titles and
 * counts, add occurrences, vulnerabilities and policy violations one at a time, and register
 * callbacks for links, package changes, rescans, file locations and the dependency tree. A
 * separate group of methods fills a fix-it popover with remediation options, guidance and upgrade
 * status. LicenceData is an immutable name and family pair.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.models.issues.Link;
import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Allows us to display the view for BlackDuck Issue Details
 */
public interface BlackDuckDetailsView extends PopoverDisplayingView<Component> {

    void setComponentTitleText(String text);

    void setIssueCountLabelText(String text);

    /**
     * Despite the parameter name, this takes an int count rather than preformatted text.
     */
    void setOccurrencesCountLabelText(int text);

    /**
     * Each call adds one occurrence, and selectedFunc is the Runnable to invoke when that
     * occurrence is selected.
     */
    void addOccurrence(ComponentOccurrence occurrence, boolean isSelected, Runnable selectedFunc, boolean isDirectDependency, String packageTitle, String link);

    void setIssueDetailsInfoText(IssueDetailsInfo info);

    void setOnInstalledVersionClicked(Runnable action);

    /**
     * Link lists are typed as ArrayList rather than List, so callers must pass that concrete type.
     */
    void addComponentVulnerability(String title, String severity, String link, ArrayList<Link> vulnLinks);

    void addPolicyViolation(String title, String severity, String link, ArrayList<Link> policyLinks);

    void setComponentVulnerabilityLabelText(String text);

    void setPolicyViolationsLabelText(String text);

    void setComponentLinkAction(Consumer<URL> action);

    void setOnPackageChanged(Consumer<String> action);

    void showFixItPopover();

    void showDetailsView();

    void setOnCloseButtonAction(Runnable action);

    void setFixItTitle(String title);

    void setAutoFixSupportedIcon(boolean isSupported);

    void setAutoFixSupportedText(String packageName, boolean isSupported);

    /**
     * Takes both a default installed version string and the occurrence whose remediation options
     * are being offered.
     */
    void setRemediationOptions(String defaultInstalledVersion, ComponentOccurrence occurrence);

    void setSelectedPackageInformation(int optionsSize, String directDependencyPackageName);

    /**
     * The index selects one of the options set earlier, whose count is given through
     * setSelectedPackageInformation's optionsSize.
     */
    void selectRemediationOption(int index);

    void setTabs(boolean shouldShowIssueDetail);

    void handleManualTabAutoUpdateMessage(boolean edgeUseLatestVersionSelected, String title);

    void setManualTabGuidance(List<String> guidanceMessage);

    void setOnRescanButtonClicked(Runnable action);

    void setOnScanStatusClicked(Runnable action);

    /**
     * The consumer receives a string from the view when fix-and-rescan is triggered.
     */
    void setOnFixAndRescanButtonClicked(Consumer<String> action);

    void handleUpgradeStatus(boolean isSuccess, String message);

    void handleUpdateConfigurationState(boolean canFixIt);

    void setOnUrlLinkClicked(Consumer<String> onUrlLinkClicked);

    void setOnDetailsLinkClicked(Consumer<NotificationMessage> onDetailsLinkClicked);

    /**
     * The callback receives a string together with an Integer; the Integer is boxed, so null can
     * be passed.
     */
    void setOnOpenFileLocation(BiConsumer<String, Integer> onOpenFileLocation);

    void setOnOpenDependencyTreeClicked(Runnable onOpenDependencyTreeClicked);

    /**
     * Both fields are final and have no setters, so an instance cannot change after construction.
     */
    class LicenceData {
        private final String licenceName;
        private final String licenceFamily;

        public LicenceData(String licenceName, String licenceFamily) {
            this.licenceName = licenceName;
            this.licenceFamily = licenceFamily;
        }

        public String getLicenceName() {
            return licenceName;
        }

        public String getLicenceFamily() {
            return licenceFamily;
        }
    }

}
