/*
 * Declares a view contract for a control that can act as a single button or as a dropdown of
 * string items. A presenter pushes the item map and labels in, and registers the button,
 * inline-item and selection callbacks through setters.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

import java.util.Map;
import java.util.function.Consumer;

public interface DropdownOrButtonComponent<TModel extends Model> extends View<TModel> {
    void setButtonAction(Runnable runnable);

    void setInlineItemAction(Runnable runnable);

    void setItemSelectedAction(Consumer<String> onDropdownItemSelected);

    void setInlineItemActionText(String text);

    void updateItems(Map<String, String> items);

    void setButtonBehaviorEnabled(boolean enabled);

    void setMainText(String text);

    void setEnabled(boolean enabled);
}
