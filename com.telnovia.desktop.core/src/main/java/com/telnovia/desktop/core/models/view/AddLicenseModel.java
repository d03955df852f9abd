package com.telnovia.desktop.core.models.view;

/**
 * Model of the add-license popover: the path of the license file, empty until one is chosen.
 */
public class AddLicenseModel implements Model {
    /**
     * Final, so no method of this class changes it.
     */
    private final String path = "";

    public String getPath() {
        return path;
    }
}
