/*
 * Shows the configured source for each server as a two-column preferences table, lets the user
 * pick a different source for a row, and then saves or discards those edits. The model holds two
 * lists: the persisted sources, which are the ones last loaded or applied, and the current
 * sources, which are shown and edited. isModified compares the two lists row by row. apply sends
 * the current list to the loader and then makes it the persisted list, while reset copies the
 * persisted list back into the current one. Loading runs on a background thread and runs again on
 * each team-view-servers authentication event, and every view update is posted to the main thread.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.exceptions.ApplyException;
import com.telnovia.desktop.core.remote.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.remote.models.SourceConfigurationModel;
import com.telnovia.desktop.core.remote.services.SourceConfigurationLoader;
import com.telnovia.desktop.core.remote.views.SourcePreferencesView;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.ConfiguredSource;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class SourcePreferencesPresenter extends AbstractViewPresenter<SourcePreferencesView, SourceConfigurationModel> {
    private final SourceConfigurationLoader configurationLoader;

    public SourcePreferencesPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SourcePreferencesView view, @NotNull SourceConfigurationModel model, @NotNull SourceConfigurationLoader configurationLoader) {
        super(serviceProvider, view, model);

        this.configurationLoader = configurationLoader;

        // Loads once at construction so the table fills even if no authentication event arrives;
        // each later reload sets both lists again, which replaces any edits not yet applied.
        loadSources();

        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((AuthenticationStateEventListener) e -> {
            loadSources();
        }, AuthenticationStateEventFilter.TEAM_VIEW_SERVERS);
    }

    private void loadSources() {
        Fluent.beginOnBackgroundThread()
                .then(() -> {
                    // Runs when the loader's future completes; both lists are set from the same
                    // loaded result, so the freshly loaded state becomes the saved state.
                    MoreFutures.transform(configurationLoader.loadSourceConfiguration(true), sources -> {
                        getModel().ifPresent(model -> {
                            model.setPersistedSource(sources.getSources());
                            model.setCurrentSources(sources.getSources());

                            updateTableOfSources();
                            // Posted only after the model lists are set and the table refresh is
                            // queued, and skipped entirely when no model is present.
                            Fluent.beginOnMainThread().then(() -> getView().ifPresent(SourcePreferencesView::doneLoadingSources));
                        });
                        return null;
                    });
                });
    }

    private void updateTableOfSources() {
        Fluent.beginOnMainThread().then(() -> {
            getModel().ifPresent(model -> {
                List<ConfiguredSourceRow> sourceRows = model.getCurrentSources();
                // Each row becomes a pair of cells: a server cell and the source name. The server
                // cell fills the localized format with the server name as argument 0 and the URL
                // as argument 1, so a pattern "{0} - {1}" with name A and URL B gives "A - B".
                String[][] tableData = sourceRows.stream().map(p -> new String[]{MessageFormat.format(Messages.getMessage("SourceSelectionServerNameFormat"), p.getServerName(), p.getServerUrl()), p.getSourceName()}).toArray(String[][]::new);

                getView().ifPresent(sourcePreferencesView -> sourcePreferencesView.updateSources(tableData));
            });
        });
    }

    @Override
    protected void initView(SourceConfigurationModel model) {
        getView().ifPresent(view -> {
            view.setupTableHeaders(new String[]{Messages.getMessage("PreferenceSourcesTableServerHeader"), Messages.getMessage("PreferenceSourcesTableSourceHeader")});
            view.setupDescriptionPanel(Messages.getMessage("PreferenceSourcesDescriptionBeforeLink"), Messages.getMessage("PreferenceSourcesDescriptionLink"), Messages.getMessage("PreferenceSourcesDescriptionAfterLink"), this::onDocumentationLinkClicked);
            // The edit action passes the selected row index into openSourceSelectionDialog.
            view.setupEditAction(this::openSourceSelectionDialog);
        });

        super.initView(model);
    }

    private void openSourceSelectionDialog(Integer selectedSourceRowIndex) {
        getModel().ifPresent(model -> {
            // Ignores an index past the end of the current list; for example, index 3 with three
            // rows does nothing.
            if(model.getCurrentSources().size() > selectedSourceRowIndex) {
                ConfiguredSourceRow configuredSourceRow = model.getCurrentSources().get(selectedSourceRowIndex);

                // A null result means the dialog gave no selection, and the row is left as it was.
                ConfiguredSource selectedSource = getServiceProvider().getService(DialogService.class).showSourceSelectionDialog(configuredSourceRow);
                if(selectedSource != null) {
                    // Changes the row object in place inside the current list instead of replacing
                    // it, then redraws the table from that list.
                    configuredSourceRow.setConfiguredSource(selectedSource);
                    updateTableOfSources();
                }
            }
        });
    }

    private void onDocumentationLinkClicked() {
        // Opens the browser from a background thread so the main thread is not held while the URL
        // is built and launched.
        Fluent.beginOnBackgroundThread().then(() -> {
            UrlUtils.createUrlAndRun("https://sig-product-docs.telnovia.com/bundle/codesight_latest/page/topics/using_code_sight/r_code_sight_preferences_sources_config.html", url -> getServiceProvider().getService(WebBrowserService.class).browse(url));
        });
    }

    public boolean isModified() {
        // The flag lets the lambda report its result, because locals captured by a lambda must be
        // effectively final.
        AtomicBoolean modified = new AtomicBoolean(false);
        getModel().ifPresent(model -> {
            List<ConfiguredSourceRow> persistedSources = model.getPersistedSources();
            List<ConfiguredSourceRow> currentSources = model.getCurrentSources();
            // A difference in length counts as a change on its own. Otherwise rows are compared
            // pairwise by position, so the same rows in a different order also count as modified.
            if(persistedSources.size() != currentSources.size()) {
                modified.set(true);
                return;
            }
            for(int i = 0; i < persistedSources.size(); i++) {
                if(!ConfiguredSourceRow.areEqual(persistedSources.get(i), currentSources.get(i))) {
                    modified.set(true);
                    return;
                }
            }
        });
        return modified.get();
    }

    public void apply() throws ApplyException {
        // With no model there is nothing to send, so apply returns without error; the reference
        // below carries the model out of the ifPresent lambda.
        if(getModel().isEmpty()) return;
        AtomicReference<SourceConfigurationModel> model = new AtomicReference<>();
        getModel().ifPresent(model::set);

        try {
            Future<String> result = configurationLoader.updateSources(model.get().getCurrentSources());
            // Blocks the calling thread until the update finishes. An empty string means success,
            // and any other text becomes the ApplyException message.
            String errorMessage = result.get();
            if(!errorMessage.isEmpty()) {
                throw new ApplyException(errorMessage);
            }
        } catch (InterruptedException | ExecutionException e) {
            // Interruption or a failed future is also reported as an ApplyException, carrying the
            // cause's message.
            throw new ApplyException(e.getMessage());
        }

        // The persisted list is updated only after a successful update, so after a failed apply
        // the edits still count as unapplied.
        model.get().setPersistedSource(model.get().getCurrentSources());
    }

    public void reset() {
        getModel().ifPresent(model -> {
            model.setCurrentSources(model.getPersistedSources());
        });
        // The refresh is queued even without a model; the posted task then finds no model and does
        // nothing.
        updateTableOfSources();
    }
}
