/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.AuthenticationMethod;
import com.telnovia.sig.desktop.controller.ConfigId;
import com.telnovia.sig.desktop.controller.ProjectConfig;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.ServerConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.Servers;
import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationResponse;
import com.telnovia.sig.desktop.controller.services.config.ConfigurationServiceGrpc;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.DisplayKind;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoRequest;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanFormResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesResponse;
import com.telnovia.sig.desktop.controller.services.config.NewScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.ScanForm;
import com.telnovia.sig.desktop.controller.services.config.SetProxyRequest;
import com.telnovia.sig.desktop.controller.services.config.SetProxyResponse;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormRequest;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormResponse;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionRequest;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateRequest;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateResponse;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UseBdSaasForContextRequest;
import com.telnovia.sig.desktop.controller.services.config.UseBdSaasForContextResponse;
import com.telnovia.sig.desktop.controller.services.config.UserSecrets;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import vendor.io.grpc.stub.StreamObserver;

/**
 * Settings (user and workspace configuration, proxy, scan configurations) are stored under the working
 * dir and read back. No server can be signed in to; a server URL can only be tested for an answer.
 */
final class ConfigurationServiceImpl extends ConfigurationServiceGrpc.ConfigurationServiceImplBase {
    static final String USER_CONFIG = "user-config.json";
    private static final String WORKSPACE_CONFIG = "workspace-config.json";
    private static final String USER_SECRETS = "user-secrets.json";
    private static final String SCAN_CONFIGS = "scan-configs";
    static final String SCOPE_FIELD = "directory";
    private final State state;

    ConfigurationServiceImpl(final State state) {
        this.state = state;
    }

    // ---- servers ----

    @Override
    public void queryAuthenticationMethod(final AuthenticationMethodRequest request, final StreamObserver<AuthenticationMethodResponse> observer) {
        Grpc.reply(observer, AuthenticationMethodResponse.newBuilder()
                .setAuthMethod(AuthenticationMethod.Token)
                .setServerType(request.getServerInfo().getType())
                .setMessage(String.format(Grpc.NO_SERVER, request.getServerInfo().getType())).build());
    }

    @Override
    public void authenticate(final AuthenticationRequest request, final StreamObserver<AuthenticationResponse> observer) {
        Grpc.reply(observer, AuthenticationResponse.newBuilder()
                .setStatus(AuthenticationResponse.Status.StatusUnknown)
                .setStatusMessage("Cannot sign in to " + request.getServerInfo().getUrl() + ". "
                        + String.format(Grpc.NO_SERVER, request.getServerInfo().getType())).build());
    }

    private static Optional<ServerConfig> serverConfig(final Servers servers, final ServerType type) {
        return Optional.ofNullable(switch (type) {
            case CoverityConnect -> servers.getCoverityConnect();
            case SynopsysPlatform -> servers.getCoverityOnPolaris();
            case BlackDuckHub -> servers.getBlackDuck();
            case Polaris -> servers.getPolaris();
            case SoftwareRiskManager -> servers.getSrm();
            default -> null;
        });
    }

    /** The first server of the asked types that the stored user configuration names. */
    @Override
    public void getActiveServerInfo(final GetActiveServerInfoRequest request, final StreamObserver<GetActiveServerInfoResponse> observer) {
        final Servers servers = state.load(USER_CONFIG, UserConfig.getDefaultInstance()).getServers();
        final GetActiveServerInfoResponse.Builder response = GetActiveServerInfoResponse.newBuilder();
        request.getFilter().getServerTypesList().stream()
                .map(type -> serverConfig(servers, type))
                .flatMap(Optional::stream)
                .filter(ServerConfig::hasCustomized)
                .findFirst()
                .ifPresent(config -> response.setServerInfo(config.getCustomized()));
        Grpc.reply(observer, response.build());
    }

    /** Tries to reach the URL and says whether it answered; nothing is signed in to. */
    @Override
    public void testServerConnection(final TestServerConnectionRequest request, final StreamObserver<TestServerConnectionResponse> observer) {
        final String url = request.getServerInfo().getUrl();
        final TestServerConnectionResponse.Builder response = TestServerConnectionResponse.newBuilder()
                .setStatus(TestServerConnectionResponse.Status.StatusUnknown);
        if (url.isBlank()) {
            response.setStatusMessage("No server URL was given.");
        } else {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                final int code = connection.getResponseCode();
                connection.disconnect();
                response.setStatus(TestServerConnectionResponse.Status.Success)
                        .setStatusMessage("The server at " + url + " answered" + (code < 0 ? ", though not over HTTP." : " (HTTP " + code + ")."));
            } catch (IOException | RuntimeException e) {
                response.setStatusMessage("The server at " + url + " did not answer: " + e.getMessage());
            }
        }
        Grpc.reply(observer, response.build());
    }

    // ---- stored configuration ----

    @Override
    public void getConfiguration(final GetConfigurationRequest request, final StreamObserver<GetConfigurationResponse> observer) {
        final GetConfigurationResponse.Builder response = GetConfigurationResponse.newBuilder()
                .setUserConfig(state.load(USER_CONFIG, UserConfig.getDefaultInstance()));
        if (!request.getFilter().getExcludeProjects()) {
            response.setWorkspaceConfig(state.load(WORKSPACE_CONFIG, ProjectConfig.getDefaultInstance()));
        }
        Grpc.reply(observer, response.build());
    }

    @Override
    public void updateConfiguration(final UpdateConfigurationRequest request, final StreamObserver<UpdateConfigurationResponse> observer) {
        if (request.hasUserConfig()) {
            state.save(USER_CONFIG, request.getUserConfig());
        }
        if (request.hasUserSecrets()) {
            // an empty secret leaves the stored one; a new value replaces it
            state.save(USER_SECRETS, state.load(USER_SECRETS, UserSecrets.getDefaultInstance()).toBuilder()
                    .mergeFrom(request.getUserSecrets()).build());
        }
        if (request.hasWorkspaceConfig()) {
            state.save(WORKSPACE_CONFIG, request.getWorkspaceConfig());
        }
        Grpc.reply(observer, UpdateConfigurationResponse.getDefaultInstance());
    }

    @Override
    public void setProxy(final SetProxyRequest request, final StreamObserver<SetProxyResponse> observer) {
        state.save("proxy.json", request.getProxyinfo());
        Grpc.reply(observer, SetProxyResponse.getDefaultInstance());
    }

    @Override
    public void useBdSaasForContext(final UseBdSaasForContextRequest request, final StreamObserver<UseBdSaasForContextResponse> observer) {
        state.log("No Black Duck service is available for context " + request.getContextId().getValue());
        Grpc.reply(observer, UseBdSaasForContextResponse.getDefaultInstance());
    }

    @Override
    public void trustCertificate(final TrustCertificateRequest request, final StreamObserver<TrustCertificateResponse> observer) {
        final TrustCertificateResponse.Builder response = TrustCertificateResponse.newBuilder();
        if (!request.getTrust()) {
            response.setSuccess(false).setMessage("The certificate of " + request.getHost() + " is not trusted.");
        } else {
            try {
                Files.writeString(state.dataDir.resolve("trusted-certificates.pem"), request.getCertificate() + System.lineSeparator(),
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                response.setSuccess(true).setMessage("The certificate of " + request.getHost() + " is trusted.");
            } catch (IOException e) {
                response.setSuccess(false).setMessage("The certificate could not be stored: " + e.getMessage());
            }
        }
        Grpc.reply(observer, response.build());
    }

    // ---- scan configurations, one StoreScanFormRequest file each ----

    private static List<StoreScanFormRequest> storedForms(final State state) {
        final List<StoreScanFormRequest> forms = new ArrayList<>();
        final Path dir = state.dataDir.resolve(SCAN_CONFIGS);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.sorted().forEach(f -> forms.add(state.load(SCAN_CONFIGS + "/" + f.getFileName(), StoreScanFormRequest.getDefaultInstance())));
            } catch (IOException e) {
                state.log("Cannot list the scan configurations: " + e);
            }
        }
        return forms;
    }

    /** Looked up by name or by id (the plug-in asks with either). */
    static Optional<StoreScanFormRequest> storedForm(final State state, final String nameOrId) {
        return storedForms(state).stream()
                .filter(f -> f.getConfigId().getName().equals(nameOrId) || f.getConfigId().getId().equals(nameOrId))
                .findFirst();
    }

    private static String formFile(final ConfigId id) {
        return SCAN_CONFIGS + "/" + State.hash(id.getId()) + ".json";
    }

    @Override
    public void getScanTypes(final GetScanTypesRequest request, final StreamObserver<GetScanTypesResponse> observer) {
        final GetScanTypesResponse.Builder response = GetScanTypesResponse.newBuilder();
        for (final ScanConfig.ScanType.Type type : List.of(ScanConfig.ScanType.Type.Sigma, ScanConfig.ScanType.Type.Coverity, ScanConfig.ScanType.Type.BlackDuck)) {
            response.addScanTypes(ScanConfig.ScanType.newBuilder().setType(type).setName(type.name()));
        }
        Grpc.reply(observer, response.build());
    }

    @Override
    public void getScanConfigList(final GetScanConfigListRequest request, final StreamObserver<GetScanConfigListResponse> observer) {
        final GetScanConfigListResponse.Builder response = GetScanConfigListResponse.newBuilder();
        storedForms(state).forEach(f -> response.addNames(f.getConfigId().getName()));
        Grpc.reply(observer, response.build());
    }

    /** A new form with a fresh id and the one field the stand-in asks for: the directory a full scan covers. */
    @Override
    public void newScanForm(final NewScanConfigRequest request, final StreamObserver<GetScanFormResponse> observer) {
        final String id = UUID.randomUUID().toString();
        Grpc.reply(observer, GetScanFormResponse.newBuilder().setScanForm(ScanForm.newBuilder()
                .setConfigId(ConfigId.newBuilder().setId(id).setLocation(state.dataDir.resolve(formFile(ConfigId.newBuilder().setId(id).build())).toString()))
                .setScanType(ScanConfig.ScanType.newBuilder().setType(request.getScanType()).setName(request.getScanType().name()))
                .addGroups(ScanForm.ConfigGroup.newBuilder().setName("Scope").setExpanded(true)
                        .addFields(ScanForm.ConfigField.newBuilder().setId(SCOPE_FIELD).setDisplayName("Directory to scan")
                                .setDisplayKind(DisplayKind.Directory).setHintText("Empty: the whole workspace")))).build());
    }

    @Override
    public void getScanForm(final GetScanConfigRequest request, final StreamObserver<GetScanFormResponse> observer) {
        final String name = request.getSearchConfig().getName();
        Grpc.reply(observer, storedForm(state, name)
                .map(f -> GetScanFormResponse.newBuilder().setScanForm(ScanForm.newBuilder()
                        .setConfigId(f.getConfigId()).setScanType(f.getScanType()).addAllGroups(f.getGroupsList())).build())
                .orElseGet(() -> GetScanFormResponse.newBuilder().setError(Grpc.error("No scan configuration is named " + name + ".")).build()));
    }

    @Override
    public void getScanConfig(final GetScanConfigRequest request, final StreamObserver<GetScanConfigResponse> observer) {
        final String name = request.getSearchConfig().getName();
        Grpc.reply(observer, storedForm(state, name)
                .map(f -> GetScanConfigResponse.newBuilder().setScanConfig(ScanConfig.newBuilder()
                        .setConfigId(f.getConfigId()).setScanType(f.getScanType())).build())
                .orElseGet(() -> GetScanConfigResponse.newBuilder().setError(Grpc.error("No scan configuration is named " + name + ".")).build()));
    }

    @Override
    public void storeScanForm(final StoreScanFormRequest request, final StreamObserver<StoreScanFormResponse> observer) {
        final StoreScanFormResponse.Builder response = StoreScanFormResponse.newBuilder();
        final ConfigId id = request.getConfigId();
        if (id.getName().isBlank() || id.getId().isBlank()) {
            response.setError(Grpc.error("A scan configuration needs a name and an id."));
        } else if (storedForms(state).stream().anyMatch(f -> f.getConfigId().getName().equals(id.getName()) && !f.getConfigId().getId().equals(id.getId()))) {
            response.setError(Grpc.error("Another scan configuration is already named " + id.getName() + "."));
        } else {
            state.save(formFile(id), request.toBuilder().setConfigId(id.toBuilder().setLocation(state.dataDir.resolve(formFile(id)).toString())).build());
        }
        Grpc.reply(observer, response.build());
    }

    @Override
    public void deleteScanConfig(final DeleteScanConfigRequest request, final StreamObserver<DeleteScanConfigResponse> observer) {
        final DeleteScanConfigResponse.Builder response = DeleteScanConfigResponse.newBuilder();
        final Optional<StoreScanFormRequest> form = storedForm(state, request.getConfigId().getId().isEmpty() ? request.getConfigId().getName() : request.getConfigId().getId());
        if (form.isPresent()) {
            state.delete(formFile(form.get().getConfigId()));
        } else {
            response.setError(Grpc.error("No scan configuration is named " + request.getConfigId().getName() + "."));
        }
        Grpc.reply(observer, response.build());
    }
}
