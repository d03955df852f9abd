/*
 * Contract for selecting code events and occurrences and stepping to the next or previous event,
 * mostly through futures, plus reading the current selection and replacing a cached selected
 * event.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventSelectionService {

    @NotNull
    ListenableFuture<Void> selectEventAsync(CodeEvent event, Boolean asynchronously);

    ListenableFuture<Boolean> selectOccurrenceAsync(CodeOccurrence selectedOccurrence, Boolean ignoreNavigate);

    /**
     * Synchronous read, unlike the future-returning selection calls, and nullable, so callers must
     * handle the no-selection case.
     */
    @Nullable
    CodeEvent getSelectedEvent();

    @NotNull
    ListenableFuture<Void> selectNextEventAsync();

    @NotNull
    ListenableFuture<Void> selectPreviousEventAsync();

    void updateCachedSelectedEvent(CodeEvent cachedSelectedEvent);
}
