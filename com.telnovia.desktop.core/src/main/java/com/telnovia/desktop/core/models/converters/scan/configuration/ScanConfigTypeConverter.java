/*
 * Converts a named scan type between the controller's ScanConfig.ScanType and the core
 * ScanConfigType, copying the name and handing the type constant to ScanTypeConverter.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.sig.desktop.controller.ScanConfig.ScanType;
import com.telnovia.sig.desktop.controller.ScanConfig.ScanType.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanConfigTypeConverter implements TwoWayConverter<ScanType, ScanConfigType> {
    @Nullable
    @Override
    public ScanConfigType convert(@NotNull ScanType value) {
        // A Type with no case in ScanTypeConverter, such as Unspecified, leaves a null type in the
        // result.
        return new ScanConfigType(value.getName(), new ScanTypeConverter().convert(value.getType()));
    }

    @Nullable
    @Override
    public ScanType convertBack(@NotNull ScanConfigType value) {
        Type type = new ScanTypeConverter().convertBack(value.type());
        // A null mapping becomes Unspecified so the builder always receives a constant; a null
        // value.type() still throws inside ScanTypeConverter's switch.
        if (type == null) {
            type = Type.Unspecified;
        }
        return ScanType.newBuilder()
                .setName(value.name())
                .setType(type)
                .build();
    }
}
