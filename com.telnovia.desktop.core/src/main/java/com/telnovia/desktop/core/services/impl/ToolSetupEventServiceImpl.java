/*
 * Fans controller tool-status notifications out to registered listeners. For install-related
 * notifications, it then asks the observation service to refresh the installed-tool state of the
 * current analysis context. Other notifications are ignored.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ToolSetupEventListener;
import com.telnovia.desktop.core.services.ToolSetupEventService;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToolSetupEventServiceImpl extends ProviderBase implements ToolSetupEventService
{
	/**
	 * Plain list with no duplicate check or synchronization; listeners are called in the order
	 * they were added.
	 */
	private final List<ToolSetupEventListener> listeners;

	public ToolSetupEventServiceImpl(@NotNull final ServiceProvider serviceProvider)
	{
		super(serviceProvider);
		listeners = new ArrayList<>();
	}

	@Override
	public void handleControllerMessage(final NotificationMessage message)
	{
		// Messages that are not tool-status messages are dropped without notifying anyone.
		if(message.isToolStatusMessage())
		{
			for(final ToolSetupEventListener listener : listeners)
			{
				// Every listener sees each tool-status message before any refresh. An exception
				// from a listener skips the remaining listeners and the refresh.
				listener.handleToolSetupEvent(message);
			}
			// The refresh runs only for this subset of status kinds; other tool-status messages
			// reach the listeners only.
			if(message.isUpdateMessage() || message.isSuccessState() || message.isLocalToolsFound() || message.isInstalledState() || message.isInstalledVersionMessage() || message.isToolAvailableMessage())
			{
				// Refresh the installed tools state for the current analysis context.
				final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
				getServiceProvider().getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(contextId);
			}
		}
	}

	@Override
	public void addListener(final ToolSetupEventListener listener)
	{
		listeners.add(listener);
	}
}
