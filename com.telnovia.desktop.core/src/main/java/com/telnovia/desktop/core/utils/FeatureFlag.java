package com.telnovia.desktop.core.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.atomic.AtomicMarkableReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a feature flag (in the form of an environment variable or JVM property) used to activate/deactivate
 * features or to supply a specific option value. It supports feature flags that represent a boolean option as well
 * as flags that carry a value.
 */
public final class FeatureFlag {
    /**
     * Compared after trimming and lower-casing, so " FALSE " also disables a flag.
     */
    private static final ImmutableSet<String> DISABLING_VALUES = ImmutableSet.of("0", "false");

    /**
     * System environment variable name and JVM property name
     */
    private final String id;
    private final ImmutableSet<FeatureOption> options;
    private final String defaultValue;
    private final FeatureFlag implicitDisablingFeature;
    /**
     * The mark records whether a value has been cached, so a cached null (nothing defined) is
     * distinguished from not yet read.
     */
    private final AtomicMarkableReference<String> rawValue = new AtomicMarkableReference<>(null, false);

    /**
     * Creates a new feature flag without options. It is considered enabled when the corresponding JVM property or
     * environment variable is defined with a value other than {@code "0"} or {@code "false"}.
     *
     * @param id The feature enable environment variable (e.g. SYNOPSYS_DESKTOP_MY_FEATURE).
     */
    public FeatureFlag(@NotNull String id) {
        this(id, ImmutableSet.of(), null);
    }

    public FeatureFlag(@NotNull String id, @NotNull ImmutableSet<FeatureOption> options) {
        this(id, options, null);
    }

    public FeatureFlag(@NotNull String id, @NotNull ImmutableSet<FeatureOption> options, String defaultValue) {
        Preconditions.checkNotNull(id);
        Preconditions.checkNotNull(options);
        Preconditions.checkArgument(!id.isEmpty(), "id cannot be empty");
        Preconditions.checkArgument(
                defaultValue == null || options.contains(FeatureOption.HAS_VALUE),
                "Only features with the HAS_VALUE option can specify a default value"
        );

        this.id = id;
        this.options = options;
        this.defaultValue = defaultValue;

        // Build complementary flag
        if (!id.startsWith("-")) {
            // Every flag gets a "-" prefixed twin, e.g. "-SYNOPSYS_DESKTOP_ENABLE_BRIDGE";
            // defining it force-disables this flag. The twin has no twin, ending the recursion.
            this.implicitDisablingFeature = new FeatureFlag("-" + id);
        } else {
            this.implicitDisablingFeature = null;
        }
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getDefaultValue() {
        return defaultValue;
    }

    @Nullable
    public String getValue() {
        if (!getOptions().contains(FeatureOption.HAS_VALUE)) {
            return null;
        }

        // The raw value already falls back to the default, so the default here only matters if the
        // raw value is null.
        return StringUtils.defaultString(getRawValue(), getDefaultValue());
    }

    @NotNull
    public ImmutableSet<FeatureOption> getOptions() {
        return this.options;
    }

    /**
     * Returns whether this feature flag is enabled. A feature whose complementary flag (the ID prefixed with '-') is
     * enabled is always disabled. If the feature <strong>specifies a value</strong>, it is enabled when
     * <ul>
     *   <li>The environment variable/JVM property is defined, or a default value is set</li>
     *   <li>OR {@link FeatureOption#ENABLED_BY_DEFAULT} is set</li>
     * </ul>
     * <p>
     * Otherwise, the feature is enabled if
     * <ul>
     *   <li>The environment variable/JVM property is not {@code 0} nor {@code false}</li>
     *   <li>OR if the variable/property is <strong>NOT</strong> defined and {@link FeatureOption#ENABLED_BY_DEFAULT} is
     *   set</li>
     * </ul>
     *
     * @return whether the feature is enabled
     */
    public boolean isEnabled() {
        // The twin has no options, so any defined value other than "0"/"false" disables this flag.
        if (implicitDisablingFeature != null && implicitDisablingFeature.isEnabled()) {
            return false;
        }

        String rawValue = this.getRawValue();

        if (this.getOptions().contains(FeatureOption.HAS_VALUE)) {
            return rawValue != null || this.getOptions().contains(FeatureOption.ENABLED_BY_DEFAULT);
        } else {
            return rawValue == null ?
                    this.getOptions().contains(FeatureOption.ENABLED_BY_DEFAULT) :
                    !DISABLING_VALUES.contains(rawValue.trim().toLowerCase());
        }
    }

    @Nullable
    private String getRawValue() {
        if (this.rawValue.isMarked()) {
            return this.rawValue.getReference();
        }

        try {
            // The JVM property takes precedence over the environment variable.
            String property = System.getProperty(getId());
            if (property != null) {
                return cacheAndReturnRawValue(property);
            }
        } catch (SecurityException ignored) {
            // Fall back to the environment variable
        }

        try {
            String property = System.getenv(getId());
            if (property != null) {
                return cacheAndReturnRawValue(property);
            }
        } catch (SecurityException ignored) {
        }

        return cacheAndReturnRawValue(getDefaultValue());
    }

    private String cacheAndReturnRawValue(String value) {
        if (this.options.contains(FeatureOption.DYNAMIC)) {
            return value;
        } else {
            // Only the first cached value wins; concurrent callers all return whichever value was
            // stored first.
            this.rawValue.compareAndSet(null, value, false, true);
            return this.rawValue.getReference();
        }
    }
}
