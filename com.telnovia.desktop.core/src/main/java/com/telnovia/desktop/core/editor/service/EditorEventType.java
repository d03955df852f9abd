/*
 * Kinds of editor notification: a file opened, closed or selected.
 */
package com.telnovia.desktop.core.editor.service;

public enum EditorEventType {
	FILE_OPENED,
	FILE_CLOSED,
	FILE_SELECTED;
}
