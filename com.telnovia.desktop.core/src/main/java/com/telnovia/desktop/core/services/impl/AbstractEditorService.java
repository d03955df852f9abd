/*
 * Supplies shared editor behaviour: blocking wrappers over the async open-editor call, and batch
 * show/hide of markers for many files. The batch calls normalize separators, skip paths that are
 * not regular files, and merge the per-file futures into one. Hiding runs on the main thread,
 * removes each marker from the editor, then empties that file's entry in the shared marker map.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.EventMarker;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FilenameUtils;

public abstract class AbstractEditorService implements EditorService {

    private static final CSLogger logger = Logger.getLogger(AbstractEditorService.class.getName());

    // This maps a file path to all the markers in that file
    protected Map<String, Map<Integer, EventMarker>> markers = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public boolean openTextEditor(String filePath, int lineNumber, boolean shouldFocus) {
        final ListenableFuture<Boolean> openTextEditorAsync = openTextEditorAsync(filePath, lineNumber, shouldFocus);

        try {
            // Blocks the caller until the async open completes; a failure inside the task yields
            // false rather than an exception.
            return Threading.join(openTextEditorAsync);
        } catch (final ExecutionException e) {
            logger.warn("ExecutionException occurred during open a text editor for " + filePath, e);
            return false;
        }
    }

    @Override
    public boolean openTextEditor(String filePath, boolean shouldFocus) {
        return openTextEditor(filePath, 0, shouldFocus);
    }

    @Override
    public ListenableFuture<Boolean> openTextEditorAsync(String filePath, boolean shouldFocus) {
        return openTextEditorAsync(filePath, 0, shouldFocus);
    }

    @Override
    public ListenableFuture<Void> showMarkersAsync(Collection<String> filePaths) {
        final List<ListenableFuture<Void>> showMarkerCalls = new ArrayList<>();

        for (String path : filePaths) {
            final String cleanedPath = FilenameUtils.separatorsToSystem(path);
            final File file = new File(cleanedPath);
            if (!file.isFile()) {
                logger.trace(MessageFormat.format("Tried to show markers for {0} which is not a file", path));
                continue;
            }
            showMarkerCalls.add(showMarkersAsync(cleanedPath));
        }

        // allAsList fails if any single call fails; with no valid files it completes at once with
        // an empty list, and the result is mapped to null.
        final ListenableFuture<List<Void>> result = Futures.allAsList(showMarkerCalls);
        return MoreFutures.transform(result, values -> null);
    }

    @Override
    public ListenableFuture<Void> hideMarkersAsync(Collection<String> filePaths) {
        final List<ListenableFuture<Void>> hideMarkerCalls = new ArrayList<>();

        for (String path : filePaths) {
            final String cleanedPath = FilenameUtils.separatorsToSystem(path);
            final File file = new File(cleanedPath);
            if (!file.isFile()) {
                logger.trace(MessageFormat.format("Tried to hide markers for {0} which is not a file", path));
                continue;
            }
            hideMarkerCalls.add(hideMarkersAsync(cleanedPath));
        }

        final ListenableFuture<List<Void>> result = Futures.allAsList(hideMarkerCalls);
        return MoreFutures.transform(result, values -> null);
    }

    @Override
    public ListenableFuture<Void> hideMarkersAsync(final String filePath) {
        final String path = FilenameUtils.separatorsToSystem(filePath);
        final File file = new File(path);
        if (!file.isFile()) {
            logger.trace(MessageFormat.format("Tried to hide markers for {0} which is not a file", path));
            // A non-file path returns an already-completed future, so callers can chain on it
            // either way.
            return MoreFutures.immediateNull();
        }

        // Markers are hidden on the main thread, before their map entry is cleared.
        return Threading.runOnMainThreadAsync((Function<Void, Void>) input -> {
            if (markers.containsKey(path)) {
                for (final EventMarker m : markers.get(path).values()) {
                    m.hideAndRemoveMarker();
                }
            }
            updateMap(path);
            return null;
        });
    }

    /**
     * Updates the map to remove all of the markers for a specific file
     *
     * @param path of the file whose markers should be removed.
     */
    protected void updateMap(final String path) {
        if (markers.containsKey(path)) {
            // The inner map is emptied but the key stays, so the file still appears in the map
            // with no markers.
            markers.get(path).clear();
        }
    }

    public Map<String, Map<Integer, EventMarker>> getMarkers() {
        // Returns the live synchronized map, not a copy.
        return markers;
    }

    @Override
    public Boolean isProjectOpen() {
        // Always true here.
        return true;
    }
}
