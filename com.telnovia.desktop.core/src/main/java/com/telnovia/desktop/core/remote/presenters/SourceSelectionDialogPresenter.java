/*
 * Runs a cascading picker with several columns, where each column is one level of a source
 * hierarchy and choosing a row loads that choice's children into the next column. The constructor
 * asks for the level structure on a background thread. structureLoaded then gives the model one
 * selection slot and one data slot per level and loads column 0. Columns load in pages: the first
 * page replaces a column's data, and later pages the view asks for are appended. The loadingPage
 * flag keeps page requests to one at a time. When the dialog closes with OK, the chosen path
 * becomes a nested remote reference inside a configured source.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.remote.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.remote.models.Source;
import com.telnovia.desktop.core.remote.models.SourceCollection;
import com.telnovia.desktop.core.remote.models.SourceSelectionDialogModel;
import com.telnovia.desktop.core.remote.services.IssueSourcesLoader;
import com.telnovia.desktop.core.remote.views.SourceSelectionDialog;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceSelectionDialogPresenter extends AbstractViewPresenter<SourceSelectionDialog, SourceSelectionDialogModel> {
    private static final CSLogger logger = Logger.getLogger(SourceSelectionDialogPresenter.class.getName());

    private final IssueSourcesLoader sourcesLoader;
    /**
     * Set in onNextPageNeeded and cleared in pageLoaded. It is shared by all columns, so while any
     * column fetches a page, page requests for every column are ignored.
     */
    private boolean loadingPage = false;

    public SourceSelectionDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SourceSelectionDialog view, @NotNull SourceSelectionDialogModel model, @NotNull IssueSourcesLoader loader) {
        super(serviceProvider, view, model);
        this.sourcesLoader = loader;

        view.setOnTableSelectionChanged(this::onTableSelectionChanged);
        view.setOnNextPageNeeded(this::onNextPageNeeded);
        // Before anything is picked, the label shows the path of the source the dialog was opened
        // with.
        view.setSelectedSourceLabel(ConfiguredSourceRow.getSourceFullPath(model.getOriginalSource()));

        // The level structure arrives asynchronously and is handled in structureLoaded when its
        // future completes.
        Fluent.beginOnBackgroundThread().then(() -> MoreFutures.transform(loader.getSourceStructure(model.getServerType()), this::structureLoaded));
    }

    @Nullable
    public ConfiguredSource showDialog() {
        AtomicReference<SourceSelectionDialog.ExitStatus> exitStatus = new AtomicReference<>();

        getView().ifPresent(view -> {
            view.showDialog();
            exitStatus.set(view.getExitStatus());
        });

        // Only an OK exit produces a source; any other exit status returns null.
        // buildRemoteReference itself returns null when nothing is selected or no model is
        // present.
        return (exitStatus.get() == SourceSelectionDialog.ExitStatus.OK) ? buildRemoteReference() : null;
    }

    private void onTableSelectionChanged(Integer columnIndex, Integer rowIndex) {
        getModel().ifPresent(model -> {
            SourceCollection sourceCollection;
            try {
                sourceCollection = model.getTableData().elementAt(columnIndex);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // The event handler needs to know when a column is selected even if there are no rows. In the case of
                // no rows, attempting to get the SourceCollection will throw out of range and this is the best place
                // to catch it and return. Selecting a column with no rows does nothing.
                return;
            }
            Source source;
            try {
                source = sourceCollection.getSource(rowIndex);
            }
            catch (IndexOutOfBoundsException e) {
                // Selecting a row in a column when that row hasn't been set yet. Do nothing.
                return;
            }

            // Stores the source when the column had no selection or had one with a different id.
            // Picking the same id again returns early, so later columns keep their loaded rows and
            // selections.
            if(model.getSelections().get(columnIndex) == null || !model.getSelections().get(columnIndex).getReferenceInfo().getId().equals(source.getReferenceInfo().getId())) {
                model.getSelections().set(columnIndex, source);
            } else {
                return;
            }

            // Only a choice in the last column completes the path. With 3 columns, a pick in
            // column 2 shows the full path and enables OK. A pick in column 0 or 1 clears the
            // later columns, loads the next column filtered by that pick, disables OK and blanks
            // the label.
            if(columnIndex == model.getTotalColumns() - 1) {
                getView().ifPresent(view -> {
                    view.setSelectedSourceLabel(ConfiguredSourceRow.getSourceFullPath(buildRemoteReference()));
                });
                setOkayButtonEnabled(true);
            }
            else {
                // Resets every later column's rows, selection and data, so no stale deeper choice
                // can feed into buildRemoteReference.
                clearColumnsAfter(columnIndex);
                loadColumn(columnIndex + 1, source);
                setOkayButtonEnabled(false);
                getView().ifPresent(view -> view.setSelectedSourceLabel(""));
            }
        });
    }

    private void onNextPageNeeded(Integer columnIndex) {
        getModel().ifPresent(model -> {
            SourceCollection sourceCollection;
            try {
                sourceCollection = model.getTableData().elementAt(columnIndex);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                logger.warn("Invalid column Index: ", e);
                return;
            }

            // Stops when the column reports no more pages or when any page load is already in
            // progress.
            if(!sourceCollection.hasNextPage() || loadingPage) return;

            loadingPage = true;
            // Column 0 pages use a null filter, as its first load does; every other column is
            // filtered by the selection in the column before it.
            Source parentSource = null;
            if(columnIndex > 0) {
                parentSource = model.getSelections().get(columnIndex - 1);
            }

            loadNextPage(columnIndex, parentSource);
        });
    }

    private void setOkayButtonEnabled(boolean enabled) {
        getView().ifPresent(view -> view.setOkayButtonEnabled(enabled));
    }

    private void clearColumnsAfter(Integer columnIndex) {
        Fluent.beginOnMainThread().then(() ->
            getView().ifPresent(view -> getModel().ifPresent(model -> {
                // Runs from the column after the given one to the last; for example, index 0 of 4
                // clears columns 1, 2 and 3, and the last column clears none.
                for(int col = columnIndex + 1; col < model.getTotalColumns(); col++) {
                    view.clearRows(col);
                    model.getSelections().set(col, null);
                    model.getTableData().set(col, new SourceCollection());
                }
            })));
    }

    private boolean structureLoaded(List<IssueSourcesLoader.IssueSelectionLevel> columnHeaders) {
        getModel().ifPresent(model -> {
            // Slots are appended, not reset, so list indices match column indices only when the
            // lists start empty.
            model.setTotalColumns(columnHeaders.size());

            for(int i = 0; i < model.getTotalColumns(); i++) {
                model.getSelections().add(null);
                model.getTableData().add(new SourceCollection());
            }

            Fluent.beginOnMainThread().then(() -> {
                getView().ifPresent(view -> {
                    // Header names keep the order of the levels the loader returned, one per
                    // column.
                    view.updateColumns(columnHeaders.stream().map(IssueSourcesLoader.IssueSelectionLevel::getDisplayName).collect(Collectors.toCollection(Vector::new)).toArray(new String[columnHeaders.size()]));
                });
            });

            loadColumn(0, null);
        });
        // The true result only satisfies the transform function's return type; nothing here reads
        // it.
        return true;
    }

    private void loadColumn(int columnIndex, Source sourceFilter) {
        Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> view.setLoadingColumn(columnIndex)));

        // Differs from loadNextPage only in the final loader argument, true here and false there,
        // and in sending the result to levelLoaded.
        Fluent.beginOnBackgroundThread().then(() -> getModel().ifPresent(model -> MoreFutures.transform(sourcesLoader.getAvailableSources(model.getServerType(), sourceFilter, true), result -> levelLoaded(result, columnIndex))));
    }

    private void loadNextPage(int columnIndex, Source sourceFilter) {
        Fluent.beginOnBackgroundThread().then(() -> getModel().ifPresent(model -> MoreFutures.transform(sourcesLoader.getAvailableSources(model.getServerType(), sourceFilter, false), result -> pageLoaded(result, columnIndex))));
    }

    private boolean pageLoaded(IssueSourcesLoader.IssueSourcesResponse response, int columnIndex) {
        Fluent.beginOnMainThread().then(() -> {

            // On error, the column shows the localized message and its model data stays untouched.
            if(response.hasError()) {
                getView().ifPresent(view -> view.setColumnError(columnIndex, Messages.getMessage("SourceSelectionErrorLoading")));
                return;
            }

            getModel().ifPresent(model -> {
                List<Source> newSources = response.getSources();
                // Appends to the column's existing collection and passes false where levelLoaded
                // passes true, along with whether another page exists.
                model.getTableData().get(columnIndex).addSources(newSources, response.hasNextPage());
                getView().ifPresent(view -> {
                    view.updateColumnData(columnIndex, newSources.stream().map(Source::getDisplayName).collect(Collectors.toList()).toArray(new String[newSources.size()]), false, response.hasNextPage());
                });
            });
        });
        // The flag is cleared on the callback thread right after the update is posted, not after
        // the main thread applies it, and it is cleared even when the response had an error.
        loadingPage = false;
        return true;
    }

    private boolean levelLoaded(IssueSourcesLoader.IssueSourcesResponse response, int columnIndex) {
        Fluent.beginOnMainThread().then(() -> {
            if(response.hasError()) {
                getView().ifPresent(view -> view.setColumnError(columnIndex, Messages.getMessage("SourceSelectionErrorLoading")));
                return;
            }

            getModel().ifPresent(model -> {
                List<Source> sources = response.getSources();
                // The first page replaces the column's whole collection, dropping any earlier
                // rows.
                model.getTableData().set(columnIndex, new SourceCollection(sources, response.hasNextPage()));

                getView().ifPresent(view -> {
                    view.updateColumnData(columnIndex, sources.stream().map(Source::getDisplayName).collect(Collectors.toList()).toArray(new String[sources.size()]), true, response.hasNextPage());
                });
            });
        });
        return true;
    }

    /**
     * Chains the selections so each one wraps the one before it as its parent. Selections A, B, C
     * give reference C with parent B, whose parent is A. Every selection slot is dereferenced, so
     * all slots must be filled; OK is enabled only after the last column is chosen.
     */
    private ConfiguredSource buildRemoteReference() {
        AtomicReference<ConfiguredSource> configuredSource = new AtomicReference<>(null);

        getModel().ifPresent(model -> {
            RemoteReference parent = null;
            for(Source source : model.getSelections()) {
                RemoteReference.Builder reference = RemoteReference.newBuilder()
                    .setInfo(source.getReferenceInfo());

                if(parent != null) reference.setParent(parent);
                parent = reference.build();
            }

            ConfiguredSource selection;
            // With no columns there is no reference, so the result is null. Given an original
            // source, all its other fields are kept and only its source reference is replaced;
            // otherwise a new source is built with the model's server type.
            if(parent == null) selection = null;
            else if(model.getOriginalSource() != null) {
                selection = model.getOriginalSource().toBuilder()
                    .setSource(model.getOriginalSource().getSource().toBuilder()
                        .setReference(parent))
                    .build();
            } else {
                selection = ConfiguredSource.newBuilder()
                    .setSource(IssueSource.newBuilder()
                        .setReference(parent)
                        .setServerType(model.getServerType())
                        .build())
                    .build();
            }
            configuredSource.set(selection);
        });

        return configuredSource.get();
    }
}
