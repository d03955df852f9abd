/*
 * Copies one form field between the controller's ConfigField and the core ScanConfigurationField.
 * The display kind goes through DisplayKindConverter and the value through
 * ScanConfigValueConverter; id, display name, required flag and hint text are copied as they are.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationField;
import com.telnovia.sig.desktop.controller.services.config.ScanForm.ConfigField;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanConfigFieldConverter implements TwoWayConverter<ConfigField, ScanConfigurationField> {
    @Nullable
    @Override
    public ScanConfigurationField convert(@NotNull ConfigField value) {
        // An unrecognized display kind is passed on as null instead of being rejected, so the new
        // field can carry a null kind.
        return new ScanConfigurationField(value.getId(), new DisplayKindConverter().convert(value.getDisplayKind()),
                new ScanConfigValueConverter().convert(value.getValue()), value.getDisplayName(), value.getRequired(),
                value.getHintText());
    }

    @Nullable
    @Override
    public ConfigField convertBack(@NotNull ScanConfigurationField value) {
        // requireNonNull turns an unmapped display kind into a NullPointerException, so no
        // ConfigField is built for a kind without a counterpart.
        return ConfigField.newBuilder()
                .setId(value.getId())
                .setDisplayKind(Objects.requireNonNull(new DisplayKindConverter().convertBack(value.getDisplayKind())))
                .setDisplayName(value.getDisplayName())
                .setRequired(value.getRequired())
                .setHintText(value.getHintText())
                .setValue(new ScanConfigValueConverter().convertBack(value.getValue()))
                .build();
    }
}
