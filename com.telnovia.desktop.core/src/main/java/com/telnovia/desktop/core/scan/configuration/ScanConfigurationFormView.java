/*
 * UI contract for one configuration form: it supplies FormBuilders, displays built forms,
 * validates input and shows or hides an error panel.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.view.View;

public interface ScanConfigurationFormView extends View<ScanConfigurationFormModel> {
    FormBuilder newFormBuilder();
    void refreshForm(FormBuilder formBuilder);
    boolean checkIsValid();
    void showError(boolean showError);
    void setErrorContent(String title, String content);
}
