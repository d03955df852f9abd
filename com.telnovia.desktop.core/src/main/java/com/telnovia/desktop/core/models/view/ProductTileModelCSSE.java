/*
 * Holds one product tile's state: its fixed tile kind, main and secondary tool info, license,
 * authentication, availability and entitlement. The setters return whether the stored value
 * changed, so callers can react only to real changes. Server type and URL are read through the
 * authentication and are null when none is set.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.license.CSSELicense;
import com.telnovia.desktop.core.models.tools.InstalledToolInfoCSSE;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Objects;

/**
 * This is the CSSE version of the Product Tile Model, holding tool, license and authentication information.
 *
 */
public class ProductTileModelCSSE implements Model {
    private final ProductTileEnum productTileEnum;
    private Authentication authentication;
    private CSSELicense csseLicense;
    /**
     * Package-private and non-final so that updateModelInfo can overwrite these fields on another
     * model.
     */
    InstalledToolInfoCSSE mainToolInfo;
    InstalledToolInfoCSSE secondaryToolInfo;
    private boolean isTileAvailable;
    private boolean entitled;

    public ProductTileModelCSSE(ProductTileEnum productTileEnum, InstalledToolInfoCSSE mainToolInfo, InstalledToolInfoCSSE secondaryToolInfo) {
	this.productTileEnum = productTileEnum;
	this.mainToolInfo = mainToolInfo;
	this.secondaryToolInfo = secondaryToolInfo;
	// A new tile starts available; entitled defaults to false, and license and authentication to
	// null.
	this.isTileAvailable = true;
    }

    public boolean isEntitled() {
	return entitled;
    }

    public boolean setEntitled(final boolean entitled) {
	// XOR is true only when the old and new values differ, e.g. false ^ true is true and true ^
	// true is false.
	boolean changed = this.entitled ^ entitled;
	this.entitled = entitled;
	return changed;
    }

    public ProductTileEnum getProductTileEnum() {
	return productTileEnum;
    }

    public InstalledToolInfoCSSE getMainToolInfo() {
	return mainToolInfo;
    }

    public InstalledToolInfoCSSE getSecondaryToolInfo() {
	return secondaryToolInfo;
    }

    public boolean setTileAvailable(final boolean isTileAvailable) {
	boolean changed = this.isTileAvailable ^ isTileAvailable;
	this.isTileAvailable = isTileAvailable;
	return changed;
    }

    public CSSELicense getLicense() {
	return csseLicense;
    }

    /**
     * Copies this model's tool info and availability onto the target and gives the target the
     * license argument, not this model's license. The target's authentication and entitlement are
     * left unchanged.
     */
    public void updateModelInfo(final ProductTileModelCSSE model, final CSSELicense csseLicense) {
	model.mainToolInfo = this.mainToolInfo;
	model.isTileAvailable = this.isTileAvailable;
	model.csseLicense = csseLicense;
	model.secondaryToolInfo = this.secondaryToolInfo;
    }

    public boolean setLicenseInfo(CSSELicense csseLicense) {
	// Objects.equals treats two nulls as equal, so clearing an already null license reports no
	// change.
	boolean changed = !Objects.equals(this.csseLicense, csseLicense);
	this.csseLicense = csseLicense;
	return changed;
    }

    public boolean setAuthentication(final Authentication authentication) {
	final boolean changed = !Objects.equals(this.authentication, authentication);
	this.authentication = authentication;
	return changed;
    }

    public Authentication getAuthentication() {
	return authentication;
    }

    public boolean isAvailable() {
	return this.isTileAvailable;
    }

    public ServerType getServerType() {
	return Objects.nonNull(authentication) ? authentication.getServerType() : null;
    }

    public String getServerUrl() {
	return Objects.nonNull(authentication) ? authentication.getServerURL() : null;
    }

    public boolean isAuthenticatedToServer() {
	// Authenticated only when an authentication is present and reports success; a null
	// authentication counts as not authenticated.
	if (Objects.nonNull(authentication) && authentication.isSuccessful()) {
	    return true;
	}
	return false;
    }
}
