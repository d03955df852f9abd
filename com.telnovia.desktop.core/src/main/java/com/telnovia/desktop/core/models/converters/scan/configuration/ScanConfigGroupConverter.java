/*
 * Converts a tree of configuration groups in either direction. Each group's fields go through
 * ScanConfigFieldConverter, and each child group goes back through this same method, so the
 * nesting is copied recursively to whatever depth the tree has. The name and expanded flag are
 * copied as they are.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationGroup;
import com.telnovia.sig.desktop.controller.services.config.ScanForm.ConfigGroup;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanConfigGroupConverter implements TwoWayConverter<ConfigGroup, ScanConfigurationGroup> {
    @Nullable
    @Override
    public ScanConfigurationGroup convert(@NotNull ConfigGroup value) {
        // One field converter serves every field of this group; each child group creates its own
        // converter on its recursive call.
        ScanConfigFieldConverter fieldConverter = new ScanConfigFieldConverter();
        return new ScanConfigurationGroup(
                value.getName(), value.getExpanded(),
                value.getFieldsList().stream().map(fieldConverter::convert).collect(Collectors.toList()),
                value.getChildrenList().stream().map(this::convert).collect(Collectors.toList())
        );
    }

    @Nullable
    @Override
    public ConfigGroup convertBack(@NotNull ScanConfigurationGroup value) {
        // The collected lists keep fields and children in their source order; convertBack creates
        // a new field converter for each field.
        return ConfigGroup.newBuilder()
                .setName(value.getName())
                .setExpanded(value.getExpanded())
                .addAllFields(value.getFieldsList().stream().map(p -> new ScanConfigFieldConverter().convertBack(p)).collect(Collectors.toList()))
                .addAllChildren(value.getChildrenList().stream().map(this::convertBack).collect(Collectors.toList()))
                .build();
    }
}
