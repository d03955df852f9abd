/*
 * Holds one product tile's state: which tile it is, its installed tool info, authentication,
 * Standard Edition license, availability and entitlement. Each setter returns whether the value
 * actually changed, so callers can act only on real changes. Booleans are compared with XOR and
 * objects with Objects.equals. A new model starts available and not entitled, with no
 * authentication or license.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Objects;

public class ProductTileModel implements Model {
    private final ProductTileEnum             productTileEnum;
    private       Authentication              authentication;
    private       StandardEditionLicense      standardEditionLicense;
    /**
     * Package-private and non-final, so code in this package can read or replace them directly;
     * updateModelInfo also overwrites them on its target model.
     */
    InstalledToolInfo mainToolInfo;
    InstalledToolInfo secondaryToolInfo;
    private       boolean                     isTileAvailable;
    private       boolean                     entitled;

    public ProductTileModel(final ProductTileEnum productTileEnum, final InstalledToolInfo mainToolInfo, final InstalledToolInfo secondaryToolInfo) {
        this.productTileEnum = productTileEnum;
        this.mainToolInfo = mainToolInfo;
        this.secondaryToolInfo = secondaryToolInfo;
        this.isTileAvailable = true;
    }

    public boolean isEntitled() {
        return entitled;
    }

    public boolean setEntitled(final boolean entitled) {
        // XOR is true only when the old and new values differ: false then true gives true, true
        // then true gives false.
        boolean changed = this.entitled ^ entitled;
        this.entitled = entitled;
        return changed;
    }

    public ProductTileEnum getProductTileEnum() {
        return productTileEnum;
    }

    public InstalledToolInfo getMainToolInfo() {
        return mainToolInfo;
    }

    public InstalledToolInfo getSecondaryToolInfo() {
        return secondaryToolInfo;
    }

    public boolean setTileAvailable(final boolean isTileAvailable) {
        boolean changed = this.isTileAvailable ^ isTileAvailable;
        this.isTileAvailable = isTileAvailable;
        return changed;
    }

    public StandardEditionLicense getLicense() {
        return standardEditionLicense;
    }

    /**
     * Copies this model's tool info and availability into the given model and sets the given
     * model's license to the passed value. The target's tile type, authentication and entitlement
     * stay as they were.
     */
    public void updateModelInfo(ProductTileModel model, StandardEditionLicense standardEditionLicense) {
        model.mainToolInfo = this.mainToolInfo;
        model.isTileAvailable = this.isTileAvailable;
        model.standardEditionLicense = standardEditionLicense;
        model.secondaryToolInfo = this.secondaryToolInfo;
    }

    public boolean setLicenseInfo(final StandardEditionLicense standardEditionLicense) {
        // Objects.equals treats two nulls as equal, so clearing a license that is already empty
        // reports no change.
        boolean changed = !Objects.equals(this.standardEditionLicense, standardEditionLicense);
        this.standardEditionLicense = standardEditionLicense;
        return changed;
    }

    public boolean setAuthentication(final Authentication authentication) {
        boolean changed = !Objects.equals(this.authentication, authentication);
        this.authentication = authentication;
        return changed;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public boolean isAvailable() {
        return isTileAvailable;
    }

    public ServerType getServerType() {
        // Null when no authentication has been set.
        return Objects.nonNull(authentication) ? authentication.getServerType() : null;
    }

    public String getServerUrl() {
        return Objects.nonNull(authentication) ? authentication.getServerURL() : null;
    }

    public boolean isAuthenticatedToServer() {
        // True only when authentication exists and reports success.
        if (Objects.nonNull(authentication) && authentication.isSuccessful()) {
            return true;
        } else {
            return false;
        }
    }
}
