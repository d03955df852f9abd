/*
 * Maps each constant of the controller's ScanConfig.ScanType.Type enum to the same-named constant
 * of the model ScanType enum and back, with one switch per direction.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.sig.desktop.controller.ScanConfig.ScanType.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanTypeConverter implements TwoWayConverter<Type, ScanType> {
    @Nullable
    @Override
    public ScanType convert(@NotNull Type value) {
        // A null argument throws NullPointerException from the switch, and a Type constant with no
        // case, such as Unspecified, falls through to the null return.
        switch (value) {
            case Polaris:
                return ScanType.POLARIS;
            case Coverity:
                return ScanType.COVERITY;
            case Sigma:
                return ScanType.SIGMA;
            case BlackDuck:
                return ScanType.BLACK_DUCK;
        }

        return null;
    }

    @Nullable
    @Override
    public Type convertBack(@NotNull ScanType value) {
        switch (value) {
            case POLARIS:
                return Type.Polaris;
            case COVERITY:
                return Type.Coverity;
            case SIGMA:
                return Type.Sigma;
            case BLACK_DUCK:
                return Type.BlackDuck;
        }
        // This is reached for a ScanType constant that has no case above, and
        // ScanConfigTypeConverter.convertBack swaps this null for Unspecified.
        return null;
    }
}
