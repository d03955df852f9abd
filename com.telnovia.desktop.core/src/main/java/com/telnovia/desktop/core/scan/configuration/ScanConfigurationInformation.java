/*
 * Ties one configuration's form presenter and view to its lifecycle state in the dialog. The model
 * and key are read through the presenter on every call, so they follow whatever model the
 * presenter holds at that moment.
 */
package com.telnovia.desktop.core.scan.configuration;

public class ScanConfigurationInformation {
    private final ScanConfigurationFormPresenter presenter;
    private final ScanConfigurationFormView form;
    /**
     * The only mutable field; the dialog model changes it on delete and when resetting entries to
     * pre-existing.
     */
    private ScanConfigurationsDialogModel.ConfigState state;

    public ScanConfigurationInformation(ScanConfigurationFormPresenter scanConfigurationFormPresenter, ScanConfigurationFormView scanConfigurationForm,
                                        ScanConfigurationsDialogModel.ConfigState state) {
        this.presenter = scanConfigurationFormPresenter;
        this.form = scanConfigurationForm;
        this.state = state;
    }

    public ScanConfigurationFormView getForm() {
        return form;
    }

    /**
     * Throws IllegalStateException when the presenter has no model, through getScanConfig.
     */
    public ScanConfigurationFormModel getModel() {
        return presenter.getScanConfig();
    }

    public ScanConfigurationFormPresenter getPresenter() {
        return presenter;
    }

    public String getKey() {
        return getModel().getKey();
    }

    public void setState(ScanConfigurationsDialogModel.ConfigState state) {
        this.state = state;
    }

    public ScanConfigurationsDialogModel.ConfigState getState() {
        return state;
    }
}
