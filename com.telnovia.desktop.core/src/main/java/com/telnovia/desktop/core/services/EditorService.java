package com.telnovia.desktop.core.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.resources.Resource;

import java.util.Collection;
import java.util.List;

/**
 * Opens editors and shows or hides issue markers. Each marker operation comes in single-file,
 * multi-file and code-event forms.
 */
public interface EditorService {
    /**
     * There are blocking and future-returning versions of each open call. The versions without a
     * line number just open the file.
     */
    boolean openTextEditor(String path, int lineNumber, boolean replaceEnabled);

    ListenableFuture<Boolean> openTextEditorAsync(String path, int lineNumber, boolean replaceEnabled);

    boolean openTextEditor(String path, boolean replaceEnabled);

    ListenableFuture<Boolean> openTextEditorAsync(String path, boolean replaceEnabled);

    ListenableFuture<Void> closeEditorAsync(String filePath);

    ListenableFuture<Void> showMarkersAsync(String filePath);

    ListenableFuture<Void> showMarkersAsync(Collection<String> filePaths);

    ListenableFuture<Void> hideMarkersAsync(String filePath);

    ListenableFuture<Void> hideMarkersAsync(Collection<String> filePaths);

    String getCurrentEditorFile();

    Resource getCurrentEditorFileResource();

    /**
     * The id identifies which set of code event markers is hidden or shown.
     */
    ListenableFuture<Void> hideMarkersAsync(List<CodeEvent> codeEvents, String id);

    ListenableFuture<Void> showMarkersAsync(List<CodeEvent> codeEvents, String id);

    /**
     * Reloads the currently opened file in the editor UI to reflect the changes made.
     */
    void reloadCurrentEditorFile();

    /**
     * Checks if a project is open in the application.
     *
     * @return {@code true} if a project is open in the application; otherwise {@code false}.
     */
    Boolean isProjectOpen();
}
