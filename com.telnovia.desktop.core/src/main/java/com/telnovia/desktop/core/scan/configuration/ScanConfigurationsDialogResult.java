package com.telnovia.desktop.core.scan.configuration;

import java.util.List;

/**
 * Dialog result containing the configurations and data gathered by the dialog.
 * @param changesApplied boolean if the apply changes button was hit and the configurations were updated.
 * @param selectedConfiguration selected scan configuration when the modal is shown.
 * @param scanConfigurations list of applied scan configurations.
 */
public record ScanConfigurationsDialogResult(boolean changesApplied,
                                             String selectedConfiguration,
                                             List<ScanConfiguration> scanConfigurations) {
}
