/*
 * Pairs a source-selection context with either a server type or a scan-configuration type; each
 * public constructor sets one of them and leaves the other null.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.sig.desktop.controller.ServerType;

public class SourceSelectionContextInfo {
    private final SourceSelectionContext context;
    private final ServerType serverType;
    private final ScanConfigType scanType;

    /**
     * A bare null second argument matches both public constructors and fails to compile, so cast
     * it to the intended type.
     */
    public SourceSelectionContextInfo(SourceSelectionContext context, ServerType serverType) {
        this(context, serverType, null);
    }

    public SourceSelectionContextInfo(SourceSelectionContext context, ScanConfigType scanType) {
        this(context, null, scanType);
    }

    private SourceSelectionContextInfo(SourceSelectionContext context, ServerType serverType, ScanConfigType scanType) {
        this.context = context;
        this.serverType = serverType;
        this.scanType = scanType;
    }

    public SourceSelectionContext getContext() {
        return context;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public ScanConfigType getScanType() {
        return scanType;
    }
}
