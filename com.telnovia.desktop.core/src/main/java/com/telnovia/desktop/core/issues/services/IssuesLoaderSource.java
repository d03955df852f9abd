/*
 * Holds either a ConfiguredSource or a ConfigSource, depending on which constructor is used. The
 * getters return the protobuf default instance for whichever one is unset, so callers can read
 * fields without null checks. The has methods report which one was supplied.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;

public class IssuesLoaderSource {
    private ConfiguredSource configuredSource;
    private ConfigSource configSource;

    public IssuesLoaderSource(ConfiguredSource configuredSource) {
        this.configuredSource = configuredSource;
    }

    public IssuesLoaderSource(ConfigSource configSource) {
        this.configSource = configSource;
    }

    ConfigSource getConfigSource() {
        return configSource == null ? ConfigSource.getDefaultInstance() : configSource;
    }

    ConfiguredSource getConfiguredSource() {
        return configuredSource == null ? ConfiguredSource.getDefaultInstance() : configuredSource;
    }

    /**
     * AbstractIssuesLoader looks up issue filters only when this returns true.
     */
    boolean hasConfiguredSource() {
        if (configuredSource != null) {
            return true;
        }
        return false;
    }

    boolean hasConfigSource() {
        if (configSource != null) {
            return true;
        }
        return false;
    }
}
