/*
 * Keeps in memory which issue, occurrence and component version the update-component popover was
 * last opened for. setUpdateComponentPopoverOpen stores all three together, the getters read them
 * back, and resetAsync clears them.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.BlackDuckDetailsViewStateService;

import org.jetbrains.annotations.NotNull;

/**
 * This class implements {@link PlugInStateProvider} to provide
 * BlackDuckPopOverState. It saves really temporary states
 */
public class BlackDuckDetailsViewStateServiceImpl extends ProviderBase implements BlackDuckDetailsViewStateService, PlugInStateProvider {
	public BlackDuckDetailsViewStateServiceImpl ( final @NotNull ServiceProvider serviceProvider ) {
		super( serviceProvider );
	}

	// Cached temporary states
	private String popoverOpenForIssue = null;
	/**
	 * All three fields are null until first set and again after resetAsync.
	 */
	private String popoverOpenForVersion = null;
	private String popoverOpenForOccurrence = null;


	@Override
	public void setUpdateComponentPopoverOpen ( String issueIdToOpen, String occurrenceIdToOpen, String version ) {
		// The three values are replaced together, so passing null for any argument clears that
		// field.
		this.popoverOpenForIssue = issueIdToOpen;
		this.popoverOpenForVersion = version;
		this.popoverOpenForOccurrence = occurrenceIdToOpen;
	}

	@Override
	public String getPopoverOpenForIssue () {
		return this.popoverOpenForIssue;
	}

	@Override
	public String getPopoverOpenForOccurrence () {
		return this.popoverOpenForOccurrence;
	}

	@Override
	public String getPopoverOpenForVersion () {
		return this.popoverOpenForVersion;
	}

	@Override
	@NotNull
	public ListenableFuture<Void> resetAsync () {
		// Fields are cleared on the calling thread before the future is returned, so the reset has
		// already happened when the caller receives it.
		this.popoverOpenForIssue = null;
		this.popoverOpenForOccurrence = null;
		this.popoverOpenForVersion = null;
		return MoreFutures.immediateNull();
	}

}
