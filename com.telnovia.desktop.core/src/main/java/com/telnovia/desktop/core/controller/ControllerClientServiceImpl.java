/*
 * Manages the connection to a locally launched controller process and hands out its gRPC service
 * clients. Every accessor is synchronized and goes through getOrCreateClient. That method builds a
 * ControllerGrpcClient from the controller's output config file, replaces an invalid client, and
 * restarts the process when none is running. start drops the current client, asks
 * ControllerExtractionService for the binary and launches it. disconnect only drops the client.
 * disconnectAndKillProcess also kills the process. resetAsync disconnects on a background thread.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class ControllerClientServiceImpl extends ProviderBase implements ControllerClientService, PlugInStateProvider {
    private static final CSLogger logger = Logger.getLogger(ControllerClientServiceImpl.class.getName());

    /**
     * Current connection, changed only through setClient, which shuts down the previous one; stays
     * null until the output config file exists and is non-empty.
     */
    private ControllerGrpcClient client;
    /**
     * Launched controller; cleared to null so that the next start builds a fresh
     * ControllerProcess.
     */
    private ControllerProcess process;

    public ControllerClientServiceImpl(ServiceProvider serviceProvider) {
        super(serviceProvider);

    }

    @Override
    public synchronized Optional<AnalysisService> getAnalysisService() {
        // Every getter follows this shape: getOrCreateClient may start the controller and returns
        // null when no config is ready yet, which becomes Optional.empty.
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getAnalysisServiceClient());
    }

    @Override
    public synchronized Optional<ControlService> getControlService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getControlServiceClient());
    }

    @Override
    public synchronized Optional<IssuesService> getIssuesService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getIssuesServiceClient());
    }

    @Override
    public synchronized Optional<UserService> getUserService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getUserServiceClient());
    }

    @Override
    public synchronized Optional<ConfigurationService> getConfigurationService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getConfigurationServiceClient());
    }

    @Override
    public synchronized Optional<ToolService> getToolService() {
    	ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getToolServiceClient());
	}

    @Override
    public synchronized Optional<TelemetryService> getTelemetryService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getTelemetryServiceClient());
    }
    
    @Override
	public synchronized Optional<DiagnosticService> getDiagnosticService() {
    	ControllerGrpcClient grpcClient = getOrCreateClient();
    	return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getDiagnosticServiceClient());
	}

    @Override
    public synchronized Optional<RegistrationService> getRegistrationService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getRegistrationService());
    }

    @Override
    public synchronized Optional<SigmaService> getSigmaService() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        return grpcClient == null ? Optional.empty() : Optional.ofNullable(grpcClient.getSigmaService());
    }

    @Override
    public synchronized Optional<String> getControllerAddress() {
        ControllerGrpcClient grpcClient = getOrCreateClient();
        // Unlike the other getters this uses Optional.of, so getAddress must return non-null when
        // a client exists.
        return grpcClient == null ? Optional.empty() : Optional.of(grpcClient.getAddress());
    }

    @Override
    public synchronized void disconnect() {
        logger.warn("Disconnecting from controller");
        resetClient();
    }

    /**
     * If kill throws, process keeps its value, and isRunning still reports on that process.
     */
    public synchronized void disconnectAndKillProcess() {
        disconnect();

        if (process == null) {
            return;
        }

        try {
            logger.warn("calling process.kill() on the controller");
            process.kill();
            process = null;
        } catch (Exception e) {
            logger.warn("Unable to terminate controller", e);
        }
    }

    @Override
    public final synchronized void start() {
        try {
            // Dropping the client first ensures no connection to a previous controller survives a
            // restart.
            resetClient();

            final File location = getServiceProvider().getService(ControllerExtractionService.class).detectAndExtractController();

            // Null means extraction failed; no process is launched and nothing more is logged
            // here.
            if (location != null) {
                getOrCreateProcess(location).start();
            }
        } catch (Exception e) {
            logger.warn("Unable to start controller", e);
        }
    }

    public synchronized boolean isRunning() {
        if (process != null && process.isRunning()) {
            return true;
        } else {
            return false;
        }
    }

    private synchronized ControllerProcess getOrCreateProcess(final File location) {
        // An existing process is reused whatever location is passed; the jar version is read only
        // when a new one is created.
        if (process == null) {
            final String version = getServiceProvider().getService(ControllerExtractionService.class).getJarVersion();
            process = new ControllerProcess(location, version);
        }
        return process;
    }

    private synchronized ControllerGrpcClient getOrCreateClient() {
        ControllerGrpcClient client = doGetOrCreateClient();

        if (client != null && !client.isValid()) {
            resetClient();
            client = null;
        }

        // With no client and no live process, clearing process makes start build a new
        // ControllerProcess rather than restart the stopped one; start takes the same lock, which
        // Java monitors allow reentrantly.
        if (client == null && !isRunning()) {
            process = null;
            start();
        }

        // The second lookup picks up the config of a just-started process; if it has not written
        // the file yet, the result is still null.
        return doGetOrCreateClient();
    }

    private synchronized ControllerGrpcClient doGetOrCreateClient() {
        if (client == null) {
            try {
                File configFile = null;
                final String version = getServiceProvider().getService(ControllerExtractionService.class).getJarVersion();
                final String controllerOutputFile = getControllerOutputConfigFile(version);
                if (controllerOutputFile != null) {
                    configFile = new File(controllerOutputFile);
                }

                // A missing or empty file leaves client null, so the next getter call tries again.
                if (configFile != null && configFile.exists() && configFile.length() > 0) {
                    setClient(new ControllerGrpcClient(configFile));
                }
            } catch (IOException e) {
                logger.warn("Cannot create grpc client", e);
            }
        }

        return client;
    }

    /**
     * Uses the output conf file of the current controller process if it has one,
     * otherwise falls back on the default startup output conf file for the given version.
     */
    private synchronized String getControllerOutputConfigFile(String version) {
        return process != null && process.getOutputConfigFile() != null
                ? process.getOutputConfigFile().getAbsolutePath()
                : ControllerUtils.getStartupOutputConfFilePath(version);
    }

    /**
     * Not synchronized itself, but only called from synchronized methods, and it delegates to
     * synchronized setClient.
     */
    private void resetClient() {
        logger.debug("resetClient");
        setClient(null);
    }

    private synchronized void setClient(final ControllerGrpcClient client) {
        // An interruption while shutting down the old client is only logged, and the replacement
        // still happens.
        if (this.client != null) {
            try {
                logger.warn("calling client.shutdown() before setting client");
                this.client.shutdown();
            } catch (InterruptedException e) {
                logger.warn(e);
            }
        }

        this.client = client;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // NOTE: Controller process is only disconnected here, not terminated
        return Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, Void>) aVoid -> {
            // disconnect takes the instance lock, so it waits for any getter in progress.
            disconnect();
            return MoreFutures.immediateNull();
        });
    }
}
