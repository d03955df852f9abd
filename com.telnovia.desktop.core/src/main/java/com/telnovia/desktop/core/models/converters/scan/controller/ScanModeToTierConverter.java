/*
 * Maps a scan mode to the tier used in a results refresh request.
 */
package com.telnovia.desktop.core.models.converters.scan.controller;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import org.jetbrains.annotations.NotNull;

/**
 * This class converts a {@link ScanConfig.ScanMode.Mode} to a {@link RefreshResultsRequest.Tier}
 *
 */
public class ScanModeToTierConverter implements OneWayConverter<ScanConfig.ScanMode.Mode, RefreshResultsRequest.Tier> {
	@NotNull
	@Override
	public RefreshResultsRequest.Tier convert(@NotNull ScanConfig.ScanMode.Mode mode) {
		// Only ActiveFile maps to Fast and every other mode yields Full, so the result is never
		// null, as the annotation promises.
		return (mode == ScanConfig.ScanMode.Mode.ActiveFile) ?
			RefreshResultsRequest.Tier.Fast :
			RefreshResultsRequest.Tier.Full;
	}
}
