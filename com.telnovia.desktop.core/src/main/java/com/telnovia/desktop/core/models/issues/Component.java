/*
 * Wraps an open-source component issue from the analysis service as a desktop model. The
 * constructor passes the shared issue fields to the superclass under the open-source analysis tab.
 * It also turns each repeated field of the protobuf component into an immutable list of local
 * wrappers. Location and path text come from the first wrapped occurrence, while names, versions,
 * descriptions and counts are read from the protobuf component on each call.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.DomainUtils;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Component extends AbstractIssue implements SCAIssue, Model, IssueDetailsInfoProvider {
    private final com.telnovia.sig.desktop.controller.v1.services.analysis.Component component;
    private final List<PolicyViolation> policyViolations;
    private final List<SecurityVulnerability> securityVulnerabilities;
    private final List<License> licenses;
    private final List<ComponentOccurrence> componentOccurrences;
    private final com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue;

    /**
     * The component id becomes the issue id; a tool domain other than SAST or SCA makes
     * Domain.fromToolDomainType throw, so no object is built for it.
     */
    public Component(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        super(
            issue.getComponent().getId().getId(),
            issue.getComponent().getComponentSeverity(),
            DomainUtils.toDisplayText(issue.getTool().getToolDomain()),
            Domain.fromToolDomainType(issue.getTool().getToolDomain()),
            issue.getSource(),
            issue.getFirstDetected(),
            issue.getLastDetected(),
            issue.getDismissedOn(),
            CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS);
        this.issue = issue;
        this.component = issue.getComponent();

        // Each wrapper list keeps the protobuf order, which matters for occurrences because index
        // 0 is used as the first occurrence below.
        ImmutableList.Builder<PolicyViolation> policyViolationBuilder = ImmutableList.builder();
        for (var policyViolation : component.getPolicyViolationsList()) {
            policyViolationBuilder.add(new PolicyViolation(policyViolation));
        }
        this.policyViolations = policyViolationBuilder.build();

        ImmutableList.Builder<SecurityVulnerability> securityVulnerabilityBuilder = ImmutableList.builder();
        for (var securityVulnerability : component.getSecurityVulnerabilitiesList()) {
            securityVulnerabilityBuilder.add(new SecurityVulnerability(securityVulnerability));
        }
        this.securityVulnerabilities = securityVulnerabilityBuilder.build();

        ImmutableList.Builder<License> licenseBuilder = ImmutableList.builder();
        for (var license : component.getLicensesList()) {
            licenseBuilder.add(new License(license));
        }
        this.licenses = licenseBuilder.build();

        ImmutableList.Builder<ComponentOccurrence> componentOccurrencesBuilder = ImmutableList.builder();
        for (var occurrence : component.getOccurrencesList()) {
            componentOccurrencesBuilder.add(new ComponentOccurrence(occurrence));
        }
        this.componentOccurrences = componentOccurrencesBuilder.build();
    }

    public String getDescription() {
        return component.getDescription();
    }

    public String getVersion() {
        return component.getVersion();
    }

    public String getName() {
        return component.getName();
    }

    public List<SecurityVulnerability> getSecurityVulnerabilities() {
        return securityVulnerabilities;
    }

    public List<PolicyViolation> GetPolicyViolations() {
        return policyViolations;
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public int getSecurityVulnerabilitiesCount() {
        return component.getSecurityVulnerabilitiesCount();
    }

    public int GetPolicyViolationsCount() {
        return component.getPolicyViolationsCount();
    }

    @Override
    public String getTypeDisplayText() {
        // replaceAll treats the prefix as a regular expression and strips every match, so
        // "Component: log4j-core" displays as "log4j-core".
        return component.getDescription().replaceAll("Component: ", "");
    }

    @Override
    public String getMainEventOrFirstOccurrenceFilePath() {
        // With no occurrences an empty string is returned rather than failing on get(0).
        if (getOccurrences().isEmpty()) {
            return "";
        }
        return getOccurrences().get(0).getFilePath();
    }

    @Override
    public String getLocationDisplayText() {
        if (getOccurrences().isEmpty()) {
            return "";
        }
        var location = getOccurrences().get(0);
        // Only the file name is kept behind an ellipsis, so "/repo/app/pom.xml" becomes
        // ".../pom.xml" where the separator is a slash; an empty path gives an empty string.
        if (StringUtils.isNotEmpty(location.getFilePath())) {
            return "..." + File.separator + new File(getOccurrences().get(0).getFilePath()).getName();
        } else {
            return "";
        }
    }

    @Override
    public String getIssueFilePathWithLineNo() {
        return getMainEventOrFirstOccurrenceFilePath();
    }

    public int getOccurrencesCount() {
        // Exactly one occurrence combined with a load error yields -1 instead of 1; any other
        // count, including one with no error, is returned unchanged.
        if (component.getOccurrencesCount() == 1 && getErrorLoadingDetails() != null) {
            return -1;
        }
        return component.getOccurrencesCount();
    }

    public List<ComponentOccurrence> getOccurrences() {
        return componentOccurrences;
    }

    public NotificationMessage getErrorLoadingDetails() {
        NotificationMessage errorLoadingDetails = issue.getErrorLoadingDetails();
        // An unset protobuf message field reads back as the default instance, so that value is
        // mapped to null to mean there is no error.
        if (Objects.equals(errorLoadingDetails, NotificationMessage.getDefaultInstance())) {
            return null;
        }
        return errorLoadingDetails;
    }
}
