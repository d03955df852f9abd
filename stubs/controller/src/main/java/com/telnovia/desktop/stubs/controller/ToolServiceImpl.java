/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.NotificationMessage;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolResponse;
import com.telnovia.sig.desktop.controller.services.tool.ToolServiceGrpc;
import com.telnovia.sig.desktop.controller.services.tool.ToolVersion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import vendor.io.grpc.stub.StreamObserver;

/**
 * Local tools: the paths given by ModifyToolInstallations are recorded (with the version the tool reports)
 * and listed by GetInstalledTools. Nothing can be downloaded, which SetupTool and UpdateTool report as
 * {@code tool.setup} ERROR notifications.
 */
final class ToolServiceImpl extends ToolServiceGrpc.ToolServiceImplBase {
    private static final String TOOLS = "tools.json";
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");
    private final State state;

    ToolServiceImpl(final State state) {
        this.state = state;
    }

    static List<GetInstalledToolsResponse.InstalledToolInfo> installed(final State state, final boolean activeOnly) {
        return state.load(TOOLS, GetInstalledToolsResponse.getDefaultInstance()).getInstalledToolsList().stream()
                .filter(tool -> !activeOnly || tool.getActive()).collect(Collectors.toList());
    }

    @Override
    public void getInstalledTools(final GetInstalledToolsRequest request, final StreamObserver<GetInstalledToolsResponse> observer) {
        Grpc.reply(observer, GetInstalledToolsResponse.newBuilder()
                .addAllInstalledTools(installed(state, request.getFilter().getReturnActiveOnly())).build());
    }

    /** The latest path recorded for a tool type is its active one. */
    @Override
    public void modifyToolInstallations(final ModifyToolInstallationsRequest request, final StreamObserver<ModifyToolInstallationsResponse> observer) {
        final LicensedToolsConfig config = request.getToolConfig();
        final Path path = Paths.get(config.getInstallPath());
        final ModifyToolInstallationsResponse.Builder response = ModifyToolInstallationsResponse.newBuilder();
        if (request.getAction() != ModifyToolInstallationsRequest.Action.Add) {
            response.setError(Grpc.error("Only adding a tool installation is supported, not " + request.getAction() + "."));
        } else if (!Files.isRegularFile(path)) {
            response.setError(Grpc.error("No tool was found at " + path + "."));
        } else {
            final String version = versionOf(path);
            synchronized (state) {
                final GetInstalledToolsResponse.Builder tools = GetInstalledToolsResponse.newBuilder();
                for (final GetInstalledToolsResponse.InstalledToolInfo tool : installed(state, false)) {
                    if (tool.getFoundTool().getType() != config.getType()) {
                        tools.addInstalledTools(tool);
                    } else if (!tool.getFoundTool().getInstallPath().equals(config.getInstallPath())) {
                        tools.addInstalledTools(tool.toBuilder().setActive(false));
                    }
                }
                tools.addInstalledTools(GetInstalledToolsResponse.InstalledToolInfo.newBuilder()
                        .setFoundTool(ToolVersion.newBuilder().setType(config.getType()).setVersion(version).setInstallPath(config.getInstallPath()))
                        .setSuggestedTool(ToolVersion.newBuilder().setType(config.getType()))
                        .setActive(true));
                state.save(TOOLS, tools.build());
            }
            state.log("Recorded " + config.getType() + " " + version + " at " + path);
        }
        Grpc.reply(observer, response.build());
    }

    /** A jar's manifest version, else the first version number the tool prints for --version. */
    private String versionOf(final Path path) {
        try {
            if (path.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    final String version = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Implementation-Version");
                    return version == null ? "" : version;
                }
            }
            final Process process = new ProcessBuilder(path.toString(), "--version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "";
            }
            final Matcher matcher = VERSION.matcher(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group() : "";
        } catch (IOException e) {
            state.log("Cannot tell the version of " + path + ": " + e);
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    @Override
    public void setupTool(final SetupToolRequest request, final StreamObserver<SetupToolResponse> observer) {
        if (!request.getIsDryRun()) {
            reportNoDownload(request, "installed");
        }
        Grpc.reply(observer, SetupToolResponse.getDefaultInstance());
    }

    @Override
    public void updateTool(final SetupToolRequest request, final StreamObserver<SetupToolResponse> observer) {
        reportNoDownload(request, "updated");
        Grpc.reply(observer, SetupToolResponse.getDefaultInstance());
    }

    private void reportNoDownload(final SetupToolRequest request, final String what) {
        // Without a list the controller would choose the tools itself; one notification says that none can be had.
        final List<LicensedToolsConfig.Type> types = request.getToolList().isEmpty() ? List.of(LicensedToolsConfig.Type.Unknown) : request.getToolList();
        for (final LicensedToolsConfig.Type type : types) {
            final String name = switch (type) {
                case Blackduck -> "blackduck";
                case Coverity -> "coverity-analysis";
                case Sigma -> "sigma";
                default -> "";
            };
            final String text = (name.isEmpty() ? "No tool can be " : type + " cannot be ") + what + ": the stand-in controller has no download server. "
                    + "Point the plug-in at a local installation instead.";
            state.notifications.send(null, NotificationMessage.newBuilder()
                    .setId("tool.setup")
                    .setSeverity(Message.Severity.Error)
                    .setDescription(text)
                    .putMeta(NotificationMessage.key.tool.name(), name)
                    .putMeta(NotificationMessage.key.state.name(), "ERROR")
                    .putMeta(NotificationMessage.key.errorType.name(), "Tool Download Error")
                    .putMeta(NotificationMessage.key.userFriendlyError.name(), text)
                    .setToolType(type).build());
        }
    }
}
