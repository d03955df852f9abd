/*
 * Translates a scan-form config value tree to and from the desktop-side ScanConfigurationValue,
 * recursing through each node's children in both directions. The selection enum maps to a boolean
 * and back, and a missing issue source is replaced by the default instance on the way back.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationValue;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.services.config.ScanForm;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts between a {@link ScanForm.ConfigValue} and a {@link ScanConfigurationValue}.
 */
public class ScanConfigValueConverter implements TwoWayConverter<ScanForm.ConfigValue, ScanConfigurationValue> {
	@Nullable
	@Override
	public ScanConfigurationValue convert(@NotNull ScanForm.ConfigValue value) {
		// Only the Selected state yields true, and any other selection state becomes false.
		// Children are converted recursively and null results are dropped, so a child whose
		// conversion returns null vanishes with its whole subtree.
		return new ScanConfigurationValue(
			value.getId(),
			value.getValue(),
			value.getDisplayValue(),
			value.getSelectionState() == ScanForm.ConfigValue.SelectionState.Selected,
			(List) value.getChildrenList()
				.stream()
				.map(this::convert)
				.filter(Objects::nonNull)
				.collect(Collectors.toList()),
			value.getIssueSource()
		);
	}

	@Nullable
	@Override
	public ScanForm.ConfigValue convertBack(@NotNull ScanConfigurationValue value) {
		// A protobuf builder setter does not accept null, so the default instance is passed
		// instead when this value holds no issue source.
		IssueSource issueSource = value.getIssueSource();
		if (issueSource == null) {
			issueSource = IssueSource.getDefaultInstance();
		}
		return ScanForm.ConfigValue.newBuilder()
			.setId(value.getId())
			.setValue(value.getValue())
			.setDisplayValue(value.getDisplayValue())
			.addAllChildren(
				value.getChildrenList()
					.stream()
					.map(this::convertBack)
					.filter(Objects::nonNull)
					.collect(Collectors.toList())
			).setIssueSource(issueSource)
			.setSelectionState(value.isSelected() ?
				ScanForm.ConfigValue.SelectionState.Selected :
				ScanForm.ConfigValue.SelectionState.Unselected
			).build();
	}
}
