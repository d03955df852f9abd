/*
 * Exposes one upgrade option of a component remediation and fills in localized default text where
 * the option leaves the auto-update reason or the manual advice empty.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component.Remediation.UpgradeOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import vendor.com.google.protobuf.Timestamp;

/**
 * Provides a public-friendly {@link UpgradeOption} class.
 */
public class ComponentRemediation {
    private final UpgradeOption option;

    public ComponentRemediation(UpgradeOption upgradeOption) {
        this.option = upgradeOption;
    }

    public String getVersion() {
        return option.getVersion();
    }

    public int getVulnerabilityCount() {
        return option.getVulnerabilityCount();
    }

    public Timestamp getReleaseDate() {
        return option.getReleaseDate();
    }

    public boolean isAutoUpdateAvailable() {
        return option.getCanAutoUpdate();
    }

    public String getAutoUpdateNotAvailableMessage() {
        // The default reason is used only when auto-update is unavailable and the service gave no
        // message; otherwise the service message is returned, which may be empty when auto-update
        // is available.
        if (!isAutoUpdateAvailable() && option.getAutoUpdateNotAvailableReason().getCannotUpdateMessage().isEmpty()) {
            return MessageFormat.format(Messages.getMessage("IssueDetailsComponentFixItAutomaticUpdateNotAvailableDefaultReason"),
                Messages.getMessage("IssueDetailsComponentFixItSupportedPackageManagers"));
        } else {
            return option.getAutoUpdateNotAvailableReason().getCannotUpdateMessage();
        }
    }

    public List<String> getManualUpdateAdviceList() {
        // Without service advice, two default steps are built, the first formatted with this
        // option's version; the fallback is a new mutable list on each call.
        if (option.getManualUpdateAdviceCount() > 0) {
            return option.getManualUpdateAdviceList();
        } else {
            var defaultManualUpdateAdviceList = new ArrayList<String>();
            defaultManualUpdateAdviceList.add(
                MessageFormat.format(Messages.getMessage("IssueDetailsComponentFixItDefaultManualUpdateAdvice1"), getVersion()));
            defaultManualUpdateAdviceList.add(Messages.getMessage("IssueDetailsComponentFixItDefaultManualUpdateAdvice2"));
            return defaultManualUpdateAdviceList;
        }
    }
}
