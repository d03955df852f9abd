/*
 * Sets up products for the Coverity tile, passing Coverity as the main tool and Sigma as the
 * secondary one to AbstractProductSetupService. Setup is always allowed, no extra per-tool setup
 * is done, and the two update methods install or update each tool through the base class.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;

public class CoveritySetupServiceImpl extends AbstractProductSetupService {

  public CoveritySetupServiceImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider, ProductTileEnum.COVERITY, LicensedToolsConfig.Type.Coverity, LicensedToolsConfig.Type.Sigma);
  }

  @Override
  protected boolean allowSetup() {
    return true;
  }

  @Override
  protected void customSetup(LicensedToolsConfig.Type tool) {

  }

  @Override
  public void updateOrInstallMainTool() {
    updateOrInstallTool(LicensedToolsConfig.Type.Coverity);
  }

  @Override
  public void updateOrInstallSecondaryTool() {
    updateOrInstallTool(LicensedToolsConfig.Type.Sigma);
  }

  @Override
  protected boolean needsAuthentication(LicensedToolsConfig.Type tool) {
    // Only Coverity needs authentication; Sigma and any other tool type do not.
    if (tool == LicensedToolsConfig.Type.Coverity) {
      return true;
    }
    return false;
  }
}
