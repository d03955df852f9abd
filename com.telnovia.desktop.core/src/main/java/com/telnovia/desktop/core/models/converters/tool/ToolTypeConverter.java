/*
 * Maps between the licensed-tools enum and ToolType, pairing Coverity, Blackduck, Sigma and Bridge
 * one to one.
 */
package com.telnovia.desktop.core.models.converters.tool;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.models.tools.ToolType;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts between a {@link LicensedToolsConfig.Type} and a {@link ToolType}.
 */
public class ToolTypeConverter implements TwoWayConverter<LicensedToolsConfig.Type, ToolType> {
	@Nullable
	@Override
	public ToolType convert(@NotNull LicensedToolsConfig.Type value) {
		switch (value) {
			case Coverity:
				return ToolType.COVERITY;
			case Blackduck:
				return ToolType.BLACKDUCK;
			case Sigma:
				return ToolType.SIGMA;
			case Bridge:
				return ToolType.BRIDGE;
			// Any other controller value, such as Unknown, has no ToolType and yields null, so
			// callers must handle a null result.
			default:
				return null;
		}
	}

	@NotNull
	@Override
	public LicensedToolsConfig.Type convertBack(@NotNull ToolType value) {
		switch(value) {
			case COVERITY:
				return LicensedToolsConfig.Type.Coverity;
			case BLACKDUCK:
				return LicensedToolsConfig.Type.Blackduck;
			case SIGMA:
				return LicensedToolsConfig.Type.Sigma;
			case BRIDGE:
				return LicensedToolsConfig.Type.Bridge;
			// A ToolType without a case here becomes Unknown rather than null, and converting that
			// Unknown forward again yields null.
			default:
				return LicensedToolsConfig.Type.Unknown;
		}
	}
}
