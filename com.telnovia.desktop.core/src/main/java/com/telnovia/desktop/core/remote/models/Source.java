/*
 * Immutable pairing of a display name with a reference's info and the parent remote reference it
 * belongs to, set once by the constructor and read through getters.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.sig.desktop.controller.ReferenceInfo;
import com.telnovia.sig.desktop.controller.RemoteReference;

public class Source {
    private final String displayName;
    private final ReferenceInfo referenceInfo;
    private final RemoteReference parent;

    public Source(String displayName, ReferenceInfo referenceInfo, RemoteReference parent) {
        this.displayName = displayName;
        this.referenceInfo = referenceInfo;
        this.parent = parent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    public RemoteReference getParent() {
        return parent;
    }
}
