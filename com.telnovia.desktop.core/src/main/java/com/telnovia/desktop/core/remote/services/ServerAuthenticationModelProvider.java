package com.telnovia.desktop.core.remote.services;

import com.telnovia.desktop.core.remote.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.ServerType;

/**
 * Builds the fixed authentication form descriptions for the supported server types. Each call
 * returns a new model whose labels come from the message bundle.
 */
public class ServerAuthenticationModelProvider {
    public static ServerAuthenticationModel getPolarisModel() {
        // Polaris passes true for the second argument and fills the default-URL checkbox label,
        // while the URL instructions field is left empty.
        return new ServerAuthenticationModel(
                ServerType.Polaris,
                true,
                Messages.getMessage("PolarisAuthenticationUrlLabel"),
                Messages.getMessage("PolarisAuthenticationUseDefaultCheckbox"),
                Messages.getMessage("PolarisAuthenticationSourceInstructions"),
                Messages.getMessage("PolarisAuthenticationTokenInstructions"),
                Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                "",
                "https://polaris.telnovia.com/"
        );
    }

    public static ServerAuthenticationModel getSoftwareRiskManagerModel() {
        // Passes false where Polaris passes true. The checkbox label and the last argument are
        // left empty, so this type has no preset URL, and URL instructions are supplied instead.
        return new ServerAuthenticationModel(
                ServerType.SoftwareRiskManager,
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
