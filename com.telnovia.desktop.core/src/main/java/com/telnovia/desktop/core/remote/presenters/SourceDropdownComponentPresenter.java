package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.remote.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.remote.models.SourceDataModel;
import com.telnovia.desktop.core.remote.models.SourceDropdownComponentModel;
import com.telnovia.desktop.core.remote.services.SourceConfigurationLoader;
import com.telnovia.desktop.core.remote.views.SourceDropdownComponent;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventListener;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEvent;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEvent;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventFilter;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter implementation for the source selection dropdown component.
 */
public class SourceDropdownComponentPresenter extends AbstractViewPresenter<SourceDropdownComponent, SourceDropdownComponentModel> {

    private final SourceConfigurationLoader configurationLoader;

    public SourceDropdownComponentPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull SourceDropdownComponent view,
            @NotNull SourceDropdownComponentModel model,
            @NotNull SourceConfigurationLoader configurationLoader) {
        super(serviceProvider, view, model);

        this.configurationLoader = configurationLoader;

        // Actions are wired before the first load so that selections made during loading are
        // handled.
        view.setOpenPreferencesAction(this::onOpenPreferencesClicked);
        view.setSourceSelectedAction(this::onSourceSelected);
        view.setEditSourcesText(Messages.getMessage("SourceDropdownEditSources"));

        loadSources();

        // Sources are reloaded whenever the team view servers' authentication changes or the
        // source list changes.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((AuthenticationStateEventListener) event -> {
            loadSources();
        }, AuthenticationStateEventFilter.TEAM_VIEW_SERVERS);

        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((SourceStateEventListener) event -> {
            loadSources();
        },  Set.of(SourceStateEventFilter.LIST_CHANGED));
    }

    /**
     * When the combo box selection changes, we want to update the selected source and also be
     * sure that we properly notify the listeners that the selected source has changed.
     *
     * @param sourceId The id of the source that is selected in the combo box
     */
    private void onSourceSelected(String sourceId) {
        getModel().ifPresent(existingModel -> {

            // This compares against the previous id before the model is overwritten. A null
            // sourceId is compared safely.
            boolean sourceIdChanged = !Objects.equals(sourceId, existingModel.getActiveSourceId());
            ConfiguredSourceRow previouslySelected = existingModel.getSelectedSource();

            existingModel.setSelectedSource(getSelectedSource(sourceId, existingModel.getSources()));
            existingModel.setActiveSourceId(sourceId);

            // Only if the source id changed do we change the active source at the backend
            if (sourceIdChanged) {
                Fluent.beginOnBackgroundThread().then(() -> {
                    configurationLoader.updateActiveSource(sourceId);
                });
            }

            // May have been just fixing an unselected case where we now have a default selected
            if (!ConfiguredSourceRow.areEqual(existingModel.getSelectedSource(), previouslySelected)) {
                updateSources();

                // Notify all listeners that the active source has changed
                getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
                        new SourceStateEvent(), Set.of(SourceStateEventFilter.ACTIVE_CHANGED));
            }
        });
    }

    private void loadSources() {
        Fluent.beginOnBackgroundThread()
            .then(() -> {
                // Observe the current analysis context first, so that the sources loaded below are for that context
                // and later context changes are reported to us.
                getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext();
            })
            .then(() -> {
                    // Server and source presence flags are set before onSourceSelected and
                    // updateSources, because both of them read these flags.
                    MoreFutures.transform(configurationLoader.loadSourceConfiguration(false), (SourceDataModel sourcesModel) -> {

                        getModel().ifPresent(model -> model.setAtLeastOneConfiguredServer(sourcesModel.getServers().size() > 0));
                        getModel().ifPresent(model -> model.setAtLeastOneConfiguredSource(sourcesModel.getSources().size() > 0));

                        Map<String, ConfiguredSourceRow> sourceMap = createMap(sourcesModel.getSources());

                        getModel().ifPresent(model -> model.setSources(sourceMap));

                        // The active source might have changed. As part of initialization, we need to ensure that
                        // this view knows it
                        onSourceSelected(sourcesModel.getActiveSourceId());

                        updateSources();
                        return null;
                    });

            });
    }

    /**
     * Helper method to get the {@link ConfiguredSourceRow} that reflects the given {@code activeSourceId}. If the
     * id is not usable, this method returns the first available source, according to how the map is ordered.
     *
     * @param activeSourceId The id of the source that should be active
     * @param sourceMap The map from which to get the active source. Mapped from a string key to the actual source data
     * @return The source in the map identified by the given id, or the first one in the map if it doesn't exist
     */
    private ConfiguredSourceRow getSelectedSource(String activeSourceId, Map<String, ConfiguredSourceRow> sourceMap) {
        // A null, empty or unknown id falls back to the first entry in list order. An empty map
        // gives null.
        if (activeSourceId == null || activeSourceId.isEmpty() || !sourceMap.containsKey(activeSourceId)) {
            // We don't have an active source chosen by the configuration, or it's not present in our current list
            // of source ids. Simply use the first one in the list, which may just be null.
            if (sourceMap.size() > 0) {
                // Because order is preserved using LinkedHashMap, this will be the first one based on the source list
                return sourceMap.entrySet().iterator().next().getValue();
            }

            // No sources, no auth, do nothing
            return null;
        }

        return sourceMap.getOrDefault(activeSourceId, null);
    }

    /**
     * Utility function to take the list of source data objects that we are presenting to the user, and map them to a
     * simple string key. This represents a dataset to populate the combo box.
     *
     * @param sources The list of sources we are actually mapping
     * @return A map from the source id to the entire {@link ConfiguredSourceRow}
     */
    private Map<String, ConfiguredSourceRow> createMap(List<ConfiguredSourceRow> sources) {

        // NOTE: Must use LinkedHashMap to guarantee order is preserved, so the sources are rendered in the order
        // the configuration loader returns them.
        Map<String, ConfiguredSourceRow> map = new LinkedHashMap<>();

        for(ConfiguredSourceRow sourceData : sources) {
            // If two rows share a source id, the later row replaces the earlier value but keeps
            // the key's first position.
            map.put(sourceData.getSourceId(), sourceData);
        }

        return map;
    }

    /**
     * Renders one of three states and broadcasts it. With no servers the state is NEEDS_SERVER.
     * With servers but no sources it is NEEDS_SOURCE. Otherwise it is READY and the dropdown is
     * filled.
     */
    private void updateSources() {
        Fluent.beginOnMainThread().then(() -> {
            getModel().ifPresent(model -> {

                // Default to needing a source
                TeamViewStateEvent.TeamViewState state = TeamViewStateEvent.TeamViewState.NEEDS_SOURCE;

                if (!model.atLeastOneConfiguredServer()) {
                    getView().ifPresent(view -> {
                        view.setButtonBehaviorEnabled(true);
                        view.setMainText(Messages.getMessage("SourceDropdownAddServer"));
                    });

                    state = TeamViewStateEvent.TeamViewState.NEEDS_SERVER;
                } else if (!model.atLeastOneConfiguredSource()) {
                    getView().ifPresent(view -> {
                        // With no sources, the main control acts as a button that opens
                        // preferences instead of a dropdown.
                        view.setButtonBehaviorEnabled(true);
                        view.setMainText(Messages.getMessage("SourceDropdownEditSources"));
                    });
                } else {
                    Map<String, String> sourceMap = new LinkedHashMap<>();
                    for (Map.Entry<String, ConfiguredSourceRow> sourceEntry : model.getSources().entrySet()) {
                        sourceMap.put(sourceEntry.getKey(), formatSourceName(sourceEntry.getValue()));
                    }

                    getView().ifPresent(view -> {
                        view.setButtonBehaviorEnabled(false);
                        // This assumes a selected source exists whenever at least one source is
                        // configured, because formatSourceName dereferences its argument.
                        view.setMainText(formatSourceName(model.getSelectedSource()));
                        view.updateSources(sourceMap);
                    });
                    state = TeamViewStateEvent.TeamViewState.READY;
                }

                getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
                        new TeamViewStateEvent(state), DefaultEventFilter.NO_FILTER);
            });
        });
    }

    /**
     * Nicely format the name of the source to include the server name as well, for all selected
     * source referencing.
     *
     * @param source The data that represents the source
     * @return A String that represents the full name of the source including the server name
     */
    private String formatSourceName(ConfiguredSourceRow source) {
        // The format receives the server name as argument 0 and the source name as argument 1.
        return MessageFormat.format(Messages.getMessage("SourceSelectionServerNameFormat"), source.getServerName(),
                source.getSourceName());
    }

    private void onOpenPreferencesClicked() {
        getModel().ifPresent(model -> {
            // If we have no servers, we always want them to open the authentication page.
            OpenPreferencePageService.PreferencePageEnum page = !model.atLeastOneConfiguredServer() ?
                    OpenPreferencePageService.PreferencePageEnum.AUTHENTICATION_PAGE :
                    OpenPreferencePageService.PreferencePageEnum.SOURCES_PAGE;

            getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(page);
        });
    }

    /**
     * Returns null when there is no model or nothing is selected.
     */
    public ConfiguredSourceRow getSelectedSource() {
        AtomicReference<ConfiguredSourceRow> selectedSource = new AtomicReference<>();

        getModel().ifPresent(model -> selectedSource.set(model.getSelectedSource()));

        return selectedSource.get();
    }
}
