/*
 * Builds a ScanConfiguration from a ScanForm. The form's config id supplies the name, id and
 * location, the scan type goes through ScanConfigTypeConverter, and each group goes through
 * ScanConfigGroupConverter.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfiguration;
import com.telnovia.sig.desktop.controller.services.config.ScanForm;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts a {@link ScanForm} into a {@link ScanConfiguration}.
 */
public class ScanConfigurationConverter implements OneWayConverter<ScanForm, ScanConfiguration> {
	@Nullable
	@Override
	public ScanConfiguration convert(@NotNull ScanForm form) {
		// One group converter instance is reused for every group in the form.
		ScanConfigGroupConverter groupConverter = new ScanConfigGroupConverter();

		// Groups keep the form's order, and null results from the group converter are kept in the
		// list rather than filtered out.
		return new ScanConfiguration(
			form.getConfigId().getName(),
			new ScanConfigTypeConverter().convert(form.getScanType()),
			(List) form.getGroupsList().stream().map(groupConverter::convert).collect(Collectors.toList()),
			form.getConfigId().getId(),
			form.getConfigId().getLocation()
		);
	}
}
