/*
 * Implements scan configuration operations by building controller requests tagged with the current
 * analysis context id and sending them through the controller client's configuration service.
 * List, type and single-configuration queries return futures whose responses become Result values,
 * with an error in a response turned into an error Result. Creating and loading a configuration
 * run as background steps and hand the resulting form model, or an error, to a caller-supplied
 * consumer through requestScanForm and handleScanConfigResponse. Updating stores and then deletes
 * configurations one at a time, waiting on each, and reports every problem as a message followed
 * by an empty end marker.
 */
package com.telnovia.desktop.core.services.scan;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.converters.scan.configuration.ScanConfigGroupConverter;
import com.telnovia.desktop.core.models.converters.scan.configuration.ScanConfigTypeConverter;
import com.telnovia.desktop.core.models.converters.scan.configuration.ScanConfigurationConverter;
import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.desktop.core.scan.configuration.ScanConfiguration;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationFormModel;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationGroup;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.ConfigId;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanFormResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesResponse;
import com.telnovia.sig.desktop.controller.services.config.NewScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormRequest;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormResponse;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ScanConfigurationServiceImpl extends ProviderBase implements ScanConfigurationService {
    private static final CSLogger logger = Logger.getLogger(ScanConfigurationServiceImpl.class.getName());

    public ScanConfigurationServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public ListenableFuture<Result<List<ScanConfiguration>>> getScanConfigurationsAsync() {
        AnalysisContext.Id contextId = getContextId();
        GetScanConfigListRequest request = GetScanConfigListRequest.newBuilder()
                .setContextId(contextId)
                .build();
        // The response is mapped when it arrives, so the caller gets a future of Result rather
        // than the raw controller response.
        return MoreFutures.transform(getConfigurationService().getScanConfigList(request), this::handleGetScanScanConfigListResponse);
    }

    /**
     * An error response yields an error Result and no list. Otherwise each returned name becomes
     * one ScanConfiguration through getDefault, so names ["a", "b"] give a two-element list in the
     * same order.
     */
    private Result<List<ScanConfiguration>> handleGetScanScanConfigListResponse(GetScanConfigListResponse response) {
        if (response.hasError()) {
            return new Result<>(response.getError().getMessage());
        }

        List<ScanConfiguration> configs = response.getNamesList().stream()
                .map(ScanConfiguration::getDefault)
                .collect(Collectors.toList());

        return new Result<>(configs);
    }

    @Override
    public ListenableFuture<Result<List<ScanConfigType>>> getScanTypesAsync() {
        AnalysisContext.Id contextId = getContextId();
        GetScanTypesRequest request = GetScanTypesRequest.newBuilder()
                .setContextId(contextId)
                .build();
        return MoreFutures.transform(getConfigurationService().getScanTypes(request), this::handleGetScanTypesResponse);
    }

    private Result<List<ScanConfigType>> handleGetScanTypesResponse(GetScanTypesResponse response) {
        if (response.hasError()) {
            return new Result<>(response.getError().getMessage());
        }

        // Each scan type from the response is converted on its own, and the list keeps the
        // response order.
        List<ScanConfigType> scanTypes = response.getScanTypesList().stream()
                .map(x -> new ScanConfigTypeConverter().convert(x))
                .collect(Collectors.toList());

        return new Result<>(scanTypes);
    }

    @Override
    public void createNewScanConfiguration(ScanConfigType scanConfigType, Consumer<Result<ScanConfigurationFormModel>> postCreateAction) {
        // The type is resolved on the calling thread before any background work starts. A
        // converter that returns null therefore throws NullPointerException to the caller here
        // instead of failing inside a background step.
        ScanConfig.ScanType.Type type = Objects.requireNonNull(new ScanConfigTypeConverter().convertBack(scanConfigType)).getType();

        // The method returns without waiting, and its outcome reaches the caller only through
        // postCreateAction. The outer step builds the request and the inner step sends it.
        Fluent.beginOnBackgroundThread()
                .then((Runnable) () -> {
                    // getContextId is read when this step runs, not when
                    // createNewScanConfiguration was called, so the request uses the context
                    // current at that moment.
                    NewScanConfigRequest request = NewScanConfigRequest.newBuilder()
                            .setContextId(getContextId())
                            .setScanType(type)
                            .build();


                    // A fresh random UUID becomes the key of the new form model, since a new
                    // configuration has no key of its own.
                    Fluent.beginOnBackgroundThread()
                            .then((Supplier<ListenableFuture>) () -> requestScanForm(() -> getConfigurationService().newScanForm(request),
                                    UUID.randomUUID().toString(), "Error creating configuration: ", postCreateAction));
                });
    }

    @Override
    public void loadScanConfiguration(ScanConfigurationFormModel scanConfig, Consumer<Result<ScanConfigurationFormModel>> postLoadAction) {
        Fluent.beginOnBackgroundThread()
                .then((Runnable) () -> {
                    // The configuration is looked up by the name of the original configuration
                    // held in the form model. The model's existing key is passed on, so the loaded
                    // model keeps the same key.
                    GetScanConfigRequest request = GetScanConfigRequest.newBuilder()
                            .setContextId(getContextId())
                            .setSearchConfig(GetScanConfigRequest.Filter.newBuilder().setName(scanConfig.getOriginalScanConfig().getName()))
                            .build();

                    Fluent.beginOnBackgroundThread()
                            .then((Supplier<ListenableFuture>) () -> requestScanForm(() -> getConfigurationService().getScanForm(request),
                                    scanConfig.getKey(), "Error loading configuration: ", postLoadAction));
                });
    }

    @Override
    public void updateStoredConfigurations(List<ScanConfiguration> scanConfigurations, List<ScanConfiguration> deleted, Consumer<String> postUpdateCallback) {
        // The context id is fetched once and shared by every store and delete in this update.
        AnalysisContext.Id contextId = getContextId();

        // Each store is awaited with get() before the next one starts, so this method blocks its
        // calling thread until all requests finish. A failure on one configuration is reported and
        // the loop moves on.
        for (ScanConfiguration scanConfig : scanConfigurations) {
            try {
                StoreScanFormResponse result = storeScanConfiguration(scanConfig, contextId).get();
                if (result.hasError()) {
                    postUpdateCallback.accept(result.getError().getMessage());
                }
            } catch (Exception e) {
                // This catches exceptions from building or sending the request as well as from
                // get(), and reports them with this prefix instead of stopping the update.
                postUpdateCallback.accept("Error storing configuration: " + e.getMessage());
            }
        }
        // Deletions start only after every store has been attempted. For example, storing two
        // configurations where the second returns an error, then deleting one successfully, gives
        // the callback that error message and then the empty end marker.
        for (ScanConfiguration scanConfig : deleted) {
            try {
                DeleteScanConfigResponse result = deleteScanConfiguration(scanConfig, contextId).get();
                if (result.hasError()) {
                    postUpdateCallback.accept(result.getError().getMessage());
                }
            } catch (Exception e) {
                postUpdateCallback.accept("Error deleting configuration: " + e.getMessage());
            }
        }
        // An empty message marks the end of the update
        postUpdateCallback.accept("");
    }

    private ListenableFuture<StoreScanFormResponse> storeScanConfiguration(ScanConfiguration scanConfig, AnalysisContext.Id contextId) {
        // The request carries the configuration's name, id and location, its scan type converted
        // back, and every group converted back in the configuration's own order.
        ScanConfig.ScanType scanConfigType = new ScanConfigTypeConverter().convertBack(scanConfig.getScanType());

        StoreScanFormRequest.Builder request = StoreScanFormRequest.newBuilder()
                .setContextId(contextId)
                .setConfigId(ConfigId.newBuilder().setName(scanConfig.getName()).setId(scanConfig.getId()).setLocation(scanConfig.getLocation()).build())
                .setScanType(scanConfigType);

        ScanConfigGroupConverter groupConverter = new ScanConfigGroupConverter();
        for (ScanConfigurationGroup group : scanConfig.getGroups()) {
            request.addGroups(groupConverter.convertBack(group));
        }

        return getConfigurationService().storeScanForm(request.build());
    }

    private ListenableFuture<DeleteScanConfigResponse> deleteScanConfiguration(ScanConfiguration scanConfigId, AnalysisContext.Id contextId) {
        // Unlike a store, a delete identifies the configuration by name and id only, with no
        // location.
        DeleteScanConfigRequest.Builder request = DeleteScanConfigRequest.newBuilder()
                .setContextId(contextId)
                .setConfigId(ConfigId.newBuilder()
                        .setName(scanConfigId.getName())
                        .setId(scanConfigId.getId())
                        .build());

        return getConfigurationService().deleteScanConfig(request.build());
    }

    @Override
    public ListenableFuture<Result<ScanConfig>> getScanConfigForId(String scanConfigId) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync((Void _void) -> {
                    GetScanConfigRequest request = GetScanConfigRequest.newBuilder()
                            .setContextId(getContextId())
                            .setSearchConfig(GetScanConfigRequest.Filter.newBuilder().setName(scanConfigId))
                            .build();

                    return getConfigurationService().getScanConfig(request);
                })
                .<Result<ScanConfig>>thenAsync((GetScanConfigResponse response) -> {
                    if (response.hasError()) {
                        return Futures.immediateFuture(new Result<>(response.getError().getMessage()));
                    }
                    return Futures.immediateFuture(new Result<>(response.getScanConfig()));
                })
                .toFuture();
    }

    @Override
    public ListenableFuture<Boolean> anyScanConfigsAvailable() {
        // A failed list and an empty list both give false, so callers cannot tell an error from
        // having no configurations.
        return Fluent.begin(getScanConfigurationsAsync())
                .thenAsync(configListResult -> {
                    if (configListResult.hasError() || configListResult.value().isEmpty()) {
                        return Futures.immediateFuture(false);
                    }
                    return Futures.immediateFuture(true);
                })
                .toFuture();
    }

    /**
     * Returns true only when a form model was delivered to postAction. If the converter returns
     * null, requireNonNull throws NullPointerException instead of passing a model to postAction.
     */
    private boolean handleScanConfigResponse(String key, GetScanFormResponse getScanFormResponse, Consumer<Result<ScanConfigurationFormModel>> postAction) {
        if (getScanFormResponse.hasError()) {
            postAction.accept(new Result<>(getScanFormResponse.getError().getMessage()));
            return false;
        }

        ScanConfigurationFormModel scanConfig = new ScanConfigurationFormModel(key,
                Objects.requireNonNull(new ScanConfigurationConverter().convert(getScanFormResponse.getScanForm())),
                true);

        postAction.accept(new Result<>(scanConfig));
        return true;
    }

    /**
     * Sends a scan form request and hands its result to handleScanConfigResponse. A request that
     * cannot be sent, or that fails, is reported through postAction as an error.
     */
    private ListenableFuture<Boolean> requestScanForm(Supplier<ListenableFuture<GetScanFormResponse>> request, String key,
            String sendErrorText, Consumer<Result<ScanConfigurationFormModel>> postAction) {
        ListenableFuture<GetScanFormResponse> requestFuture;
        try {
            // Sending inside the supplier lets this catch also cover a null configuration service.
            // getConfigurationService then returns null, the call on it throws
            // NullPointerException, and postAction receives sendErrorText followed by that
            // exception's message.
            requestFuture = request.get();
        } catch (RuntimeException e) {
            postAction.accept(new Result<>(sendErrorText + e.getMessage()));
            return Futures.immediateFuture(false);
        }
        // onSuccess is empty because successful responses are handled by the transform below. This
        // callback only reports a request that fails.
        MoreFutures.addCallback(requestFuture, new FutureCallback<GetScanFormResponse>() {
            @Override
            public void onSuccess(GetScanFormResponse result) {
            }

            @Override
            public void onFailure(Throwable t) {
                postAction.accept(new Result<>("Error requesting configuration: " + t.getMessage()));
            }
        });
        // The returned future holds the boolean from handleScanConfigResponse: false when the
        // response carried an error, true when a form model was delivered.
        return MoreFutures.transform(requestFuture, response -> handleScanConfigResponse(key, response, postAction));
    }

    /**
     * When the client has no configuration service, this logs an error and returns null. Every
     * caller calls a method on the result directly, so a null result becomes a
     * NullPointerException at that call site.
     */
    private ConfigurationService getConfigurationService() {
        ControllerClientService clientService = getServiceProvider().getService(ControllerClientService.class);
        ConfigurationService configService = clientService.getConfigurationService().orElse(null);

        if (configService == null) {
            logger.error("The configService request result was null.");
        }

        return configService;
    }

    /**
     * The context id is read afresh from AnalysisContextService on every call, so each request
     * carries whatever context is current when it is built.
     */
    private AnalysisContext.Id getContextId() {
        return getServiceProvider()
                .getService(AnalysisContextService.class)
                .getContextId();
    }
}
