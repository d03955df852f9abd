/*
 * Tracks the currently selected code event and moves the editor to it. selectEventAsync opens the
 * event's file at its start line, then updates the contributing detail presenter and the cached
 * selection, and finally shows markers for that file. Next and previous navigation follow the
 * links of the cached event, and occurrences are only opened in the editor.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventSelectionServiceImpl extends ProviderBase implements EventSelectionService {

    /**
     * Null until something is selected; written by selectEventAsync once the editor has opened,
     * and directly by updateCachedSelectedEvent.
     */
    private final AtomicReference<CodeEvent> selectedEvent = new AtomicReference<>();

    public EventSelectionServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    @Nullable
    public final CodeEvent getSelectedEvent() {
        return selectedEvent.get();
    }

    @Override
    @NotNull
    public ListenableFuture<Void> selectNextEventAsync() {
        // Returns an already completed future, doing nothing, when nothing is selected or the
        // event has no successor; navigation always asks the editor to take focus.
        CodeEvent selectedEvent = getSelectedEvent();
        if (selectedEvent != null && selectedEvent.hasNextEvent())
            return selectEventAsync(selectedEvent.getNextEvent(), true);
        return MoreFutures.immediateNull();
    }

    @Override
    @NotNull
    public ListenableFuture<Void> selectPreviousEventAsync() {
        CodeEvent selectedEvent = getSelectedEvent();
        if (selectedEvent != null && selectedEvent.hasPreviousEvent())
            return selectEventAsync(selectedEvent.getPreviousEvent(), true);

        return MoreFutures.immediateNull();
    }

    @Override
    public void updateCachedSelectedEvent(CodeEvent event) {
        // Only sets the cache; neither the editor nor the detail presenter is touched.
        selectedEvent.set(event);
    }

    @Override
    @NotNull
    public ListenableFuture<Void> selectEventAsync(CodeEvent event, Boolean shouldFocus) {

        if (event == null)
            return MoreFutures.immediateNull();

        EditorService editorService = getServiceProvider().getService(EditorService.class);

        ListenableFuture<Boolean> openEditor = editorService.openTextEditorAsync(event.getFilePath(), event.getStartLineNumber(), shouldFocus);
        // Presenter and cache change only after the editor-open future completes, so
        // getSelectedEvent still returns the previous event until then.
        ListenableFuture<Void> selectEvent = MoreFutures.transformAsync(openEditor, ignored -> {
            getContributingDetailPresenter().updateSelectedEvent(event);
            selectedEvent.set(event);
            return MoreFutures.immediateNull();
        });

        // Showing markers is chained after the selection step, and the returned future completes
        // only when that last step does.
        return MoreFutures.transformAsync(selectEvent, ignored -> editorService.showMarkersAsync(event.getFilePath()));
    }

    @Override
    public ListenableFuture<Boolean> selectOccurrenceAsync(CodeOccurrence occurrence, Boolean shouldFocus) {
        // Occurrences with a null or empty file path are not opened; unlike selectEventAsync, this
        // leaves the cached selection and the presenter unchanged.
        if (occurrence != null && !StringUtils.isEmpty(occurrence.getFilePath())) {
            EditorService editorService = getServiceProvider().getService(EditorService.class);
            return editorService.openTextEditorAsync(occurrence.getFilePath(), occurrence.getLineNumber(), shouldFocus);
        }
        return null;
    }

    private ContributingDetailViewPresenter getContributingDetailPresenter() {
        return getServiceProvider().getService(ContributingDetailPresenterProvider.class).getContributingDetailViewPresenter();
    }
}
