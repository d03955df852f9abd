package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

/**
 * A service interface to handle product setup and initialization.
 */
public interface ProductSetupService {
    /**
     * Starts the product setup process.
     */
    void startSetup();

    /**
     * Each of these installs the tool or updates it, depending on the situation.
     */
    void updateOrInstallMainTool();

    void updateOrInstallSecondaryTool();

    /**
     * Informs the caller that a product is still installing via the onboarding flow.
     *
     * @return {@code true} if a product is installing  in the onboarding flow; otherwise {@code false}
     */
    boolean isProductInstallingInOnboardingFlow();

    void continueInstallingSecondTool();

    /**
     * Resumes the onboarding flow by installing the given tool type.
     */
    void continueOnboardingToolInstallFlow(LicensedToolsConfig.Type typeToInstall);
}
