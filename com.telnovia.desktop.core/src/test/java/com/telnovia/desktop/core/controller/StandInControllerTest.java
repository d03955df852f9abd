/*
 * Runs the plug-in's controller client code against a real controller process that is started once
 * for the whole class. startController points the home and startup-file properties at a temporary
 * directory, installs the test threading service, registers inert services along with the real
 * extraction and client services, and then starts the client. All tests share that process, the
 * services map and the mutable contextRef, which most requests use as their context. The scan
 * tests go through scanAndAwaitSuccess, which opens the results stream before a scan starts and
 * waits for a final status, and through listed, which reads the results back and turns them into
 * core issues.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.TestServices;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.SigmaIssue;
import com.telnovia.desktop.core.models.issues.factories.IssueFactory;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryModel;
import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryView;
import com.telnovia.desktop.core.scan.view.RapidScanStaticPreferencesViewPresenter;
import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.impl.AnalysisContextObservationServiceImpl;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.scan.ScanServiceImpl;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.scan.view.SASTIssuesViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.impl.ConfigurationServiceImpl;
import com.telnovia.desktop.core.services.impl.EntitlementServiceImpl;
import com.telnovia.desktop.core.services.impl.IssueTriageServiceImpl;
import com.telnovia.desktop.core.services.impl.StandardEditionLicenseServiceImpl;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.HttpProxyConfig;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ProxyConfig;
import com.telnovia.sig.desktop.controller.StringValue;
import com.telnovia.sig.desktop.controller.Uint32Value;
import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FilterInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plug-in's own controller client code against the packaged stand-in controller (stubs/controller,
 * on the test class path as controller-binaries-*-all.jar): extracted, started and used as the plug-in does.
 */
class StandInControllerTest {
    @TempDir
    static Path home;
    /**
     * A ConcurrentHashMap, because lookups add missing services through computeIfAbsent and may
     * run on the threading service's threads as well as on the test thread.
     */
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final ServiceProvider provider = TestServices.provider(services);
    private static ControllerClientServiceImpl controller;
    private static Path workspace;
    /**
     * It is not final because the folder-scan test points it at another context and restores it in
     * finally; inert reads it at call time, so its answers follow that switch.
     */
    private static AnalysisContext.Ref contextRef;

    @BeforeAll
    static void startController() throws Exception {
        // Both properties are set before the extraction service and the client are built, so the
        // binaries end up under the temporary home and the startup file at home/startup.json,
        // which the first test checks.
        System.setProperty("SYNOPSYS_HOME", home.toString());
        System.setProperty("SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE", home.resolve("startup.json").toString());
        // This is installed before any service exists, so work scheduled by the client runs on the
        // test's main and background executors.
        Threading.setThreadingServiceSupplier(TestServices.TestThreadingService::new);
        workspace = Files.createDirectories(home.resolve("workspace"));
        // The context id is the workspace path, and inert answers with this ref, so the services
        // and the direct requests refer to the same context.
        contextRef = AnalysisContext.Ref.newBuilder()
                .setId(AnalysisContext.Id.newBuilder().setValue(workspace.toString()))
                .setVersion(AnalysisContext.Version.newBuilder().setValue("1")).build();
        // These services answer false, 0, empty futures or optionals, or null, except for the
        // context and presenter return types that inert below handles.
        services.put(AnalysisContextService.class, inert(AnalysisContextService.class));
        services.put(PluginEventService.class, inert(PluginEventService.class));
        services.put(PluginStateService.class, inert(PluginStateService.class));
        services.put(ProductsCoordinator.class, inert(ProductsCoordinator.class));
        services.put(AnalysisContextObservationService.class, inert(AnalysisContextObservationService.class));
        services.put(IssueCoordinator.class, inert(IssueCoordinator.class));
        services.put(IssuesPresenterProvider.class, inert(IssuesPresenterProvider.class));
        services.put(IssuesViewStateService.class, inert(IssuesViewStateService.class));
        // Putting the real extraction and client services into the map means lookups through the
        // provider find these instances instead of creating fresh inert proxies.
        services.put(ControllerExtractionService.class, new ControllerExtractionServiceImpl(provider));
        controller = new ControllerClientServiceImpl(provider);
        services.put(ControllerClientService.class, controller);
        // This launches the controller process once, and every test relies on it staying up.
        controller.start();
    }

    /**
     * ProcessHandle.children lists only direct children of this JVM, and each of them, the started
     * controller included, gets a normal termination request.
     */
    @AfterAll
    static void stopController() {
        // the controller also exits by itself once this JVM (its standard input) is gone
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    }

    @Test
    void packagedControllerIsExtractedStartedAndPassesTheLivenessEcho() throws Exception {
        ControllerExtractionService extraction = provider.getService(ControllerExtractionService.class);
        // The executable path is rebuilt from the binary root, the jar version and the relative
        // binary path. It must lie under the temporary home and be executable, which shows that
        // extraction followed the home property.
        Path exe = Paths.get(ControllerUtils.getControllerBinaryRootPath().toString(), extraction.getJarVersion(), extraction.getControllerBinaryPath());
        assertTrue(exe.startsWith(home), exe.toString());
        assertTrue(Files.isExecutable(exe), exe.toString());
        assertTrue(controller.isRunning());

        File startupFile = home.resolve("startup.json").toFile();
        String address = ControllerGrpcClient.readConfig(startupFile).getConnectionConfigurations(0).getAddress();
        assertTrue(address.startsWith("127.0.0.1:"), address);
        assertEquals("grpc://" + address, controller.getControllerAddress().orElseThrow());
        // A second, independent client built from the same file must pass isValid. shutdown in
        // finally releases it whatever the assertion does.
        ControllerGrpcClient client = new ControllerGrpcClient(startupFile);
        try {
            assertTrue(client.isValid());
        } finally {
            client.shutdown();
        }
    }

    @Test
    void configurationChangeIsReadBack() throws Exception {
        // This configuration service uses the shared provider, so it reaches the running
        // controller through the registered client service.
        ConfigurationServiceImpl configuration = new ConfigurationServiceImpl(provider);
        // Only a proxy host and port are set, and the UserConfig read back later must equal this
        // message field for field.
        UserConfig changed = UserConfig.newBuilder().setProxyConfig(ProxyConfig.newBuilder().setHttpProxyConfig(HttpProxyConfig.newBuilder()
                .setHostName(StringValue.newBuilder().setValue("proxy.example"))
                .setPort(Uint32Value.newBuilder().setValue(3128)))).build();

        CompletableFuture<UpdateConfigurationResponse> updated = new CompletableFuture<>();
        // The callback completes the future, and an empty error list means the update was
        // accepted. The 30-second bound stops a silent controller from hanging the test.
        configuration.updateConfigurationAndHandleResponse(UpdateConfigurationRequest.newBuilder().setUserConfig(changed).build(), updated::complete);
        assertEquals(0, updated.get(30, TimeUnit.SECONDS).getErrorCount());

        CompletableFuture<UserConfig> read = new CompletableFuture<>();
        configuration.getUserConfigurationAndHandleResponse(read::complete);
        assertEquals(changed, read.get(30, TimeUnit.SECONDS));
    }

    /** The Rapid Scan Static page: OK writes the engine chosen there into the configuration, Cancel shows the applied one again. */
    @Test
    @SuppressWarnings("unchecked")
    void rapidScanStaticPageOkAppliesTheChosenEngineAndCancelRestoresIt() throws Exception {
        // This is a copy of the shared map, so the real configuration, tool-state and
        // context-observation services registered here stay private to this test while the inert
        // ones are inherited.
        Map<Class<?>, Object> pageServices = new ConcurrentHashMap<>(services);
        ServiceProvider page = TestServices.provider(pageServices);
        ConfigurationServiceImpl configuration = new ConfigurationServiceImpl(page);
        pageServices.put(ConfigurationService.class, configuration);
        pageServices.put(ToolStateService.class, new ToolStateService(page));
        pageServices.put(AnalysisContextObservationService.class, new AnalysisContextObservationServiceImpl(page));
        // Two executable shell scripts under home, each printing a version number, are written as
        // the engines the page chooses between.
        List<Path> engines = new ArrayList<>();
        for (String name : List.of("sigma", "other-sigma")) {
            Path engine = Files.writeString(home.resolve(name), "#!/bin/sh\necho 1.2.3\n");
            assertTrue(engine.toFile().setExecutable(true));
            engines.add(engine);
        }
        AtomicReference<Consumer<String>> chooseFile = new AtomicReference<>();
        AtomicReference<String> shownPath = new AtomicReference<>();
        // The view keeps the file-chosen callback the presenter registers and the last path the
        // presenter shows; every other view call does nothing.
        RapidScanStaticLocalBinaryView view = TestServices.inert(RapidScanStaticLocalBinaryView.class, (method, args) -> {
            if (method.getName().equals("setOnSigmaChosenFile")) {
                chooseFile.set((Consumer<String>) args[0]);
            } else if (method.getName().equals("updateSigmaInput")) {
                shownPath.set((String) args[0]);
            }
            return null;
        });
        // chooseFile is used right after construction, so the presenter has to register its
        // callback on the view while it is being built.
        RapidScanStaticPreferencesViewPresenter presenter = new RapidScanStaticPreferencesViewPresenter(page, view, new RapidScanStaticLocalBinaryModel());

        // Choosing the first engine must mark the page modified, and apply then writes that engine
        // to the configuration asynchronously.
        chooseFile.get().accept(engines.get(0).toString());
        assertTrue(presenter.isModified());
        presenter.apply();
        // Polls every 50 ms, up to 600 times or about 30 seconds, until the configured
        // installation location equals the first engine's path.
        String applied = "";
        for (int i = 0; i < 600 && !applied.equals(engines.get(0).toString()); i++) {
            Thread.sleep(50);
            CompletableFuture<UserConfig> read = new CompletableFuture<>();
            configuration.getUserConfigurationAndHandleResponse(read::complete);
            applied = read.get(30, TimeUnit.SECONDS).getSigmaConfig().getInstallationLocation().getValue();
        }
        assertEquals(engines.get(0).toString(), applied);
        // Waits up to the same 30 seconds for isModified to turn false, so the next choice starts
        // from the applied state.
        for (int i = 0; i < 600 && presenter.isModified(); i++) {
            Thread.sleep(50);
        }

        // The second engine is chosen but not applied, so reset must show the applied first path
        // again and clear the modified flag.
        chooseFile.get().accept(engines.get(1).toString());
        assertTrue(presenter.isModified());
        presenter.reset();
        // The path is shown asynchronously after reset, so the test waits for it before asserting.
        for (int i = 0; i < 600 && !engines.get(0).toString().equals(shownPath.get()); i++) {
            Thread.sleep(50);
        }
        assertEquals(engines.get(0).toString(), shownPath.get());
        assertFalse(presenter.isModified());
    }

    @Test
    void entitlementsAreRefused() throws Exception {
        // The license service goes into the shared map, not a copy, so it stays registered for the
        // tests that run later.
        services.put(StandardEditionLicenseService.class, new StandardEditionLicenseServiceImpl(provider));
        EntitlementServiceImpl entitlements = new EntitlementServiceImpl(provider);

        // The answer comes asynchronously, and startup counts as complete only once it has
        // arrived; the loop allows 600 polls of 50 ms.
        entitlements.checkEntitlements();
        for (int i = 0; i < 600 && !entitlements.isStartupComplete(); i++) {
            Thread.sleep(50);
        }
        assertTrue(entitlements.isStartupComplete(), "no entitlement answer");
        // With the controller as started here, every entitlement must be refused and the license
        // state must be NoLicense.
        Entitlement entitlement = entitlements.getCachedProductEntitlement();
        assertFalse(entitlement.isStandardEditionEntitled());
        assertFalse(entitlement.isAnyProductReadyToScan());
        assertFalse(entitlement.isEntitledToTeamView());
        assertEquals(CheckLicenseResponse.LicenseState.NoLicense, entitlement.getStandardEditionLicense().getLicenseState());
    }

    @Test
    void scanResultsBecomeCoreIssues() throws Exception {
        // The source lies inside the workspace, which is the context root synced below. Its third
        // line holds the password assignment, and that is the line the single expected issue must
        // point to.
        Path source = Files.createDirectories(workspace.resolve("app")).resolve("Settings.java");
        Files.writeString(source, "class Settings {\n    int port = 8080;\n    String dbPassword = \"s3cret\";\n}\n");
        AnalysisService analysis = controller.getAnalysisService().orElseThrow();
        RefreshResultsRequest scan = RefreshResultsRequest.newBuilder().setContextRef(contextRef)
                .setTier(RefreshResultsRequest.Tier.Full).setTriggerAction(RefreshResultsRequest.Trigger.UserRequested)
                .addTools(LicensedToolsConfig.Type.Sigma).build();
        // A scan before the context is synced must be refused with this error code; after the sync
        // with the workspace as root, the same request runs.
        assertEquals("context.sync.required", analysis.refreshResults(scan).getErrorCode());
        analysis.syncAnalysisContext(SyncAnalysisContextRequest.newBuilder().setContext(AnalysisContext.newBuilder()
                .setRef(contextRef).setContextRoot(workspace.toString())).build());

        scanAndAwaitSuccess(() -> analysis.refreshResults(scan));
        List<com.telnovia.desktop.core.models.issues.Issue> issues = listed(FilterItem.FilterType.UnspecifiedFilterType);
        assertEquals(1, issues.size());
        SigmaIssue issue = assertInstanceOf(SigmaIssue.class, issues.get(0));
        assertEquals(3, issue.getIssueLineNumber());
        assertEquals(source.toString(), issue.getMainEventFilePath());
    }

    @Test
    void fullScanOfAFolderFindsItsFilesAndDismissedIssuesLeaveTheList() throws Exception {
        // The project lies outside the workspace, so the scan needs an analysis context of its
        // own.
        Path project = home.resolve("project");
        Path login = Files.createDirectories(project.resolve("src/app")).resolve("Login.java");
        Files.writeString(login, "class Login {\n    String password = \"hunter2\";\n    String adminPassword = \"hunter3\";\n}\n");
        // The workspace ref is saved so that finally can restore it and later tests stay on the
        // workspace context.
        AnalysisContext.Ref workspaceRef = contextRef;
        // a context of its own, synced by the scan service when the stand-in asks for it
        contextRef = AnalysisContext.Ref.newBuilder().setId(AnalysisContext.Id.newBuilder().setValue(project.toString()))
                .setVersion(workspaceRef.getVersion()).build();
        try {
            // Every method of this proxy answers with the project path, so any accessor the scan
            // service calls gets the folder.
            Resource folder = (Resource) Proxy.newProxyInstance(Resource.class.getClassLoader(), new Class<?>[]{Resource.class},
                    (proxy, method, args) -> project.toString());
            // The callable waits up to 60 seconds for requestScanAsync's response, so
            // scanAndAwaitSuccess checks the same Success result it checks for a direct refresh.
            scanAndAwaitSuccess(() -> new ScanServiceImpl(provider).requestScanAsync(ImmutableSet.of(folder), RefreshResultsRequest.Tier.Full,
                    RefreshResultsRequest.Trigger.UserRequested, LicensedToolsConfig.Type.Sigma).get(60, TimeUnit.SECONDS));
            List<com.telnovia.desktop.core.models.issues.Issue> found = listed(FilterItem.FilterType.UnspecifiedFilterType);
            // Login.java holds two password assignments, and the test expects two issues, both in
            // that file.
            assertEquals(2, found.size());
            assertTrue(found.stream().allMatch(issue -> login.toString().equals(issue.getMainEventOrFirstOccurrenceFilePath())));

            // Dismissing the first issue moves it out of the unspecified scope, which then lists
            // only the second issue, and into the Dismissed scope, which lists only the first.
            assertTrue(new IssueTriageServiceImpl(provider).setDismissedStatusAsync(found.get(0).getIssueId(), true, "test").get(30, TimeUnit.SECONDS));
            assertEquals(List.of(found.get(1)), listed(FilterItem.FilterType.UnspecifiedFilterType));
            assertEquals(List.of(found.get(0)), listed(FilterItem.FilterType.Dismissed));
        } finally {
            contextRef = workspaceRef;
        }
    }

    /** Starts a scan with the results stream open, as the plug-in has it, and waits for its success. */
    private static void scanAndAwaitSuccess(Callable<RefreshResultsResponse> start) throws Exception {
        // Statuses pushed by the stream are queued so the test thread can wait for them with a
        // timeout.
        BlockingQueue<RefreshStatus> progress = new LinkedBlockingQueue<>();
        // onError and onCompleted do nothing, so a stream that ends early shows up as a poll
        // timeout.
        CancellingStreamObserver<MonitorResultsNotification> monitor = new CancellingStreamObserver<>() {
            @Override
            public void onNext(MonitorResultsNotification value) {
                progress.add(value.getStatus());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
            }
        };
        // The stream follows the current contextRef, so a test that switches the context must do
        // it before calling this helper.
        controller.getAnalysisService().orElseThrow().monitorResults(MonitorResultsRequest.newBuilder().setContextId(contextRef.getId()).build(), monitor);
        Thread.sleep(500); // the stream is open before the scan starts, as in the plug-in
        // Success here belongs to the start response, while the scan's own outcome arrives through
        // the stream.
        assertEquals(RefreshResultsResponse.Result.Success, start.call().getResult());
        RefreshStatus status;
        // Statuses are taken until one is not Running. Each wait lasts up to 60 seconds, and a
        // missing status fails the test.
        do {
            status = progress.poll(60, TimeUnit.SECONDS);
            assertNotNull(status, "no scan progress");
        } while (status.getStatus() == RefreshStatus.Status.Running);
        // The stream is cancelled as soon as the final status is in, before the checks on it.
        monitor.cancel("done");
        assertEquals(RefreshStatus.Status.Success, status.getStatus());
        assertEquals(RefreshStatus.Reason.RefreshResults, status.getReason());
    }

    /** The manual results in the given scope, with the filter items the issue coordinator sends. */
    private static List<com.telnovia.desktop.core.models.issues.Issue> listed(FilterItem.FilterType scope) {
        List<com.telnovia.desktop.core.models.issues.Issue> issues = new ArrayList<>();
        // The request carries three filter items: the Manual scan source, AnyFilter and the
        // requested scope. The issues of every response are converted in the order they arrive.
        controller.getAnalysisService().orElseThrow().getResults(GetResultsRequest.newBuilder().setContextId(contextRef.getId())
                        .setFilter(FilterInfo.newBuilder()
                                .addFilterItems(FilterItem.newBuilder().setType(FilterItem.FilterType.ScanSource).setFilterValue("Manual"))
                                .addFilterItems(FilterItem.newBuilder().setType(FilterItem.FilterType.AnyFilter))
                                .addFilterItems(FilterItem.newBuilder().setType(scope))).build())
                .forEachRemaining(response -> response.getIssuesList().forEach(issue -> issues.add(IssueFactory.create(issue))));
        return issues;
    }

    @Test
    void collectLogsGivesAnArchive() throws Exception {
        // The extra folder is passed as an additional location, and the archive must contain its
        // plugin.log.
        Path logs = Files.createDirectories(home.resolve("plugin-logs"));
        Files.writeString(logs.resolve("plugin.log"), "a plug-in log line\n");
        CollectLogsResponse response = controller.getDiagnosticService().orElseThrow().collectLogs(CollectLogsRequest.newBuilder()
                .setContextId(contextRef.getId()).addAdditionalLocations(logs.toString()).build()).get(30, TimeUnit.SECONDS);

        // The response message is shown if the status is not Success.
        assertEquals(CollectLogsResponse.Status.Success, response.getStatus(), response.getMessage());
        // try-with-resources closes the archive, and any entry whose name ends in /plugin.log
        // counts as a match.
        try (ZipFile zip = new ZipFile(response.getArchiveLocation())) {
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("/plugin.log")));
        }
    }

    /** A service whose methods do nothing; the fixed analysis context for AnalysisContextService. */
    private static <T> T inert(Class<T> type) {
        // Answers by return type, so one helper serves every service. The id, the ref and the full
        // context all come from contextRef at call time, and a presenter request gets a new
        // SASTIssuesViewPresenter with no view.
        return TestServices.inert(type, (method, args) -> {
            Class<?> returned = method.getReturnType();
            if (returned == AnalysisContext.Id.class) {
                return contextRef.getId();
            } else if (returned == AnalysisContext.Ref.class) {
                return contextRef;
            } else if (returned == AnalysisContext.class) {
                // The context root is the id's value, which is the workspace or project path.
                return AnalysisContext.newBuilder().setRef(contextRef).setContextRoot(contextRef.getId().getValue()).build();
            } else if (returned == AbstractIssuesScanViewPresenter.class) {
                return new SASTIssuesViewPresenter(provider, null);
            }
            return null;
        });
    }
}
