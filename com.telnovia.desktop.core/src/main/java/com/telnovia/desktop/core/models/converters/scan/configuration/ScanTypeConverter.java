/*
 * Maps between the protobuf ScanConfig.ScanType message and the ScanConfigType model. The name is
 * carried over unchanged, and the tool enum is translated case by case. convert turns the four
 * known proto types into ScanType values and gives a null type for any other value. convertBack
 * sends a null or unmatched type as Unspecified, so an unknown tool comes back as Unspecified with
 * its original name. Neither method keeps state, and each call builds a new object.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.desktop.core.scan.configuration.ScanType;
import com.telnovia.sig.desktop.controller.ScanConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converter between the ScanConfig#ScanType protobuf object and ScanConfigType.
 */
public class ScanTypeConverter implements TwoWayConverter<ScanConfig.ScanType, ScanConfigType> {

    @Override
    public @Nullable ScanConfigType convert(@NotNull ScanConfig.ScanType scanType) {
        ScanType convertedType;
        // Unspecified and any other proto value reach the default case, which gives a null tool
        // type rather than an exception.
        switch (scanType.getType()) {
            case Polaris:
                convertedType = ScanType.POLARIS;
                break;
            case Coverity:
                convertedType = ScanType.COVERITY;
                break;
            case Sigma:
                convertedType = ScanType.SIGMA;
                break;
            case BlackDuck:
                convertedType = ScanType.BLACK_DUCK;
                break;
            default:
                convertedType = null;
                break;
        }
        // convert always returns an object; only its type can be null, and the name is copied as
        // given.
        return new ScanConfigType(scanType.getName(), convertedType);
    }

    @Override
    public @Nullable ScanConfig.ScanType convertBack(@NotNull ScanConfigType scanConfigType) {
        ScanConfig.ScanType.Type protoType;
        // A null type, as convert yields for an unknown tool, is sent as Unspecified because
        // switching on null would throw NullPointerException.
        if (scanConfigType.type() == null) {
            protoType = ScanConfig.ScanType.Type.Unspecified;
        } else switch (scanConfigType.type()) {
            case POLARIS:
                protoType = ScanConfig.ScanType.Type.Polaris;
                break;
            case COVERITY:
                protoType = ScanConfig.ScanType.Type.Coverity;
                break;
            case SIGMA:
                protoType = ScanConfig.ScanType.Type.Sigma;
                break;
            case BLACK_DUCK:
                protoType = ScanConfig.ScanType.Type.BlackDuck;
                break;
            // Any ScanType constant other than the four listed also becomes Unspecified.
            default:
                protoType = ScanConfig.ScanType.Type.Unspecified;
        }
        return ScanConfig.ScanType.newBuilder()
                .setName(scanConfigType.name())
                .setType(protoType)
                .build();
    }
}
