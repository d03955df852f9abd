package com.telnovia.desktop.core.utils;

/**
 * Options for defining a feature flag. A feature flag with no options is considered enabled when its environment
 * variable is defined with a value other than {@code 0} or {@code false}.
 */
public enum FeatureOption {
    /**
     * The feature flag carries a value instead of only an enabled/disabled state.
     */
    HAS_VALUE,

    /**
     * The feature will be enabled even when neither the environment variable nor the JVM property is defined.
     */
    ENABLED_BY_DEFAULT,

    /**
     * The value of the feature flag will be read every time it is queried, instead of resolving and caching on the
     * first evaluation.
     */
    DYNAMIC
}
