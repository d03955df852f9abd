/*
 * Reads and writes the issue-source part of the workspace configuration through the controller's
 * configuration service. loadSourceConfiguration fetches the configuration for the current
 * analysis context and turns it into a SourceDataModel of table rows, authenticated team-view
 * server types and the active source id. updateSources and updateActiveSource share one
 * read-modify-write chain. That chain fetches the current configuration, replaces either the
 * source list or the active source id, sends the update and reports the first error message,
 * raising a list-changed event when the source list was written. When the configuration service is
 * unavailable, each public method answers at once without contacting the controller.
 */
package com.telnovia.desktop.core.issues.services;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.SourceDataModel;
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

public class SourceConfigurationLoader {
    private static final CSLogger logger = Logger.getLogger(SourceConfigurationLoader.class.getName());

    private final ServiceProvider serviceProvider;

    public SourceConfigurationLoader(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * With includeDefaultSources set, rows are also added for authenticated team-view servers that
     * have no configured source yet (see createSourceTableData). A missing configuration service
     * yields an empty model rather than a failed future.
     */
    public ListenableFuture<SourceDataModel> loadSourceConfiguration(boolean includeDefaultSources) {
        ConfigurationService configService = this.getConfigurationService();
        if (configService == null) {
            return Futures.immediateFuture(new SourceDataModel());
        }

        GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
                                                  .setContextId(this.serviceProvider.getService(AnalysisContextService.class).getContextId()).build();
        return MoreFutures.transform(configService.getConfiguration(request),
                (GetConfigurationResponse config) -> this.createSourceTableData(config, includeDefaultSources));
    }

    /**
     * Passing null as the active source id leaves the stored active source untouched, so only the
     * list is replaced.
     */
    public ListenableFuture<String> updateSources(List<ConfiguredSourceRow> configuredSourceRows) {
        return this.updateSourceConfiguration(configuredSourceRows, null);
    }

    private ListenableFuture<String> updateSourceConfiguration(List<ConfiguredSourceRow> configuredSourceRows, String activeSourceId) {
        // Held in an AtomicReference so the lambdas below can read it. It is true only when a row
        // list was supplied, so a change to the active source alone never raises the list-changed
        // event.
        AtomicReference<Boolean> sourcesChanged = new AtomicReference<>(false);
        if (configuredSourceRows != null) {
            sourcesChanged.set(true);
        }

        ConfigurationService configService = this.getConfigurationService();
        if (configService == null) {
            // This failure is reported as a message string in the future, the same channel used
            // for update errors.
            return Futures.immediateFuture("Unable to save config. Restart IDE and try again.");
        }

        return Fluent.beginOnBackgroundThread()
                       .thenAsync((ignored) -> {
                           // The configuration is fetched again inside the chain so the update
                           // starts from the latest stored workspace config and replaces only the
                           // issue-source settings.
                           GetConfigurationRequest getRequest = GetConfigurationRequest.newBuilder()
                                                                        .setContextId(this.serviceProvider.getService(AnalysisContextService.class).getContextId()).build();

                           return configService.getConfiguration(getRequest);
                       })
                       .thenAsync((oldConfig) -> {
                           ProjectConfig workspaceConfig = oldConfig.getWorkspaceConfig();
                           IssueSourceConfig.Builder sourceConfiguration = workspaceConfig.getIssueSourceConfig().toBuilder();
                           if (activeSourceId != null) {
                               sourceConfiguration.setActiveSourceId(activeSourceId);
                           }

                           // The list is cleared and rebuilt from the rows, so rows the caller
                           // left out disappear from the config; rows whose configured source is
                           // null are skipped.
                           if (configuredSourceRows != null) {
                               sourceConfiguration.clearConfiguredSources();
                               for (ConfiguredSourceRow source : configuredSourceRows) {
                                   if (source.getConfiguredSource() != null) {
                                       sourceConfiguration.addConfiguredSources(source.getConfiguredSource());
                                   }
                               }
                           }

                           ProjectConfig newConfig = workspaceConfig.toBuilder().setIssueSourceConfig(sourceConfiguration).build();
                           UpdateConfigurationRequest updateRequest = UpdateConfigurationRequest.newBuilder().setWorkspaceConfig(newConfig).build();

                           return configService.updateConfiguration(updateRequest);
                       })
                       .thenAsync((updateResponse) -> {
                           // Only the first error is reported, even when the response holds
                           // several.
                           if (updateResponse.getErrorCount() > 0) {
                               return Futures.immediateFuture(updateResponse.getError(0).getMessage());
                           }

                           // The event is raised only after an update that returned no errors.
                           if (sourcesChanged.get()) {
                               this.serviceProvider.getService(PluginEventService.class).notifyPluginEventListenersAsync(new SourceStateEvent(), Set.of(SourceStateEventFilter.LIST_CHANGED));
                           }

                           return Futures.immediateFuture("");
                       })
                       .toFuture();
    }


    /**
     * Configured sources become rows first, in stored order, and default rows follow in the
     * iteration order of Constants.TEAM_VIEW_SERVERS. Example: a stored source of type X with
     * authenticated servers X and Y and includeDefaultSources true gives rows [X configured, Y
     * default] and servers [X, Y]. With the flag false only the X row appears, while servers stays
     * [X, Y].
     */
    private SourceDataModel createSourceTableData(GetConfigurationResponse configResponse, boolean includeDefaultSources) {
        List<ConfiguredSourceRow> sourceRows = new ArrayList<>();
        List<ServerType> servers = new ArrayList<>();

        // An error, or a missing workspace or user config, gives an empty model; the log shows the
        // error message or "missing config".
        if (configResponse.hasError() || !configResponse.hasWorkspaceConfig() || !configResponse.hasUserConfig()) {
            String message = configResponse.hasError() ? configResponse.getError().getMessage() : "missing config";
            logger.error(MessageFormat.format("Problem loading configuration: {0}", message));
            return new SourceDataModel();
        }

        List<ConfiguredSource> configuredSourceList = configResponse.getWorkspaceConfig().getIssueSourceConfig().getConfiguredSourcesList();

        List<ServerType> configuredServerList = new ArrayList<>();

        for (ConfiguredSource configuredSource : configuredSourceList) {
            IssueSource source = configuredSource.getSource();
            // Sources whose server type is outside the team-view set get no row.
            if (Constants.TEAM_VIEW_SERVERS.contains(source.getServerType())) {
                ServerInfo server = ServerUtils.getServerInfo(configResponse.getUserConfig().getServers(), source.getServerType()).getCustomized();

                // A customized server info equal to its message type's default instance is empty,
                // so the source gets no row.
                if (server.equals(server.getDefaultInstanceForType())) {
                    continue;
                }

                ConfiguredSourceRow row = new ConfiguredSourceRow(configuredSource, server.getType(), ServerUtils.getShortName(server), server.getUrl());
                sourceRows.add(row);
                // Recorded so the default-row pass below does not add a second row for a server
                // type that already has a configured source.
                configuredServerList.add(source.getServerType());
            }
        }

        Servers configuredServers = configResponse.getUserConfig().getServers();
        for (ServerType server : Constants.TEAM_VIEW_SERVERS) {
            ServerConfig serverConfig = ServerUtils.getServerInfo(configuredServers, server);

            // Only servers whose customized settings include auth info are listed as available,
            // whether or not a row is added for them.
            if (serverConfig.hasCustomized() && serverConfig.getCustomized().hasAuthInfo() && Constants.TEAM_VIEW_SERVERS.contains(server)) {
                servers.add(server);
                if (includeDefaultSources && !configuredServerList.contains(server)) {
                    ServerInfo serverInfo = ServerUtils.getServerInfo(configResponse.getUserConfig().getServers(), server).getCustomized();
                    ConfiguredSourceRow row = new ConfiguredSourceRow(serverInfo.getType(), ServerUtils.getShortName(serverInfo), serverInfo.getUrl());
                    sourceRows.add(row);
                    configuredServerList.add(server);
                }
            }
        }

        String activeSourceId = configResponse.getWorkspaceConfig().getIssueSourceConfig().getActiveSourceId();
        return new SourceDataModel(sourceRows, servers, activeSourceId);
    }

    /**
     * Logs and returns null when the controller client has no configuration service; each caller
     * checks for null before using the result.
     */
    private ConfigurationService getConfigurationService() {
        ConfigurationService configService = this.serviceProvider.getService(ControllerClientService.class)
                                                     .getConfigurationService().orElse(null);
        if (configService == null) {
            logger.error("The configService request result was null.");
        }
        return configService;
    }

    /**
     * Passing null rows keeps the stored source list and leaves the sources-changed flag false, so
     * only the active source id is written and no list-changed event is raised.
     */
    public ListenableFuture<String> updateActiveSource(String selectedSourceId) {
        return this.updateSourceConfiguration(null, selectedSourceId);
    }

}
