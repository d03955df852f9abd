/*
 * Drives a cascading picker for a remote issue source, with one column per level. The constructor
 * fetches the level structure on a background thread. structureLoaded then sizes the model's
 * selections and table data to one slot per level and loads the first column. Choosing a row
 * clears every later column and loads the next one, filtered by that choice; a choice in the last
 * column shows the full path and enables OK. Columns fill page by page, and on an OK exit
 * showDialog turns the chain of per-column selections into a nested RemoteReference.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.Source;
import com.telnovia.desktop.core.issues.models.SourceCollection;
import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.issues.models.SourceSelectionDialogModel;
import com.telnovia.desktop.core.issues.services.IssueSourcesLoader;
import com.telnovia.desktop.core.issues.views.SourceSelectionDialog;
import com.telnovia.desktop.core.models.view.DialogExitStatus;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceSelectionDialogPresenter extends AbstractViewPresenter<SourceSelectionDialog, SourceSelectionDialogModel> {
    private static final CSLogger logger =Logger.getLogger(SourceSelectionDialogPresenter.class.getName());

    private final IssueSourcesLoader sourcesLoader;
    /**
     * Passed to every loader call, so the structure and the sources come from the same selection
     * context.
     */
    private final SourceSelectionContextInfo context;

    // Guards against requesting another page while one is still loading
    private boolean loadingPage = false;

    public SourceSelectionDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SourceSelectionDialog view, @NotNull SourceSelectionDialogModel model,
            @NotNull IssueSourcesLoader sourcesLoader, @NotNull SourceSelectionContextInfo context) {
        super(serviceProvider, view, model);
        this.sourcesLoader = sourcesLoader;
        this.context = context;

        view.setOnTableSelectionChanged(this::onTableSelectionChanged);
        view.setOnNextPageNeeded(this::onNextPageNeeded);
        // The label shows the source that was already configured, before any column has loaded.
        view.setSelectedSourceLabel(ConfiguredSourceRow.getSourceFullPath(model.getOriginalSource()));

        // The structure request is made from a background thread; structureLoaded receives the
        // list of levels and starts the first column.
        Fluent.beginOnBackgroundThread().then(() -> {
            MoreFutures.transform(sourcesLoader.getSourceStructure(context), this::structureLoaded);
        });
    }

    @Nullable
    public RemoteReference showDialog() {
        // If there is no view, the status stays null and the method returns null.
        AtomicReference<DialogExitStatus> exitStatus = new AtomicReference<>();

        getView().ifPresent(view -> {
            view.showDialog();
            exitStatus.set(view.getExitStatus());
        });

        // Only an OK exit builds a reference from the current selections; any other status yields
        // null.
        return exitStatus.get() == DialogExitStatus.OK ? buildRemoteReference() : null;
    }

    private void onTableSelectionChanged(Integer columnIndex, Integer rowIndex)  {
        getModel().ifPresent(model -> {
            SourceCollection sourceCollection;
            try {
                // Vector.elementAt throws ArrayIndexOutOfBoundsException for a column outside the
                // table, and the event is then ignored, as is a row the collection cannot supply.
                sourceCollection = model.getTableData().elementAt(columnIndex);
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            } 

            Source source;
            try {
                source = sourceCollection.getSource(rowIndex);
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            // Reselecting the source already chosen in this column, matched by reference id, does
            // nothing, so later columns are not cleared and reloaded.
            if (model.getSelections().get(columnIndex) != null && model.getSelections().get(columnIndex).getReferenceInfo().getId().equals(source.getReferenceInfo().getId())) {
                return;
            }

            model.getSelections().set(columnIndex, source);
            // With three levels, a choice in column 2 completes the path. A choice in column 0 or
            // 1 clears the columns after it, loads the next column filtered by the chosen source,
            // and disables OK until the last column is chosen again.
            if (columnIndex == model.getTotalColumns() - 1) {
                getView().ifPresent(view ->
                        view.setSelectedSourceLabel(ConfiguredSourceRow.getSourceFullPath(buildRemoteReference())));
                setOkayButtonEnabled(true);
            } else {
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
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.warn("Invalid column Index: ", e);
                return;
            }

            // No request is made when the column has no further page or when a page is still
            // loading. loadingPage is a single flag for all columns and is cleared in pageLoaded.
            if (sourceCollection.hasNextPage() && !loadingPage) {
                loadingPage = true;
                Source parentSource = null;
                // A next page uses the same filter the column was loaded with: the previous
                // column's selection, or none for column 0.
                if (columnIndex > 0 ) {
                    parentSource = model.getSelections().get(columnIndex - 1);
                }

                loadNextPage(columnIndex, parentSource);
            }
        });

    }

    private void setOkayButtonEnabled(boolean enabled) {
        getView().ifPresent(view -> view.setOkayButtonEnabled(enabled));
    }

    private void clearColumnsAfter(Integer columnIndex) {
        // On the main thread, each later column has its rows cleared in the view, its selection
        // set to null and its data replaced with an empty collection, so stale sources are no
        // longer selectable.
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(view -> getModel().ifPresent(model -> {
                for (int col = columnIndex + 1; col < model.getTotalColumns(); col++) {
                    view.clearRows(col);
                    model.getSelections().set(col, null);
                    model.getTableData().set(col, new SourceCollection());

                }
            }));
        });
    }

    private boolean structureLoaded(List<IssueSourcesLoader.IssueSelectionLevel> columnHeaders) {
        getModel().ifPresent(model -> {
            // One selection slot and one empty collection are appended per level; indexes line up
            // with the columns only if both lists start empty.
            model.setTotalColumns(columnHeaders.size());
            for (int i = 0; i < model.getTotalColumns(); i++) {
                model.getSelections().add(null);
                model.getTableData().add(new SourceCollection());
            }

            Fluent.beginOnMainThread().then(() -> {
                getView().ifPresent(view -> view.updateColumns(
                        columnHeaders.stream()
                                .map(IssueSourcesLoader.IssueSelectionLevel::getDisplayName)
                                .collect(Collectors.toCollection(Vector::new)).toArray(new String[columnHeaders.size()])));
            });

            // Column 0 loads with no parent filter; every later column loads only after a
            // selection in the column before it.
            loadColumn(0, null);
        });

        // The value only completes the transform's function; nothing shown reads it.
        return true;
    }

    private void loadColumn(int columnIndex, Source sourceFilter) {
        // The column shows its loading state on the main thread while the request runs in the
        // background.
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(view -> view.setLoadingColumn(columnIndex));
        });

        Fluent.beginOnBackgroundThread().then(() -> {
            getModel().ifPresent(model -> {
                // Passes true where loadNextPage passes false, and levelLoaded replaces the
                // column's data instead of appending to it.
                MoreFutures.transform(sourcesLoader.getAvailableSources(context, sourceFilter, true),
                        (IssueSourcesLoader.IssueSourcesResponse result) -> levelLoaded(result, columnIndex));
            });
        });
    }

    private void loadNextPage(int columnIndex, Source sourceFilter) {
        Fluent.beginOnBackgroundThread().then(() -> {
            getModel().ifPresent(model -> {
                MoreFutures.transform(sourcesLoader.getAvailableSources(context, sourceFilter, false),
                        (IssueSourcesLoader.IssueSourcesResponse result) -> pageLoaded(result, columnIndex));
            });
        });
    }

    private boolean pageLoaded(IssueSourcesLoader.IssueSourcesResponse response, int columnIndex) {
        // On error the column shows the loading error message, and the data it already holds is
        // kept.
        Fluent.beginOnMainThread().then(() -> {
            if (response.hasError()) {
                getView().ifPresent(view -> view.setColumnError(columnIndex, Messages.getMessage("SourceSelectionErrorLoading")));
            } else {
                getModel().ifPresent(model -> {
                    List<Source> newSources = response.getSources();
                    // The new page is appended to the column's collection along with the
                    // response's next-page state. The view receives only the new names, with false
                    // where levelLoaded passes true.
                    model.getTableData().get(columnIndex).addSources(newSources, response.hasNextPage());
                    getView().ifPresent(view -> view.updateColumnData(columnIndex,
                            newSources.stream().map(Source::getDisplayName).toList().toArray(new String[newSources.size()]),
                            false, response.hasNextPage()));
                });
            }
        });

        // Cleared as soon as the response arrives, before the posted main-thread update has
        // necessarily run, and also after an error, so paging can be requested again.
        loadingPage = false;
        return true;
    }

    private boolean levelLoaded(IssueSourcesLoader.IssueSourcesResponse response, int columnIndex) {
        Fluent.beginOnMainThread().then(() -> {
            if (response.hasError()) {
                getView().ifPresent(view -> view.setColumnError(columnIndex, Messages.getMessage("SourceSelectionErrorLoading")));
            } else {
                getModel().ifPresent(model -> {
                    List<Source> sources = response.getSources();
                    // A fresh SourceCollection replaces whatever the column held, discarding any
                    // pages loaded earlier.
                    model.getTableData().set(columnIndex, new SourceCollection(sources, response.hasNextPage()));
                    getView().ifPresent(view -> view.updateColumnData(columnIndex,
                            sources.stream().map(Source::getDisplayName).toList().toArray(new String[sources.size()]),
                            true, response.hasNextPage()));
                });
            }
        });

        return true;
    }

    private RemoteReference buildRemoteReference() {
        // Every selection must be non-null, because each one's reference info is read; a choice in
        // the last column is what enables OK.
        AtomicReference<RemoteReference> remoteReference = new AtomicReference<>(null);

        getModel().ifPresent(model -> {
            RemoteReference parent = null;
            // Each selection becomes a reference whose parent is the previous column's reference,
            // so selections A, B, C give C with parent B, whose parent is A. With no columns the
            // result is null.
            for (Source source : model.getSelections()) {
                RemoteReference.Builder reference = RemoteReference.newBuilder().setInfo(source.getReferenceInfo());

                if (parent != null) {
                    reference.setParent(parent);
                }

                parent = reference.build();
            }

            remoteReference.set(parent);
        });

        return remoteReference.get();
    }
}
