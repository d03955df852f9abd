/*
 * Configures AbstractProductSetupService for the BLACKDUCK product tile and the Blackduck licensed
 * tool, passing null as the last constructor argument. Setup is always allowed and every tool
 * needs authentication; the main tool goes through updateOrInstallTool, while the secondary-tool
 * and custom setup steps do nothing.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;

public class BlackDuckSetupServiceImpl extends AbstractProductSetupService {

	public BlackDuckSetupServiceImpl ( @NotNull ServiceProvider serviceProvider ) {
		super( serviceProvider, ProductTileEnum.BLACKDUCK, LicensedToolsConfig.Type.Blackduck, null );
	}

	@Override
	protected boolean allowSetup () {
		return true;
	}

	@Override
	public void updateOrInstallMainTool () {
		updateOrInstallTool( LicensedToolsConfig.Type.Blackduck );
	}

	@Override
	public void updateOrInstallSecondaryTool () {
		// nothing to do here
	}

	@Override
	protected void customSetup ( LicensedToolsConfig.Type tool ) {
		// nothing to do here
	}

	@Override
	protected boolean needsAuthentication ( LicensedToolsConfig.Type tool ) {
		return true;
	}
}
