/*
 * Backs the source preferences page. It loads the configured issue sources on a background thread
 * and keeps two lists in the model: a persisted one and an editable current one. The current list
 * is drawn as a two-column table on the main thread. Editing a row opens the source selection
 * dialog and replaces that row's configured source with the chosen reference. isModified compares
 * the two lists, apply sends the current list through the loader and then adopts it as persisted,
 * and reset copies persisted back into current. The constructor loads once and reloads whenever
 * the team view servers' authentication state changes.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.SourceConfigurationModel;
import com.telnovia.desktop.core.issues.models.SourceDataModel;
import com.telnovia.desktop.core.issues.models.SourceSelectionContext;
import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.issues.services.SourceConfigurationLoader;
import com.telnovia.desktop.core.issues.views.SourcePreferencesView;
import com.telnovia.desktop.core.models.exceptions.ApplyException;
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
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class SourcePreferencesPresenter extends AbstractViewPresenter<SourcePreferencesView, SourceConfigurationModel> {

    /**
     * Supplies both the initial source list and the update call that apply blocks on.
     */
    private final SourceConfigurationLoader configurationLoader;

    public SourcePreferencesPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull SourcePreferencesView view,
            @NotNull SourceConfigurationModel model,
            @NotNull SourceConfigurationLoader configurationLoader) {
        super(serviceProvider, view, model);
        this.configurationLoader = configurationLoader;

        // Loading starts as soon as the presenter exists; the listener registered below repeats
        // the same load later.
        loadSources();

        // Reload the sources whenever the authentication state of the team view servers changes
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener((AuthenticationStateEventListener) e -> loadSources(),
                        AuthenticationStateEventFilter.TEAM_VIEW_SERVERS);
    }

    private void loadSources() {
        // The loader call is started off the main thread, and the mapping function receives the
        // loaded SourceDataModel; every view update from here on is posted back to the main
        // thread.
        Fluent.beginOnBackgroundThread()
                .then(() -> {
                    MoreFutures.transform(configurationLoader.loadSourceConfiguration(true), (SourceDataModel sources) -> {
                        getModel().ifPresent(model -> {
                            // Both lists are set from the same loaded sources, which is the
                            // baseline that isModified and reset work against.
                            model.setPersistedSource(sources.getSources());
                            model.setCurrentSources(sources.getSources());
                            updateTableOfSources();
                            // Tells the view on the main thread that loading has finished.
                            Fluent.beginOnMainThread().then(() -> {
                                getView().ifPresent(SourcePreferencesView::doneLoadingSources);
                            });
                        });

                        // The transform needs a result value; nothing here uses it.
                        return null;
                    });
                });
    }

    private void updateTableOfSources() {
        Fluent.beginOnMainThread().then(() -> {
            getModel().ifPresent(model -> {
                List<ConfiguredSourceRow> sourceRows = model.getCurrentSources();
                // Each row becomes a two-cell array. The first cell formats the
                // SourceSelectionServerNameFormat message with the server name and URL as its two
                // arguments, and the second cell is the source name, so three rows give a 3x2
                // array.
                String[][] tableData = sourceRows.stream().map(p -> new String[] {
                    MessageFormat.format(Messages.getMessage("SourceSelectionServerNameFormat"), p.getServerName(), p.getServerUrl()),
                    p.getSourceName()
                }).toArray(String[][]::new);
                getView().ifPresent(sourcePreferencesView -> sourcePreferencesView.updateSources(tableData));
            });

        });

    }

    @Override
    protected void initView(SourceConfigurationModel model) {
        getView().ifPresent(view -> {
            // Header order must match the two cells built per row in updateTableOfSources.
            view.setupTableHeaders(new String[] {Messages.getMessage("PreferenceSourcesTableServerHeader"), Messages.getMessage("PreferenceSourcesTableSourceHeader")});
            view.setupDescriptionPanel(Messages.getMessage("PreferenceSourcesDescriptionBeforeLink"), Messages.getMessage("PreferenceSourcesDescriptionLink"),
                    Messages.getMessage("PreferenceSourcesDescriptionAfterLink"), this::onDocumentationLinkClicked);
            // The edit action passes the selected row index on to openSourceSelectionDialog.
            view.setupEditAction(this::openSourceSelectionDialog);
        });

        super.initView(model);
    }

    private void openSourceSelectionDialog(Integer selectedSourceRowIndex) {
        getModel().ifPresent(model -> {
            // Indexes at or past the end of the current list are ignored; for example, index 3
            // with three rows does nothing.
            if (model.getCurrentSources().size() > selectedSourceRowIndex) {
                ConfiguredSourceRow configuredSourceRow = model.getCurrentSources().get(selectedSourceRowIndex);
                ConfiguredSource originalConfiguredSource = configuredSourceRow.getConfiguredSource();
                // A row with no configured source yet opens the dialog with no preselected
                // reference.
                RemoteReference orginalRemoteReference = originalConfiguredSource == null ? null : originalConfiguredSource.getSource().getReference();
                RemoteReference newRemoteReference = getServiceProvider().getService(DialogService.class).showSourceSelectionDialog(
                        Messages.getMessage("SourceSelectionTitle"),
                        orginalRemoteReference,
                        new SourceSelectionContextInfo(SourceSelectionContext.REMOTE, configuredSourceRow.getServerType()));

                ConfiguredSource newConfiguredSource;
                if (newRemoteReference == null) {
                    newConfiguredSource = null;
                } else if (originalConfiguredSource != null) {
                    // Rebuilding from the existing configured source keeps all of its other fields
                    // and replaces only the source's reference.
                    newConfiguredSource = originalConfiguredSource.toBuilder().setSource(originalConfiguredSource.getSource().toBuilder().setReference(newRemoteReference)).build();
                } else {
                    // With nothing configured yet, a new source is built from the chosen reference
                    // and the row's server type.
                    newConfiguredSource = ConfiguredSource.newBuilder().setSource(
                            IssueSource.newBuilder().setReference(newRemoteReference).setServerType(configuredSourceRow.getServerType()).build())
                            .build();
                }

                // Only a non-null choice changes the row. The table is then redrawn, and the edit
                // stays in the current list until apply or reset.
                if (newRemoteReference != null) {
                    configuredSourceRow.setConfiguredSource(newConfiguredSource);
                    updateTableOfSources();
                }
            }
        });

    }

    private void onDocumentationLinkClicked() {
        Fluent.beginOnBackgroundThread().then(() -> {
            // Runs on a background thread; the browser opens the URL that createUrlAndRun builds
            // from the documentation address.
            UrlUtils.createUrlAndRun("https://docs.example/preferences/sources-config.html", (url) -> {
                getServiceProvider().getService(WebBrowserService.class).browse(url);
            });
        });
    }

    public boolean isModified() {
        // AtomicBoolean lets the lambda below set the result; with no model the answer stays
        // false.
        AtomicBoolean modified = new AtomicBoolean(false);

        getModel().ifPresent(model -> {
            List<ConfiguredSourceRow> persistedSources = model.getPersistedSources();
            List<ConfiguredSourceRow> currentSources = model.getCurrentSources();
            // Lists of different lengths count as modified without comparing any rows.
            if (persistedSources.size() != currentSources.size()) {
                modified.set(true);
                return;
            }

            // Rows are compared by position, so the same rows in a different order count as
            // modified; for example, persisted [A, B] against current [B, A] returns true when A
            // and B differ.
            for (int i = 0; i < persistedSources.size(); i++) {
                if (!ConfiguredSourceRow.areEqual(persistedSources.get(i), currentSources.get(i))) {
                    modified.set(true);
                    return;
                }
            }
        });

        return modified.get();
    }

    public void apply() throws ApplyException {
        // Without a model there is nothing to save, so apply returns without error.
        if (getModel().isEmpty()) {
            return;
        }

        // The model is copied out of the Optional so it can be used inside the try block and after
        // it.
        AtomicReference<SourceConfigurationModel> model = new AtomicReference<>();
        getModel().ifPresent(model::set);

        try {
            // Blocks the caller until updateSources finishes. An empty message means success, and
            // any other text becomes the ApplyException message.
            String errorMessage = configurationLoader.updateSources(model.get().getCurrentSources()).get();
            if (!errorMessage.isEmpty()) {
                throw new ApplyException(errorMessage);
            }
        } catch (InterruptedException | ExecutionException e) {
            // An interrupted wait and a failed update are both reported as ApplyException carrying
            // the cause's message.
            throw new ApplyException(e.getMessage());
        }

        // Reached only after a successful update, so a failed apply leaves the persisted list as
        // it was.
        model.get().setPersistedSource(model.get().getCurrentSources());
    }

    public void reset() {
        // Discards edits by making the persisted list current again, then redraws the table from
        // it.
        getModel().ifPresent(model -> model.setCurrentSources(model.getPersistedSources()));
        updateTableOfSources();
    }
}
