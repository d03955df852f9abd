/*
 * Immutable editor notification pairing an event type with optional previous and new file names.
 */
package com.telnovia.desktop.core.editor.service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record EditorEvent(@NotNull EditorEventType eventType, @Nullable String oldFile, @Nullable String newFile) {
}
