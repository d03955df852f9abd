package com.telnovia.desktop.core.models.view;

/**
 * To maintain the necessary data for each alert, in order to populate the details
 * in the MessagesView component.
 * <p>
 * Each alert has its own mutually exclusive and independent componentUI which represents
 * how it will be displayed in the view.  The MessageDetails are responsible for being that individual element and its
 * respective UI.
 */
public interface MessageDetails {
}
