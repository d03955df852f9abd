/*
 * Connects to a controller over gRPC and exposes one client per controller service, all sharing a
 * single channel. The public constructor reads a JSON config file, picks the first connection
 * entry whose protocol is "grpc", and hands its host:port to the private constructors. Those build
 * a plaintext channel and wrap it in each service client. isValid probes the channel with an echo
 * call. shutdown closes the channel, after which the service clients returned here can no longer
 * make calls.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.base.Strings;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.Config;
import com.telnovia.sig.desktop.controller.ConnectionConfig;
import com.telnovia.sig.desktop.controller.services.control.EchoRequest;
import com.telnovia.sig.desktop.controller.services.control.EchoResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.util.JsonFormat;
import vendor.io.grpc.ConnectivityState;
import vendor.io.grpc.ManagedChannel;
import vendor.io.grpc.ManagedChannelBuilder;
import vendor.io.grpc.StatusRuntimeException;

@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.CustomCompatBreakRuleJustification"})
public class ControllerGrpcClient {
    private static final CSLogger logger = Logger.getLogger(ControllerGrpcClient.class.getName());
    // Built once when the class loads, so every isValid call sends the same date string and
    // expects exactly that string back.
    private static final EchoRequest echoPingRequest = EchoRequest.newBuilder().setMessage(new Date().toString())
                                                               .build();
    private final ControlServiceClient control;
    private final AnalysisServiceClient analysis;
    private final IssuesServiceClient issues;
    private final UserServiceClient users;
    private final ConfigurationServiceClient config;
    private final ToolServiceClient tools;
    private final TelemetryServiceClient telemetry;
    private final DiagnosticServiceClient diagnostics;
    private final RegistrationServiceClient registration;
    private final SigmaServiceClient sigma;
    private final ManagedChannel channel;
    private String address;

    private ControllerGrpcClient(@NotNull final String hostPort) {
        this(ManagedChannelBuilder.forTarget(hostPort));
        address = new StringBuilder("grpc://").append(hostPort).toString();
    }

    private ControllerGrpcClient(final ManagedChannelBuilder<?> channelBuilder) {
        // No TLS is negotiated. The receive limit comes from EnvironmentUtils, and a proxy
        // detector that returns null makes gRPC connect directly, ignoring any configured proxy.
        channelBuilder.usePlaintext();
        channelBuilder.maxInboundMessageSize(EnvironmentUtils.getGrpcReceiveLimit());
        channelBuilder.proxyDetector(socketAddress -> null);
        // Every service client below wraps this one channel, so they share its connection and its
        // shutdown.
        channel = channelBuilder.build();
        control = new ControlServiceClient(this.channel);
        analysis = new AnalysisServiceClient(this.channel);
        issues = new IssuesServiceClient(this.channel);
        config = new ConfigurationServiceClient(this.channel);
        tools = new ToolServiceClient(this.channel);
        telemetry = new TelemetryServiceClient(this.channel);
        diagnostics = new DiagnosticServiceClient(this.channel);
        registration = new RegistrationServiceClient(this.channel);
        sigma = new SigmaServiceClient(this.channel);
        users = new UserServiceClient(this.channel);
    }

    /**
     * Creates a client connected to the grpc address found in the given controller config file.
     * @param configFile the controller config file
     */
    public ControllerGrpcClient(final File configFile) throws IOException {
        this(getConnectionAddress(configFile));
    }

    /**
     * Returns grpc connection address from a valid controller config file.
     */
    @NotNull
    private static String getConnectionAddress(final File configFile) throws IOException {
        final Config config = readConfig(configFile);
        String address = null;

        // Entries are scanned in file order and the first whose protocol is exactly "grpc" wins. A
        // later entry is not consulted even if the chosen one has an empty address; in that case
        // the IOException below is thrown.
        for (final ConnectionConfig connectionConfig : config.getConnectionConfigurationsList()) {
            final String applicationProtocol = connectionConfig.getApplicationProtocol();
            if (Objects.equals(applicationProtocol, "grpc")) {
                address = connectionConfig.getAddress();
                break;
            }
        }
        if (!Strings.isNullOrEmpty(address)) {
            return address;
        } else {
            throw new IOException("no address to connect grpc");
        }
    }

    @NotNull
    static Config readConfig(final File configFile) throws IOException {
        try (final InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)) {
            final Config.Builder builder = Config.newBuilder();
            JsonFormat.parser().ignoringUnknownFields().merge(reader, builder);
            return builder.build();
        }
    }

    /** Disconnect the client.*/
    void shutdown() throws InterruptedException {
        // shutdownNow cancels in-flight calls. The wait is capped at five seconds, and the method
        // returns whether or not the channel has terminated by then.
        channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    ControlServiceClient getControlServiceClient() {
        return control;
    }

    AnalysisServiceClient getAnalysisServiceClient() {
        return analysis;
    }

    IssuesServiceClient getIssuesServiceClient() {
        return issues;
    }

    UserServiceClient getUserServiceClient() {
        return users;
    }

    ConfigurationServiceClient getConfigurationServiceClient() {
        return config;
    }

    ToolServiceClient getToolServiceClient() {
        return tools;
    }

    TelemetryServiceClient getTelemetryServiceClient() {
        return telemetry;
    }

    DiagnosticServiceClient getDiagnosticServiceClient() {
        return diagnostics;
    }

    RegistrationServiceClient getRegistrationService() {
        return registration;
    }

    SigmaServiceClient getSigmaService() {
        return sigma;
    }

    String getAddress() {
        return address;
    }

    boolean isValid() {
        // Passing true asks an idle channel to begin connecting, so the state read here may still
        // be IDLE while the echo below drives the actual connection.
        final ConnectivityState state = channel.getState(true);

        switch (state) {
            // These two states fail fast without sending an RPC.
            case TRANSIENT_FAILURE:
            case SHUTDOWN:
                return false;
            default:
                try {
                    // Passes only when the controller returns the exact message sent; a null
                    // response or different text counts as invalid.
                    final EchoResponse response = control.echo(ControllerGrpcClient.echoPingRequest);
                    return response != null && ControllerGrpcClient.echoPingRequest.getMessage()
                                                       .equals(response.getMessage());
                } catch (StatusRuntimeException e) {
                    // An echo that fails while the state was IDLE is not logged; failures in the
                    // connecting or ready states are.
                    if (state != ConnectivityState.IDLE) {
                        logger.warn("Connection test failed: ", e);
                    }

                    return false;
                }
        }
    }
}
