/*
 * Holds a chosen executable path beside the original one, plus a modified flag, so a caller can
 * tell an edit from the stored value. Every member only reads or assigns a field. Modified is
 * never derived from the two paths, so callers must set it themselves.
 */
package com.telnovia.desktop.core.models.view;

public class RapidScanStaticLocalBinaryModel implements Model {
    private String chosenSigmaPath;
    private String originalSigmaPath;
    private boolean modified;

    public String getChosenSigmaPath() {
        return chosenSigmaPath;
    }

    public void setChosenSigmaPath(String chosenSigmaPath) {
        this.chosenSigmaPath = chosenSigmaPath;
    }

    public String getOriginalSigmaPath() {
        return originalSigmaPath;
    }

    public void setOriginalSigmaPath(String originalSigmaPath) {
        this.originalSigmaPath = originalSigmaPath;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
