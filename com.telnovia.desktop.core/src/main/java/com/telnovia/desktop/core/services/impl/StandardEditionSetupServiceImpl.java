/*
 * Sets up the two tool types of the standard edition product tile, gated by the license state that
 * StandardEditionLicenseService reports. The constructor passes the tile and the main and
 * secondary tool types to AbstractProductSetupService. It also subscribes to two license events,
 * each of which triggers startSetup. allowSetup permits setup only when a license is fetched and
 * its state lies outside a fixed set of refused states. Neither tool gets custom setup steps or
 * needs authentication.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventListener;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.google.common.collect.Sets.newHashSet;
import static com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION;
import static com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter.VALID_STANDARD_EDITION_LICENSE_IMPORTED;
import static com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Blackduck;
import static com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Sigma;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.CouldNotVerify;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.Expired;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.InvalidFile;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.InvalidKey;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.NoLicense;
import static com.telnovia.sig.desktop.controller.services.CheckLicenseResponse.LicenseState.UNRECOGNIZED;
import static java.util.EnumSet.of;

public class StandardEditionSetupServiceImpl extends AbstractProductSetupService {
    /**
     * The states in which setup is refused. For example, a license reported as Expired or
     * NoLicense makes allowSetup return false, while any state not listed here returns true.
     */
    private final Set<CheckLicenseResponse.LicenseState> skipInstallStates = newHashSet(Expired, CouldNotVerify, NoLicense, InvalidKey, InvalidFile, UNRECOGNIZED);

    public StandardEditionSetupServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider, ProductTileEnum.STANDARD_EDITION, LicensedToolsConfig.Type.Sigma, LicensedToolsConfig.Type.Blackduck);
        // The listener is registered once per constructed instance, for successful registration
        // and valid license import events. Each of those events restarts setup through
        // handleLicenseEvent.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((LicenseStateEventListener) event -> handleLicenseEvent(event), of(SUCCESSFUL_STANDARD_EDITION_REGISTRATION, VALID_STANDARD_EDITION_LICENSE_IMPORTED));
    }

    @Override
    protected boolean allowSetup() {
        // Runs a fresh license check on every call. A null result, from a missing registration
        // service or a failed check, refuses setup.
        StandardEditionLicense standardEditionLicense = getServiceProvider().getService(StandardEditionLicenseService.class).fetchLicense();
        if (standardEditionLicense != null) {
            return !skipInstallStates.contains(standardEditionLicense.getLicenseState());
        }

        return false;
    }

    @Override
    public void updateOrInstallMainTool() {
        // Uses the tool type given to the super constructor as the main tool; the secondary method
        // below does the same with the second type.
        updateOrInstallTool(Sigma);
    }

    @Override
    public void updateOrInstallSecondaryTool() {
        updateOrInstallTool(Blackduck);
    }

    @Override
    protected void customSetup(LicensedToolsConfig.Type tool) {

    }

    @Override
    protected boolean needsAuthentication(LicensedToolsConfig.Type tool) {
        return false;
    }

    /**
     * The event's content is not inspected; any event passed here starts setup.
     */
    public void handleLicenseEvent(LicenseStateEvent event) {
        startSetup();
    }
}
