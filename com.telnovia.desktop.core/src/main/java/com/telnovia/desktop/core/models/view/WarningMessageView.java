/*
 * Shows a warning built from a pair of strings with a visibility flag, and passes a string to a
 * callback when the hyperlink is clicked.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

public interface WarningMessageView extends View<Model> {
    void updateContent(Pair<String, String> warningMessageWithHyperLink, boolean isWarningVisible);
    void onHyperLinkClicked(Consumer<String> hyperLinkString);
}
