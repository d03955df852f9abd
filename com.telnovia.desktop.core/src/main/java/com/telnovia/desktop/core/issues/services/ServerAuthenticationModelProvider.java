/*
 * Builds the fixed authentication-screen models for the two supported server types, filling labels
 * and instructions from Messages by key. The two models differ in the boolean flag and in which
 * text slots are filled. The first supplies a default-checkbox message and a fixed default address
 * but leaves the URL-instructions slot empty. The second does the reverse: it fills the URL
 * instructions and leaves the checkbox text and the address empty. Both use the same
 * configure-source link message.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.issues.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.ServerType;

public class ServerAuthenticationModelProvider {

    public static ServerAuthenticationModel getPolarisModel() {
        return new ServerAuthenticationModel(
                ServerType.Polaris,
                true,
                Messages.getMessage("PolarisAuthenticationUrlLabel"),
                Messages.getMessage("PolarisAuthenticationUseDefaultCheckbox"),
                Messages.getMessage("PolarisAuthenticationSourceInstructions"),
                Messages.getMessage("PolarisAuthenticationTokenInstructions"),
                Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                "",
                "https://polaris.telnovia.com/");
    }

    public static ServerAuthenticationModel getSoftwareRiskManagerModel() {
        return new ServerAuthenticationModel(ServerType.SoftwareRiskManager,
                false,
                Messages.getMessage("SoftwareRiskManagerAuthenticationUrlLabel"),
                "",
                Messages.getMessage("SoftwareRiskManagerAuthenticationSourceInstructions"),
                Messages.getMessage("SoftwareRiskManagerAuthenticationTokenInstructions"),
                Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                Messages.getMessage("SoftwareRiskManagerAuthenticationUrlInstructions"),
                ""
                );
    }

}
