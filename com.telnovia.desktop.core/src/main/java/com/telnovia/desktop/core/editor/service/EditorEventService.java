/*
 * Event service contract specialised to carry EditorEvent values to listeners.
 */
package com.telnovia.desktop.core.editor.service;

import com.telnovia.desktop.core.services.event.EventService;

public interface EditorEventService extends EventService<EditorEvent> {
}
