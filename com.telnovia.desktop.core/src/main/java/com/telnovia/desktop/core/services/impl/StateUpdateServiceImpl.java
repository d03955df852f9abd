/*
 * Brings a PersistentState forward to the current issue-state version by running each upgrade step
 * that targets a version above the stored one.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.models.issues.update.PersistentStateUpgradeStep;
import com.telnovia.desktop.core.models.issues.update.PersistentStateUpgradeSteps;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StateUpdateService;

import org.jetbrains.annotations.NotNull;

public class StateUpdateServiceImpl extends ProviderBase implements StateUpdateService
{
	/**
	 * Current issue-state format; stored versions at or above this are left alone.
	 */
	public static final int ISSUE_PERSISTENT_STATE_VERSION = 3;

	public StateUpdateServiceImpl(@NotNull final ServiceProvider serviceProvider)
	{
		super(serviceProvider);
	}

	@Override
	public void upgradeIssueStateIfNecessary(final PersistentState issuesState)
	{
		final int version = issuesState.version;
		if(version >= ISSUE_PERSISTENT_STATE_VERSION)
		{
			// This version or newer is already current
			return;
		}

		// Steps run in the order getAllSteps returns them. A state stored at version 1 runs the
		// steps targeting 2 and 3 and skips the rest. The version field is not written by this
		// method.
		for(final PersistentStateUpgradeStep step : PersistentStateUpgradeSteps.getAllSteps())
		{
			if(step.getTargetVersion() > version)
			{
				step.run(issuesState, getServiceProvider());
			}
		}
	}
}
