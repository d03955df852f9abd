/*
 * An immutable entry pairing a display name with its reference info and the parent remote
 * reference it belongs to, all fixed by the constructor and returned as stored.
 */
package com.telnovia.desktop.core.issues.models;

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
