package com.telnovia.desktop.core.remote.services;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.remote.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.remote.models.SourceDataModel;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEvent;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventFilter;
import com.telnovia.desktop.core.utils.Constants;
import com.telnovia.desktop.core.utils.ServerUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.IssueSourceConfig;
import com.telnovia.sig.desktop.controller.ProjectConfig;
import com.telnovia.sig.desktop.controller.ServerConfig;
import com.telnovia.sig.desktop.controller.ServerInfo;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.Servers;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads configured sources and creates the data model that is consumed by the views.
 */

public class SourceConfigurationLoader {
    private static final CSLogger logger = Logger.getLogger(SourceConfigurationLoader.class.getName());
    private final ServiceProvider serviceProvider;

    /**
     * The provider supplies the configuration, context, controller and event services at call
     * time. They are looked up on each use, not cached here.
     */
    public SourceConfigurationLoader(final ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * @param includeDefaultSources if true, also adds rows for authenticated servers that have no configured source
     * @return the source data model built from the workspace and user configs
     */
    public ListenableFuture<SourceDataModel> loadSourceConfiguration(boolean includeDefaultSources) {
        // A missing configuration service yields an empty model rather than a failed future, so
        // views simply show no sources.
        ConfigurationService configService = getConfigurationService();
        if (configService == null) {
            return Futures.immediateFuture(new SourceDataModel());
        }

        GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
                .setContextId(serviceProvider.getService(AnalysisContextService.class).getContextId())
                .build();
        return MoreFutures.transform(
                configService.getConfiguration(request),
                response -> createSourceTableData(response, includeDefaultSources)
        );
    }

    /**
     * @return the error message, or an empty string if no error occurred
     */
    public ListenableFuture<String> updateSources(List<ConfiguredSourceRow> configuredSourceRows) {
        return updateSourceConfiguration(configuredSourceRows, null);
    }

    /**
     * Either argument may be null, meaning "leave that part unchanged". A null row list keeps the
     * stored sources, and a null id keeps the active source.
     */
    private ListenableFuture<String> updateSourceConfiguration(List<ConfiguredSourceRow> configuredSourceRows, String activeSourceId) {

        // The list-changed event is sent only when the row list was replaced, not for an
        // active-source-only update.
        AtomicReference<Boolean> sourcesChanged = new AtomicReference<Boolean>(false);
        if (configuredSourceRows != null) {
            sourcesChanged.set(true);
        }
        final ConfigurationService configService = getConfigurationService();
        if (configService == null) {
            return Futures.immediateFuture("Unable to save config. Restart IDE and try again.");
        }

        // Reads the current workspace config first and writes back a modified copy, so fields
        // other than the issue source config are kept as they are.
        return Fluent.beginOnBackgroundThread()
                .thenAsync((Ignored) -> {
                    GetConfigurationRequest getRequest = GetConfigurationRequest.newBuilder()
                            .setContextId(serviceProvider.getService(AnalysisContextService.class).getContextId())
                            .build();
                    return configService.getConfiguration(getRequest);
                }).thenAsync((response) -> {
                    ProjectConfig workspaceConfig = response.getWorkspaceConfig();
                    IssueSourceConfig.Builder sourceConfiguration = workspaceConfig.getIssueSourceConfig().toBuilder();
                    if (activeSourceId != null) {
                        sourceConfiguration.setActiveSourceId(activeSourceId);
                    }

                    if (configuredSourceRows != null) {
                        // A non-null row list replaces the stored sources completely. An empty
                        // list removes every configured source.
                        sourceConfiguration.clearConfiguredSources();
                        for (ConfiguredSourceRow source : configuredSourceRows) {
                            // Rows without a configured source, such as the default rows added for
                            // authenticated servers, are not saved.
                            if (source.getConfiguredSource() != null) {
                                sourceConfiguration.addConfiguredSources(source.getConfiguredSource());
                            }
                        }
                    }

                    ProjectConfig newConfig = workspaceConfig.toBuilder()
                            .setIssueSourceConfig(sourceConfiguration)
                            .build();

                    UpdateConfigurationRequest updateRequest = UpdateConfigurationRequest.newBuilder()
                            .setWorkspaceConfig(newConfig)
                            .build();

                    return configService.updateConfiguration(updateRequest);
                }).thenAsync((response) -> {
                    // Only the first error message is returned. An empty string signals success to
                    // callers.
                    if (response.getErrorCount() > 0) {
                        return Futures.immediateFuture(response.getError(0).getMessage());
                    } else {
                        if (sourcesChanged.get()) {
                            serviceProvider.getService(PluginEventService.class)
                                    .notifyPluginEventListenersAsync(
                                            new SourceStateEvent(),
                                            Set.of(SourceStateEventFilter.LIST_CHANGED));
                        }
                        return Futures.immediateFuture("");
                    }
                }
        ).toFuture();
    }

    /**
     * Builds rows only when the response has no error and carries both the workspace and the user
     * config. Otherwise it logs the problem and returns an empty model.
     */
    private SourceDataModel createSourceTableData(GetConfigurationResponse configResponse, boolean includeDefaultSources) {
        List<ConfiguredSourceRow> sourceRows = new ArrayList<>();
        List<ServerType> servers = new ArrayList<>();
        ServerInfo serverInfo;
        if (!configResponse.hasError() && configResponse.hasWorkspaceConfig() && configResponse.hasUserConfig()) {
            final List<ConfiguredSource> configuredSourceList = configResponse.getWorkspaceConfig().getIssueSourceConfig().getConfiguredSourcesList();
            final List<ServerType> configuredServerList = new ArrayList<>();

            for (final ConfiguredSource configuredSource : configuredSourceList) {
                final IssueSource source = configuredSource.getSource();

                // Sources whose server type is outside TEAM_VIEW_SERVERS are dropped from the
                // table.
                if (Constants.TEAM_VIEW_SERVERS.contains(source.getServerType())) {
                    ServerInfo server = ServerUtils.getServerInfo(
                            configResponse.getUserConfig().getServers(), source.getServerType())
                            .getCustomized();
                    // A customized server equal to its proto default instance counts as not
                    // configured, so its source is skipped and no row is produced.
                    if (server.equals(server.getDefaultInstanceForType())) {
                        continue;
                    }
                    sourceRows.add(new ConfiguredSourceRow(configuredSource, server.getType(), ServerUtils.getShortName(server), server.getUrl()));
                    configuredServerList.add(source.getServerType());
                }
            }

            final Servers configuredServers = configResponse.getUserConfig().getServers();
            // Collects every team view server that has customized auth info. When default sources
            // are requested, it adds one row for each such server that has no configured source.
            for (final ServerType server : Constants.TEAM_VIEW_SERVERS) {
                final ServerConfig serverConfig = ServerUtils.getServerInfo(configuredServers, server);
                if (serverConfig.hasCustomized() &&
                        serverConfig.getCustomized().hasAuthInfo() &&
                        Constants.TEAM_VIEW_SERVERS.contains(server)) {
                    servers.add(server);
                    if (includeDefaultSources) {
                        // Recording the server after adding its default row keeps at most one row
                        // per server type.
                        if (!configuredServerList.contains(server)) {
                            serverInfo = ServerUtils.getServerInfo(configResponse.getUserConfig().getServers(), server).getCustomized();
                            sourceRows.add(new ConfiguredSourceRow(serverInfo.getType(), ServerUtils.getShortName(serverInfo), serverInfo.getUrl()));
                            configuredServerList.add(server);
                        }
                    }
                }
            }
            // The active id is passed through unchecked and may not match any row.
            final String activeSourceId = configResponse.getWorkspaceConfig().getIssueSourceConfig().getActiveSourceId();
            return new SourceDataModel(sourceRows, servers, activeSourceId);
        } else {
            String message = configResponse.hasError() ? configResponse.getError().getMessage() : "missing config";
            logger.error(MessageFormat.format("Problem loading configuration: {0}", message));
            return new SourceDataModel();
        }
    }

    private ConfigurationService getConfigurationService() {
        // Logs the missing service here so every caller gets the same diagnostic. Callers still
        // decide what to return.
        ConfigurationService configService = serviceProvider.getService(ControllerClientService.class).getConfigurationService().orElse(null);
        if (configService == null) {
            logger.error("The configService request result was null.");
        }
        return configService;
    }

    /**
     * @return a future with the error message, or an empty string if no error occurred
     */
    public ListenableFuture<String> updateActiveSource(String selectedSourceId) {
        return updateSourceConfiguration(null, selectedSourceId);
    }
}
