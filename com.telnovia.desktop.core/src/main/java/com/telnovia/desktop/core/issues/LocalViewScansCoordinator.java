/*
 * Contract for starting a local scan of a set of file resources for one issues source, tagged with
 * a refresh tier, a trigger and a licensed tool type.
 */
package com.telnovia.desktop.core.issues;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import org.jetbrains.annotations.NotNull;

public interface LocalViewScansCoordinator {
	void startScan(@NotNull String issuesSource,
				   @NotNull ImmutableSet<Resource> files,
				   @NotNull RefreshResultsRequest.Tier tier,
				   @NotNull RefreshResultsRequest.Trigger trigger,
				   @NotNull LicensedToolsConfig.Type scanType);

}
