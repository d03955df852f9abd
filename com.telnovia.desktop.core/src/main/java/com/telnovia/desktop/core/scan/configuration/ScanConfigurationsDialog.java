/*
 * Contract for the dialog that lists scan configurations. The presenter fills it with
 * configurations and scan types and registers callbacks for create, load form, apply and remove.
 * It then pushes updates such as additions, renames, modified status and errors. The dialog
 * reports which configuration is selected and how it was closed.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.view.DialogExitStatus;
import com.telnovia.desktop.core.models.view.View;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface ScanConfigurationsDialog extends View<ScanConfigurationsDialogModel> {
    void showDialog();
    void setScanConfigurationsAndScanTypes(Map<String, String> configurationsMap, List<ScanConfigType> scanTypes, String selectedScanConfig);
    void setCreateConfigurationCallback(Consumer<ScanConfigType> callback);
    void addScanConfiguration(String configKey, String configName);
    /**
     * The callback maps a configuration key to the form view shown for it.
     */
    void setLoadConfigurationFormCallback(Function<String, ScanConfigurationFormView> callback);
    ScanConfigurationFormView createScanForm();
    void setApplyButtonCallback(Supplier<Boolean> callback);
    void setModifiedStatus(Boolean isModified);
    void setRemoveConfigurationCallback(Consumer<String> callback);
    void renameConfiguration(String configKey, String newConfigName);
    String getSelectedConfiguration();
    DialogExitStatus getExitStatus();
    void setCancelText(String cancelText);
    void selectConfiguration(String selectedConfigKey);
    void showError(String errorMessage);
}
