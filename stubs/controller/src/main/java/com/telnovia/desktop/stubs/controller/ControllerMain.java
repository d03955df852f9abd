/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 * Started as `controller --output-config FILE --working-dir DIR` (or `controller --version`).
 */
package com.telnovia.desktop.stubs.controller;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import vendor.io.grpc.Server;
import vendor.io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

/**
 * Listens on 127.0.0.1 with a free port, then writes the startup file in one write, and exits when its
 * standard input reaches end of file (the plug-in's process is gone).
 */
public final class ControllerMain {
    private ControllerMain() {
    }

    public static void main(final String[] args) throws Exception {
        String outputConfig = null;
        String workingDir = null;
        for (int i = 0; i < args.length; i++) {
            if ("--version".equals(args[i])) {
                System.out.println(version());
                return;
            } else if ("--output-config".equals(args[i]) && i + 1 < args.length) {
                outputConfig = args[++i];
            } else if ("--working-dir".equals(args[i]) && i + 1 < args.length) {
                workingDir = args[++i];
            }
        }
        if (outputConfig == null || workingDir == null) {
            System.err.println("usage: controller --output-config FILE --working-dir DIR | --version");
            System.exit(2);
        }

        final State state = new State(Paths.get(workingDir));
        final Server server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .maxInboundMessageSize(64 * 1024 * 1024)
                .addService(new ControlServiceImpl())
                .addService(new ConfigurationServiceImpl(state))
                .addService(new ToolServiceImpl(state))
                .addService(new LicenseServiceImpl(state))
                .addService(new TelemetryServiceImpl(state))
                .addService(new UserServiceImpl())
                .addService(new RemoteIssuesServiceImpl(state))
                .addService(new IssuesServiceImpl(state))
                .addService(new AnalysisServiceImpl(state))
                .addService(new SigmaReportingServiceImpl(state))
                .addService(new DiagnosticServiceImpl(state))
                .build()
                .start();

        final String address = "127.0.0.1:" + server.getPort();
        final String startup = "{\"connectionConfigurations\":[{\"applicationProtocol\":\"grpc\",\"address\":\"" + address + "\"}]}";
        final Path startupFile = Paths.get(outputConfig);
        if (startupFile.getParent() != null) {
            Files.createDirectories(startupFile.getParent());
        }
        Files.write(startupFile, startup.getBytes(StandardCharsets.UTF_8));
        state.log("Stand-in controller " + version() + " listening on " + address + ", working dir " + workingDir);

        waitForEndOfInput(System.in);
        state.log("Standard input closed: stopping");
        server.shutdownNow();
        state.shutdown();
        System.exit(0);
    }

    private static void waitForEndOfInput(final InputStream in) {
        final byte[] buffer = new byte[256];
        try {
            while (in.read(buffer) >= 0) {
                // input is ignored; only its end matters
            }
        } catch (IOException e) {
            // a broken pipe means the parent is gone as well
        }
    }

    static String version() {
        final String version = ControllerMain.class.getPackage().getImplementationVersion();
        return version == null ? "0.0.0" : version;
    }
}
