package com.telnovia.desktop.eclipse.test.helper.test;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.controller.ControlService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.scanning.ManualScanType;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.BuildToolConfigurationService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.providers.CaptureProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.resources.EclipseProject;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.ui.views.EclipseTeamViewFactory;
import com.telnovia.desktop.eclipse.ui.views.SASTIssuesViewFactory;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.DependencyManager;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.control.EchoRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * In-host test of the plug-in, run by {@code Activator.start} when this fragment is installed. Once the
 * workbench window is up it checks the plug-in as the IDE loaded it, prints one line per check
 * ({@code IN-HOST-TEST PASS|FAIL <check>}), then {@code IN-HOST-TEST DONE} and closes the workbench.
 */
public class TestActivator implements Runnable {
    private static final String LINE = "IN-HOST-TEST ";
    private static final String PLUGIN = "com.telnovia.desktop.";
    private static final long TIMEOUT_MS = 120_000;

    private int failures;

    @Override
    public void run() {
        // Activator.start must return before the workbench can finish starting.
        Thread thread = new Thread(this::runChecks, "in-host-test");
        thread.setDaemon(true);
        thread.start();
    }

    private void runChecks() {
        try {
            waitFor("workbench window", () -> ui(() -> EclipseIDE.getActivePage() != null));
            ServiceProvider serviceProvider = ui(EclipseIDE::getServiceProvider);
            checkServices(serviceProvider);
            checkViews();
            checkPreferencePages();
            checkController(serviceProvider);
            checkJavaCapture(serviceProvider);
            checkJavaCaptureOnAnotherJdk(serviceProvider);
            checkCppCapture(serviceProvider);
            checkTeamView();
            checkMavenBuildTool(serviceProvider);
            checkSigmaLanguageServer(serviceProvider);
            checkFullScanOfAProject(serviceProvider);
            checkSortOrderKeptOnSave(serviceProvider);
        } catch (Throwable t) {
            result(false, "run: " + t);
        }
        System.out.println(LINE + "DONE failures=" + failures);
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
    }

    /** Each interface of com.telnovia.desktop.providers resolves to as many implementations as are registered, a service to one. */
    private void checkServices(ServiceProvider serviceProvider) {
        Map<String, Integer> registrations = new LinkedHashMap<>();
        Map<String, String> contributors = new LinkedHashMap<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.telnovia.desktop.providers")) {
            if ("provider".equals(element.getName())) {
                registrations.merge(element.getAttribute("providerClass"), 1, Integer::sum);
                contributors.putIfAbsent(element.getAttribute("providerClass"), element.getContributor().getName());
            }
        }
        result(!registrations.isEmpty(), "providers registered: " + registrations.size());
        registrations.forEach((name, count) -> {
            try {
                Class<?> type = Platform.getBundle(contributors.get(name)).loadClass(name);
                int found = count == 1
                        ? (serviceProvider.getService(type) == null ? 0 : 1)
                        : serviceProvider.getProviders(type).size();
                result(found == count, "service " + name + ": " + found + " of " + count);
            } catch (Throwable t) {
                result(false, "service " + name + ": " + t);
            }
        });
    }

    /** Every view the plug-in declares opens without falling back to an error part. */
    private void checkViews() throws Exception {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.views")) {
            if (!"view".equals(element.getName()) || !element.getContributor().getName().startsWith(PLUGIN)) {
                continue;
            }
            String id = element.getAttribute("id");
            try {
                IViewPart part = ui(() -> {
                    IWorkbenchPage page = EclipseIDE.getActivePage();
                    return page.showView(id);
                });
                String type = part == null ? "null" : part.getClass().getName();
                result(part != null && !type.endsWith("ErrorViewPart"), "view " + id + " opens: " + type);
            } catch (Throwable t) {
                result(false, "view " + id + " opens: " + t);
            }
        }
    }

    /** Every preference page the plug-in declares is in Window > Preferences and can be made. */
    private void checkPreferencePages() throws Exception {
        PreferenceManager manager = ui(() -> PlatformUI.getWorkbench().getPreferenceManager());
        Map<String, IPreferenceNode> nodes = new LinkedHashMap<>();
        for (IPreferenceNode node : manager.getElements(PreferenceManager.PRE_ORDER)) {
            nodes.put(node.getId(), node);
        }
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
            if (!"page".equals(element.getName()) || !element.getContributor().getName().startsWith(PLUGIN)) {
                continue;
            }
            String id = element.getAttribute("id");
            IPreferenceNode node = nodes.get(id);
            try {
                if (node != null) {
                    ui(() -> {
                        node.createPage();
                        return node.getPage();
                    });
                }
                result(node != null && node.getPage() != null, "preference page " + id);
            } catch (Throwable t) {
                result(false, "preference page " + id + ": " + t);
            }
        }
    }

    /** The plug-in has started the controller and it answers an Echo. */
    private void checkController(ServiceProvider serviceProvider) {
        ControllerClientService controller = serviceProvider.getService(ControllerClientService.class);
        boolean started = waitFor("controller started", () -> controller.getControllerAddress().isPresent());
        if (started) {
            String message = "in-host-test " + System.nanoTime();
            Optional<ControlService> control = controller.getControlService();
            String answer = control.map(c -> c.echo(EchoRequest.newBuilder().setMessage(message).build()).getMessage()).orElse(null);
            result(message.equals(answer), "controller at " + controller.getControllerAddress().orElse("?") + " answers Echo");
        }
    }

    /**
     * The Java capture provider captures a JDT project: its source file, its output folder and its own jar on the class path,
     * and the JDK's libraries alone on the boot class path.
     */
    private void checkJavaCapture(ServiceProvider serviceProvider) {
        try {
            IProject project = newProject("in-host-java", JavaCore.NATURE_ID, "src/p/A.java", "package p;\nclass A {}\n",
                    "lib/ext.jar", "PK\u0005\u0006" + "\u0000".repeat(18));
            JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
                    JavaCore.newLibraryEntry(project.getFile("lib/ext.jar").getFullPath(), null, null),
                    JavaRuntime.getDefaultJREContainerEntry()}, project.getFolder("bin").getFullPath(), null);
            project.getNature(JavaCore.NATURE_ID).configure();
            project.build(IncrementalProjectBuilder.FULL_BUILD, null);
            CaptureConfiguration.EmitConfiguration emit = capture(serviceProvider, "com.telnovia.desktop.java.provider.EclipseJavaCaptureProvider",
                    project.getFile("src/p/A.java")).getEmitConfigurations(0);
            List<String> jdk = Arrays.stream(JavaRuntime.getLibraryLocations(JavaRuntime.getDefaultVMInstall()))
                    .map(library -> library.getSystemLibraryPath().toOSString()).toList();
            CaptureConfiguration.EmitConfigurationSettings settings = emit.getEmitConfigSettings();
            List<String> bootClassPath = Arrays.asList(settings.getBootClassPath().split(File.pathSeparator));
            result(emit.getSourceFilesList().equals(List.of(project.getFile("src/p/A.java").getLocation().toOSString()))
                    && Arrays.asList(settings.getClassPath().split(File.pathSeparator)).containsAll(List.of(project.getFolder("bin").getLocation().toOSString(),
                            project.getFile("lib/ext.jar").getLocation().toOSString()))
                    && !jdk.isEmpty() && bootClassPath.containsAll(jdk) && jdk.containsAll(bootClassPath),
                    "Java capture: sources " + emit.getSourceFilesList() + ", class path " + settings.getClassPath() + ", boot class path " + settings.getBootClassPath());
        } catch (Throwable t) {
            result(false, "Java capture: " + t);
        }
    }

    /**
     * A project on another JDK than the one the IDE runs on (one under /usr/lib/jvm, if there is one) is captured with
     * that JDK's home and specification version.
     */
    private void checkJavaCaptureOnAnotherJdk(ServiceProvider serviceProvider) {
        try {
            Path home = null;
            String version = null;
            try (java.util.stream.Stream<Path> jdks = Files.list(Path.of("/usr/lib/jvm"))) {
                for (Path jdk : jdks.sorted().toList()) {
                    java.util.regex.Matcher release = java.util.regex.Pattern.compile("JAVA_VERSION=\"(?!1\\.)(\\d+)")
                            .matcher(Files.isRegularFile(jdk.resolve("release")) ? Files.readString(jdk.resolve("release")) : "");
                    if (release.find() && !release.group(1).equals(String.valueOf(Runtime.version().feature()))
                            && Files.isExecutable(jdk.resolve("bin/java")) && !Files.isSymbolicLink(jdk)) {
                        home = jdk;
                        version = release.group(1);
                    }
                }
            }
            if (home == null) {
                result(true, "Java capture on another JDK: none under /usr/lib/jvm, skipped");
                return;
            }
            VMStandin standin = new VMStandin(JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType"), "in-host-jdk");
            standin.setName("in-host-jdk");
            standin.setInstallLocation(home.toFile());
            IVMInstall jdk = standin.convertToRealVM();
            IProject project = newProject("in-host-java-jdk", JavaCore.NATURE_ID, "src/p/B.java", "package p;\nclass B {}\n");
            JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
                    JavaCore.newContainerEntry(JavaRuntime.newJREContainerPath(jdk))}, project.getFolder("bin").getFullPath(), null);
            CaptureConfiguration.EmitConfigurationSettings settings = capture(serviceProvider, "com.telnovia.desktop.java.provider.EclipseJavaCaptureProvider",
                    project.getFile("src/p/B.java")).getEmitConfigurations(0).getEmitConfigSettings();
            result(settings.getSdkVersion().equals(version) && settings.getSdkPath().equals(home.toString()),
                    "Java capture on JDK " + version + " at " + home + ": SDK " + settings.getSdkVersion() + " at " + settings.getSdkPath());
        } catch (Throwable t) {
            result(false, "Java capture on another JDK: " + t);
        }
    }

    /** The C/C++ capture provider captures a C project with the build and clean commands and the build location of its .cproject. */
    private void checkCppCapture(ServiceProvider serviceProvider) {
        try {
            IProject project = newProject("in-host-c", "org.eclipse.cdt.core.cnature", "src/main.c", "int main(void) { return 0; }\n", ".cproject",
                    "<?xml version=\"1.0\"?><cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration><storageModule moduleId=\"cdtBuildSystem\">"
                    + "<configuration name=\"Debug\"><folderInfo><toolChain><builder command=\"/usr/bin/make\" arguments=\"-j2\" incrementalBuildTarget=\"all\""
                    + " cleanBuildTarget=\"clean\" buildPath=\"${workspace_loc:/in-host-c}/build\" managedBuildOn=\"false\"/></toolChain></folderInfo>"
                    + "</configuration></storageModule></cconfiguration></storageModule></cproject>");
            CaptureConfiguration.BuildCommand command = capture(serviceProvider, "com.telnovia.desktop.cpp.provider.EclipseCppCaptureProvider",
                    project.getFile("src/main.c")).getBuildCommands(0);
            result(command.getBuildCommandList().equals(List.of("/usr/bin/make", "-j2", "all"))
                    && command.getCleanCommandList().equals(List.of("/usr/bin/make", "-j2", "clean"))
                    && command.getWorkingDirectory().equals(project.getLocation().append("build").toOSString())
                    && command.getSourceFilesList().equals(List.of(project.getFile("src/main.c").getLocation().toOSString())),
                    "C/C++ capture: build " + command.getBuildCommandList() + ", clean " + command.getCleanCommandList()
                    + ", in " + command.getWorkingDirectory() + ", sources " + command.getSourceFilesList());
        } catch (Throwable t) {
            result(false, "C/C++ capture: " + t);
        }
    }

    /** The team view's status line says that there is no server to load the issues of the team from (the stand-in controller has none). */
    private void checkTeamView() {
        String expected = Messages.getMessage("TeamViewInitialStatusAddServer");
        waitFor("team view status: " + expected, () -> ui(() -> {
            EclipseIDE.getActivePage().showView(EclipseTeamViewFactory.ID);
            return texts(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).contains(expected);
        }));
    }

    /** The texts of the StyledText widgets under the control. */
    private static List<String> texts(Control control) {
        List<String> texts = new java.util.ArrayList<>();
        if (control instanceof StyledText) {
            texts.add(((StyledText) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /** A project with the m2e nature gets a Maven build tool configuration with bin/mvn of m2e's default Maven runtime. */
    private void checkMavenBuildTool(ServiceProvider serviceProvider) {
        try {
            Path maven = Files.createTempDirectory("in-host-maven");
            Path mvn = Files.writeString(Files.createDirectories(maven.resolve("bin")).resolve("mvn"), "#!/bin/sh\n");
            mvn.toFile().setExecutable(true);
            IEclipsePreferences m2e = InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core");
            m2e.put("eclipse.m2.defaultRuntime", "local");
            m2e.node("eclipse.m2.runtimesNodes").node("local").put("location", maven.toString());
            IProject project = newProject("in-host-maven", "org.eclipse.m2e.core.maven2Nature", "pom.xml", "<project/>\n");
            List<DependencyManager> managers = serviceProvider.getService(BuildToolConfigurationService.class)
                    .getBuildToolConfigurations(ImmutableSet.of(new EclipseProject(project))).stream()
                    .flatMap(configuration -> configuration.getProjectConfigurationsList().stream())
                    .map(BuildToolConfiguration.ProjectConfiguration::getDependencyManager).toList();
            result(managers.equals(List.of(DependencyManager.newBuilder().setType(DependencyManager.Type.Maven).setToolPath(mvn.toString()).build())),
                    "Maven build tool of an m2e project: " + managers.stream().map(m -> m.getType() + " " + m.getToolPath()).toList());
        } catch (Throwable t) {
            result(false, "Maven build tool: " + t);
        }
    }

    /**
     * A text file is open in an editor; once Sigma is recorded as the Rapid Scan Static page records it and
     * the licence gate is passed (in memory), the plug-in hands the file to LSP4E, which starts Sigma as
     * SigmaServiceImpl's language server with its arguments and sends it initialize.
     */
    @SuppressWarnings("unchecked")
    private void checkSigmaLanguageServer(ServiceProvider serviceProvider) {
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("in-host-sigma");
            project.create(null);
            project.open(null);
            IFile file = project.getFile("notes.txt");
            file.create(new ByteArrayInputStream("password = \"secret\"\n".getBytes(StandardCharsets.UTF_8)), true, null);
            ui(() -> IDE.openEditor(EclipseIDE.getActivePage(), file));
            Path sigma = Files.createTempDirectory("in-host-sigma").resolve("sigma");
            Files.writeString(sigma, "#!/bin/sh\n[ \"$1\" = --version ] && { echo 1.0.0; exit 0; }\necho \"$@\" > \"$0.args\"\nexec cat > \"$0.in\"\n");
            sigma.toFile().setExecutable(true);
            EntitlementService entitlements = serviceProvider.getService(EntitlementService.class);
            Entitlement refused = entitlements.getCachedProductEntitlement();
            String error = serviceProvider.getService(ControllerClientService.class).getToolService().orElseThrow()
                    .modifyToolInstallations(ModifyToolInstallationsRequest.newBuilder().setAction(ModifyToolInstallationsRequest.Action.Add)
                            .setToolConfig(LicensedToolsConfig.newBuilder().setType(LicensedToolsConfig.Type.Sigma).setInstallPath(sigma.toString())).build())
                    .get().getError().getMessage();
            AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
            serviceProvider.getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(contextId);
            // The new tool makes the plug-in ask for entitlements again; the gate is passed after that answer.
            if (!error.isEmpty() || !waitFor("Sigma recorded, entitlements checked again", () -> entitlements.getCachedProductEntitlement() != refused)) {
                result(false, "Sigma recorded: " + error);
                return;
            }
            Field cached = entitlements.getClass().getDeclaredField("entitlement");
            cached.setAccessible(true);
            ((AtomicReference<Entitlement>) cached.get(entitlements)).set(new Entitlement(false, refused.getStandardEditionLicense(),
                    false, false, false, true, false, true, false, null, null, false, false));
            entitlements.broadcastEntitlementStateEvents(EntitlementStateEventFilter.SAST_FEATURE);
            String arguments = String.join(" ", "ide", "--start-lsp", "--codesight", serviceProvider.getService(ControllerClientService.class)
                    .getControllerAddress().orElse("?"), "--codesight-ctx-id", contextId.getValue());
            waitFor("Sigma language server started with " + arguments + " and sent initialize", () ->
                    Files.readString(Path.of(sigma + ".args")).startsWith(arguments) && Files.readString(Path.of(sigma + ".in")).contains("\"method\":\"initialize\""));
        } catch (Throwable t) {
            result(false, "Sigma language server: " + t);
        }
    }

    /**
     * Behind the licence gate (passed in memory by the Sigma check): a full Rapid Scan of a project, requested as its
     * "Rapid Scan on all files" command does, lists the issues of the project's files in the Code Analysis view.
     */
    private void checkFullScanOfAProject(ServiceProvider serviceProvider) {
        try {
            String line = "    String password = \"hunter2\";\n";
            IProject project = newProject("in-host-scan", JavaCore.NATURE_ID, "src/app/Login.java", "class Login {\n" + line + line + "}\n");
            serviceProvider.getService(ScanService.class).requestScanAsync(ImmutableSet.of(new EclipseResource(project)),
                    ManualScanType.SIGMA_FULL_SCAN.getScanTier(), RefreshResultsRequest.Trigger.UserRequested, ManualScanType.SIGMA_FULL_SCAN.getToolType());
            String title = MessageFormat.format(Messages.getMessage("SASTIssuesViewTitle"), 2);
            waitFor("full scan of a project: view title " + title, () -> ui(() -> EclipseIDE.getActivePage().showView(SASTIssuesViewFactory.ID).getTitle().equals(title)));
        } catch (Throwable t) {
            result(false, "full scan of a project: " + t);
        }
    }

    /** The capture configuration of the resource from the capture provider of the given class the plug-in registers. */
    private static CaptureConfiguration capture(ServiceProvider serviceProvider, String providerClass, IResource resource) {
        CaptureProvider provider = serviceProvider.getProviders(CaptureProvider.class).stream()
                .filter(p -> p.getClass().getName().equals(providerClass)).findFirst().orElseThrow();
        return provider.getCaptureConfiguration(ImmutableSet.of(new EclipseResource(resource)));
    }

    /** A new open workspace project that lists the nature (not configured) and holds the files given as path, content pairs. */
    private static IProject newProject(String name, String nature, String... files) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
        description.setNatureIds(new String[] {nature});
        project.create(description, null);
        project.open(null);
        for (int i = 0; i < files.length; i += 2) {
            IFile file = project.getFile(files[i]);
            for (int segments = 1; segments < file.getProjectRelativePath().segmentCount(); segments++) {
                IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(segments));
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
            }
            file.create(new ByteArrayInputStream(files[i + 1].getBytes(StandardCharsets.UTF_8)), true, null);
        }
        return project;
    }

    private boolean waitFor(String what, java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    result(true, what);
                    return true;
                }
            } catch (Throwable t) {
                last = t;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
        result(false, what + (last == null ? ": timed out" : ": " + last));
        return false;
    }

    /** Runs on the UI thread and hands back the result or the exception. */
    private static <T> T ui(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                value.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return value.get();
    }

    /** A sort order chosen in the Code Analysis view is still the one stored after the workspace is saved. */
    private void checkSortOrderKeptOnSave(ServiceProvider serviceProvider) throws Exception {
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        state.setIssuesSortState(new IssuesSortState(IssuesModelImpl.COLUMN_LOCATION, true), CodeSightIssuesTab.CODE_ANALYSIS);
        ResourcesPlugin.getWorkspace().save(true, null);
        IssuesSortState saved = state.getIssuesSortState(CodeSightIssuesTab.CODE_ANALYSIS);
        result(IssuesModelImpl.COLUMN_LOCATION.equals(saved.getSortField()) && saved.isAscending(),
                "sort order kept on save: " + saved.getSortField() + (saved.isAscending() ? " ascending" : " descending"));
    }

    private void result(boolean passed, String check) {
        if (!passed) {
            failures++;
        }
        System.out.println(LINE + (passed ? "PASS " : "FAIL ") + check);
    }
}
