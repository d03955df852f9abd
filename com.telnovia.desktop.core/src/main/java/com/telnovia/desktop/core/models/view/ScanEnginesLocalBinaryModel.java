/*
 * Pairs the executable path the user picked with the original one, plus a modified flag, so a
 * caller can spot an unsaved edit. The class only stores these values; callers decide when
 * modified is set.
 */
package com.telnovia.desktop.core.models.view;

public class ScanEnginesLocalBinaryModel implements Model {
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
