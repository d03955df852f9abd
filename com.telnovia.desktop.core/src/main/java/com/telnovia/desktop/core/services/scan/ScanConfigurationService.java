/*
 * Declares the scan configuration operations for the desktop client. Listing configurations and
 * scan types, fetching one configuration by id and checking whether any exist all return futures.
 * Creating, loading and saving configurations return nothing and report back through the callbacks
 * they are given.
 */
package com.telnovia.desktop.core.services.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.desktop.core.scan.configuration.ScanConfiguration;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationFormModel;
import com.telnovia.sig.desktop.controller.ScanConfig;

import java.util.List;
import java.util.function.Consumer;

public interface ScanConfigurationService {
    ListenableFuture<Result<List<ScanConfiguration>>> getScanConfigurationsAsync();

    ListenableFuture<Result<List<ScanConfigType>>> getScanTypesAsync();

    void createNewScanConfiguration(ScanConfigType scanConfigType, Consumer<Result<ScanConfigurationFormModel>> postCreateAction);

    void loadScanConfiguration(ScanConfigurationFormModel scanConfig, Consumer<Result<ScanConfigurationFormModel>> postLoadAction);

    /**
     * Both lists are handled in one call, and postUpdateCallback may receive several messages for
     * a single update.
     */
    void updateStoredConfigurations(List<ScanConfiguration> scanConfigurations, List<ScanConfiguration> deleted, Consumer<String> postUpdateCallback);

    ListenableFuture<Result<ScanConfig>> getScanConfigForId(String scanConfigId);

    ListenableFuture<Boolean> anyScanConfigsAvailable();
}
