/*
 * Drives a component that is either a dropdown of configured sources or a single button leading to
 * preferences. Sources are reloaded on a background thread at construction and whenever team-view
 * server authentication or the source list changes. Each load rebuilds an insertion-ordered map of
 * sources, re-resolves the selection and refreshes the view. Choosing a source persists the active
 * id in the background and broadcasts an active-changed event. Every view refresh also publishes a
 * team-view state of NEEDS_SERVER, NEEDS_SOURCE or READY.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.SourceDataModel;
import com.telnovia.desktop.core.issues.models.SourceDropdownComponentModel;
import com.telnovia.desktop.core.issues.services.SourceConfigurationLoader;
import com.telnovia.desktop.core.issues.views.DropdownOrButtonComponent;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.OpenPreferencePageService.PreferencePageEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventListener;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEvent;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEvent.TeamViewState;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEvent;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventFilter;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class SourceDropdownComponentPresenter extends AbstractViewPresenter<DropdownOrButtonComponent<SourceDropdownComponentModel>, SourceDropdownComponentModel> {

	private final SourceConfigurationLoader configurationLoader;

	public SourceDropdownComponentPresenter(
		@NotNull ServiceProvider serviceProvider,
		@NotNull DropdownOrButtonComponent<SourceDropdownComponentModel> view,
		@NotNull SourceDropdownComponentModel model,
		@NotNull SourceConfigurationLoader configurationLoader) {

		super(serviceProvider, view, model);
		this.configurationLoader = configurationLoader;

		// Both the standalone button and the inline edit item open the same preferences page.
		view.setButtonAction(this::onOpenPreferencesClicked);
		view.setInlineItemAction(this::onOpenPreferencesClicked);
		view.setItemSelectedAction(this::onSourceSelected);
		view.setInlineItemActionText(Messages.getMessage("SourceDropdownEditSources"));

		loadSources();

		// Subscribe to authentication and source events
		getServiceProvider().getService(PluginEventService.class)
			.addPluginEventListener((AuthenticationStateEventListener)event -> loadSources(), AuthenticationStateEventFilter.TEAM_VIEW_SERVERS);
		getServiceProvider().getService(PluginEventService.class)
			.addPluginEventListener((SourceStateEventListener)event -> loadSources(), Set.of(SourceStateEventFilter.LIST_CHANGED));
	}

	private void onSourceSelected(String sourceId) {
		getModel().ifPresent(model -> {
			// A null id never counts as a change, so no background update is triggered for it.
			boolean sourceIdChanged = sourceId != null && !sourceId.equals(model.getActiveSourceId());
			ConfiguredSourceRow previouslySelected = model.getSelectedSource();

			// The resolved row may be a fallback that differs from sourceId, while the active id
			// is stored exactly as passed.
			model.setSelectedSource(getSelectedSource(sourceId, model.getSources()));
			model.setActiveSourceId(sourceId);

			if (sourceIdChanged) {
				Fluent
					.beginOnBackgroundThread()
					.then(() -> {
						configurationLoader.updateActiveSource(sourceId);
					});
			}

			// Comparison is on the resolved row, so an event fires even when the id is unchanged
			// but the row's contents differ; when called from a load, the view ends up refreshed
			// twice.
			if (!ConfiguredSourceRow.areEqual(model.getSelectedSource(), previouslySelected)) {
				// Notify other components that the selection has changed
				updateSources();
				getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(new SourceStateEvent(), Set.of(SourceStateEventFilter.ACTIVE_CHANGED));
			}
		});
	}

	private void loadSources() {
		Fluent
			.beginOnBackgroundThread()
			.then(() -> {
				// The current context is observed before loading, so the configuration read
				// follows it.
				getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext();
			})
			.then(() -> {
				// The transformed future's result is discarded; the callback is used only for its
				// side effects.
				MoreFutures.transform(configurationLoader.loadSourceConfiguration(false), dataModel -> {
					return onSourceDataLoaded((SourceDataModel)dataModel);
				});
			});
	}

	/**
	 * Resolves a single selected source from the given map of sources.
	 */
	private ConfiguredSourceRow getSelectedSource(String activeSourceId, Map<String, ConfiguredSourceRow> sourceMap) {
		// Example: id "b" with map keys {a, c} falls back to row a, the first inserted; an empty
		// map gives null.
		if (activeSourceId != null && !activeSourceId.isEmpty() && sourceMap.containsKey(activeSourceId)) {
			return sourceMap.getOrDefault(activeSourceId, null);
		} else if (!sourceMap.isEmpty()) {
			return sourceMap.entrySet().iterator().next().getValue();
		}
		return null;
	}

	/**
	 * Returns a map from a list of {@link ConfiguredSourceRow}s.
	 */
	private Map<String, ConfiguredSourceRow> createMap(List<ConfiguredSourceRow> sources) {
		Map<String, ConfiguredSourceRow> map = new LinkedHashMap<>();
		// A duplicate source id keeps its first position but takes the later row.
		for (ConfiguredSourceRow source : sources) {
			map.put(source.getSourceId(), source);
		}
		return map;
	}

	/**
	 * Updates the view with the data in the model.
	 */
	private void updateSources() {
		Fluent.beginOnMainThread().then(() -> getModel().ifPresent(model -> {
			TeamViewState state;
			// A missing server takes priority over everything else, so NEEDS_SERVER is reported
			// even if sources exist.
			if (!model.atLeastOneConfiguredServer()) {
				getView().ifPresent(view -> {
					view.setButtonBehaviorEnabled(true);
					view.setMainText(Messages.getMessage("SourceDropdownAddServer"));
				});
				state = TeamViewState.NEEDS_SERVER;
			} else if (model.atLeastOneConfiguredSource()) {
				// Labels are built in the model map's order, so dropdown items follow the loader's
				// source order.
				Map<String, String> sourceMap = new LinkedHashMap<>();
				for (Map.Entry<String, ConfiguredSourceRow> sourceEntry : model.getSources().entrySet()) {
					sourceMap.put(sourceEntry.getKey(), formatSourceName(sourceEntry.getValue()));
				}

				getView().ifPresent(view -> {
					view.setButtonBehaviorEnabled(false);
					view.setMainText(formatSourceName(model.getSelectedSource()));
					view.updateItems(sourceMap);
				});
				state = TeamViewState.READY;
			} else {
				getView().ifPresent(view -> {
					view.setButtonBehaviorEnabled(true);
					view.setMainText(Messages.getMessage("SourceDropdownEditSources"));
				});
				state = TeamViewState.NEEDS_SOURCE;
			}

			getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(new TeamViewStateEvent(state), DefaultEventFilter.NO_FILTER);
		}));
	}

	/**
	 * Returns a display label for a source.
	 */
	private String formatSourceName(ConfiguredSourceRow source) {
		// The message pattern receives the server name as the first argument and the source name
		// as the second.
		return MessageFormat.format(Messages.getMessage("SourceSelectionServerNameFormat"), source.getServerName(), source.getSourceName());
	}

	/**
	 * Called when the button or the inline edit item is clicked.
	 */
	private void onOpenPreferencesClicked() {
		getModel().ifPresent(model -> {
			PreferencePageEnum page;
			// With no server configured, sources cannot be edited, so the user is sent to the
			// authentication page instead.
			if (model.atLeastOneConfiguredServer()) {
				page = PreferencePageEnum.SOURCES_PAGE;
			} else {
				page = PreferencePageEnum.AUTHENTICATION_PAGE;
			}

			getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(page);
		});
	}

	/**
	 * Get the currently selected source.
	 */
	public ConfiguredSourceRow getSelectedSource() {
		AtomicReference<ConfiguredSourceRow> selectedSource = new AtomicReference<>();
		getModel().ifPresent(model -> {
			selectedSource.set(model.getSelectedSource());
		});
		// Returns null when there is no model or nothing is selected.
		return selectedSource.get();
	}

	/**
	 * Called when the set of sources are loaded from {@link SourceConfigurationLoader}.
	 */
	private Object onSourceDataLoaded(SourceDataModel sourcesModel) {
		// Both flags are set before selection and refresh, because updateSources chooses its state
		// from them.
		getModel().ifPresent(model -> model.setAtLeastOneConfiguredServer(!sourcesModel.getServers().isEmpty()));
		getModel().ifPresent(model -> model.setAtLeastOneConfiguredSource(!sourcesModel.getSources().isEmpty()));

		Map<String, ConfiguredSourceRow> sourceMap = createMap(sourcesModel.getSources());
		getModel().ifPresent(model -> model.setSources(sourceMap));
		// Re-resolving selection with the loader's active id may persist a new active source and
		// fire an active-changed event.
		onSourceSelected(sourcesModel.getActiveSourceId());

		updateSources();

		// The null return only satisfies the transform function's signature.
		return null;
	}
}
