/*
 * Preferences view typed on the generic Model, adding nothing to View.
 */
package com.telnovia.desktop.core.models.view;

public interface DefaultPreferencesView extends View<Model> {

}
