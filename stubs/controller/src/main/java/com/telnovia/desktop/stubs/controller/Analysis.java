/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.PathOrContent;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoSortInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoRequest;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;
import com.telnovia.sig.desktop.controller.services.analysis.ScanLogInfo;
import com.telnovia.sig.desktop.controller.services.analysis.ScanState;
import com.telnovia.sig.desktop.controller.services.analysis.SortInfo;
import com.telnovia.sig.desktop.controller.services.config.ScanForm;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Issue;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Synced analysis contexts, scan jobs (run one at a time), and per context the found issues and the scan
 * history, kept under {@code stand-in/contexts/<hash of the context id>/}.
 */
final class Analysis {
    private final State state;
    private final Map<String, AnalysisContext> contexts = new ConcurrentHashMap<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, Map<FileScanInfo.Source, Map<String, Issue>>> results = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "stand-in-scan");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Job {
        final String id = UUID.randomUUID().toString();
        String contextId;
        LicensedToolsConfig.Type tool;
        FileScanInfo.Source source;
        com.telnovia.sig.desktop.controller.services.analysis.Issue.Source issueSource;
        List<Path> files;
        List<Path> roots;
        ScanConfig scanConfig;
        volatile boolean cancelled;
    }

    Analysis(final State state) {
        this.state = state;
    }

    void sync(final AnalysisContext context) {
        contexts.put(context.getRef().getId().getValue(), context);
        state.log("Synced analysis context " + context.getRef().getId().getValue() + " version " + context.getRef().getVersion().getValue());
    }

    RefreshResultsResponse refresh(final RefreshResultsRequest request) {
        final String contextId = request.getContextRef().getId().getValue();
        final AnalysisContext context = contexts.get(contextId);
        if (context == null || !context.getRef().getVersion().equals(request.getContextRef().getVersion())) {
            return failed("context.sync.required", "The analysis context " + contextId + " has to be synced first.");
        }
        if (request.getToolsCount() != 1 || request.getTools(0) == LicensedToolsConfig.Type.Unknown
                || request.getTools(0) == LicensedToolsConfig.Type.Bridge) {
            return failed("scan.tool.unsupported", "The stand-in controller scans with exactly one of Sigma, Coverity or Black Duck; asked for " + request.getToolsList() + ".");
        }
        final Job job = new Job();
        job.contextId = contextId;
        job.tool = request.getTools(0);
        job.source = request.getTriggerAction() == RefreshResultsRequest.Trigger.OnSave ? FileScanInfo.Source.Auto : FileScanInfo.Source.Manual;
        job.files = request.getFilesList().stream().map(PathOrContent::getPath).filter(p -> !p.isEmpty()).map(Paths::get).collect(Collectors.toList());
        if (job.files.isEmpty() && request.getTier() == RefreshResultsRequest.Tier.Fast) {
            return failed("scan.config.no.files", "A single-file scan needs a file.");
        }
        job.roots = roots(context);
        job.issueSource = request.getTier() == RefreshResultsRequest.Tier.Full ? com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.LocalFull
                : com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.SingleFile;
        final ScanConfig.ScanType.Type scanType = switch (job.tool) {
            case Coverity -> ScanConfig.ScanType.Type.Coverity;
            case Blackduck -> ScanConfig.ScanType.Type.BlackDuck;
            default -> ScanConfig.ScanType.Type.Sigma;
        };
        job.scanConfig = ScanConfig.newBuilder()
                .setScanType(ScanConfig.ScanType.newBuilder().setType(scanType).setName(job.tool.name())).build();
        if (!request.getScanConfigId().isEmpty()) {
            // A scan configuration names itself in the history and may narrow a full scan to its directory.
            final Optional<StoreScanFormRequest> form = ConfigurationServiceImpl.storedForm(state, request.getScanConfigId());
            if (form.isEmpty()) {
                return failed("scan.config.not.found", "No scan configuration is named " + request.getScanConfigId() + ".");
            }
            job.scanConfig = ScanConfig.newBuilder().setConfigId(form.get().getConfigId()).setScanType(form.get().getScanType()).build();
            final String directory = scopeOf(form.get().getGroupsList());
            if (!directory.isBlank()) {
                job.roots = List.of(Paths.get(directory).toAbsolutePath().normalize());
            }
        }
        jobs.put(job.id, job);
        record(job, FileScanInfo.Result.Unspecified, ScanState.State.Running, "");
        executor.execute(() -> run(job, !request.getScanConfigId().isEmpty()));
        return RefreshResultsResponse.newBuilder().setResult(RefreshResultsResponse.Result.Success)
                .setDescription("Scan " + job.id + " started.").build();
    }

    private static RefreshResultsResponse failed(final String code, final String description) {
        return RefreshResultsResponse.newBuilder().setResult(RefreshResultsResponse.Result.Failed)
                .setErrorCode(code).setDescription(description).build();
    }

    private static String scopeOf(final List<ScanForm.ConfigGroup> groups) {
        for (final ScanForm.ConfigGroup group : groups) {
            for (final ScanForm.ConfigField field : group.getFieldsList()) {
                if (ConfigurationServiceImpl.SCOPE_FIELD.equals(field.getId())) {
                    return field.getValue().getValue();
                }
            }
            final String inChildren = scopeOf(group.getChildrenList());
            if (!inChildren.isEmpty()) {
                return inChildren;
            }
        }
        return "";
    }

    /** The context root and every project location named by the capture settings and build tools. */
    private static List<Path> roots(final AnalysisContext context) {
        final Set<String> locations = new LinkedHashSet<>();
        locations.add(context.getContextRoot());
        final CaptureConfiguration capture = context.getCaptureSettings();
        capture.getEmitConfigurationsList().forEach(c -> locations.add(c.getProjectLocation()));
        capture.getBuildCommandsList().forEach(c -> locations.add(c.getProjectLocation()));
        capture.getFileSystemCaptureConfigurationsList().forEach(c -> locations.add(c.getProjectLocation()));
        context.getBuildToolConfigurationsList().stream().map(BuildToolConfiguration::getProjectLocation).forEach(locations::add);
        final List<Path> roots = new ArrayList<>();
        locations.stream().filter(l -> !l.isEmpty()).map(l -> Paths.get(l).toAbsolutePath().normalize()).sorted()
                .forEach(p -> {
                    if (roots.stream().noneMatch(p::startsWith)) {
                        roots.add(p);
                    }
                });
        return roots;
    }

    private void run(final Job job, final boolean withSummaries) {
        final Path scanLog = scanLog(job);
        final List<String> log = new ArrayList<>();
        send(job, RefreshStatus.Status.Running, RefreshStatus.Reason.RefreshResults, "Scanning with " + job.tool);
        try {
            // A given directory stands for every file under it, as the roots do for a scan without paths.
            final List<Path> targets = new ArrayList<>();
            for (final Path root : job.files.isEmpty() ? job.roots : job.files) {
                if (Files.exists(root)) {
                    try (Stream<Path> walk = Files.walk(root)) {
                        walk.filter(p -> Files.isRegularFile(p) && !hidden(root, p)).forEach(targets::add);
                    }
                }
            }
            final Issue.Builder template = Issue.newBuilder().setSource(job.issueSource);
            final List<Issue> found = new ArrayList<>();
            for (final Path target : targets) {
                if (job.cancelled) {
                    break;
                }
                final List<Issue> issues = Rules.scan(target, job.tool, template);
                log.add(target + ": " + issues.size() + " issue(s)");
                found.addAll(issues);
            }
            if (job.cancelled) {
                log.add("Cancelled.");
                finish(job, scanLog, log, FileScanInfo.Result.Cancelled, "Cancelled");
                send(job, RefreshStatus.Status.Cancelled, RefreshStatus.Reason.RefreshResults, "Scan cancelled");
                return;
            }
            merge(job, found);
            log.add(found.size() + " issue(s) found in " + targets.size() + " file(s).");
            finish(job, scanLog, log, FileScanInfo.Result.Succeeded, "");
            send(job, RefreshStatus.Status.Success, RefreshStatus.Reason.RefreshResults, found.size() + " issue(s) found");
            if (withSummaries) {
                send(job, RefreshStatus.Status.Success, RefreshStatus.Reason.GenerateSummaries, "Summaries ready");
            }
        } catch (IOException | RuntimeException e) {
            log.add("Failed: " + e);
            finish(job, scanLog, log, FileScanInfo.Result.Failed, String.valueOf(e.getMessage()));
            send(job, RefreshStatus.Status.Failed, RefreshStatus.Reason.RefreshResults, "Scan failed: " + e.getMessage());
        } finally {
            jobs.remove(job.id);
        }
    }

    private static boolean hidden(final Path root, final Path file) {
        for (final Path part : root.relativize(file)) {
            if (part.toString().startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    private Path scanLog(final Job job) {
        return state.logDir.resolve("scan-" + job.id + ".log");
    }

    private void finish(final Job job, final Path scanLog, final List<String> log, final FileScanInfo.Result result, final String error) {
        try {
            Files.write(scanLog, log, StandardCharsets.UTF_8);
        } catch (IOException e) {
            state.log("Cannot write " + scanLog + ": " + e);
        }
        record(job, result, ScanState.State.Complete, error);
    }

    private void send(final Job job, final RefreshStatus.Status status, final RefreshStatus.Reason reason, final String description) {
        state.results.send(job.contextId, MonitorResultsNotification.newBuilder().setStatus(RefreshStatus.newBuilder()
                .setJobId(job.id)
                .setStatus(status)
                .setReason(reason)
                .setDescription(description)
                .setToolType(job.tool)
                .setScanType(job.scanConfig.getScanType())
                .setScanSource(job.source)
                .setDomain(Rules.domainOf(job.tool))).build());
    }

    void cancel(final List<String> jobIds) {
        for (final String id : jobIds) {
            final Job job = jobs.get(id);
            if (job != null) {
                job.cancelled = true;
                state.log("Cancel requested for scan " + id);
            }
        }
    }

    // ---- history ----

    private String historyFile(final String contextId) {
        return "contexts/" + State.hash(contextId) + "/history.json";
    }

    /** One entry per given path, or one for the context root on a scan without paths; replaced as the job goes on. */
    private synchronized void record(final Job job, final FileScanInfo.Result result, final ScanState.State current, final String error) {
        final List<FileScanInfo> history = new ArrayList<>(history(job.contextId));
        history.removeIf(info -> info.getCurrentState().getScanId().equals(job.id));
        final List<Path> paths = job.files.isEmpty() ? List.of(Paths.get(contexts.get(job.contextId).getContextRoot())) : job.files;
        for (final Path path : paths) {
            final FileScanInfo.Builder info = FileScanInfo.newBuilder()
                    .setFilePath(path.toString())
                    .setTool(LicensedToolsConfig.newBuilder().setType(job.tool).setToolDomain(Rules.domainOf(job.tool)))
                    .setLastResult(result)
                    .setCurrentState(ScanState.newBuilder().setState(current).setScanId(job.id))
                    .setScanLogInfo(ScanLogInfo.newBuilder().setScanLogPath(scanLog(job).toString()))
                    .setAnalysisTime(State.now())
                    .setError(error)
                    .setScanSource(job.source)
                    .setScanConfig(job.scanConfig);
            if (current == ScanState.State.Complete) {
                info.setState(FileScanInfo.State.Complete);
            }
            history.add(info.build());
        }
        state.save(historyFile(job.contextId), ScanInfoResponse.newBuilder().addAllScanInfo(history).build());
    }

    synchronized List<FileScanInfo> history(final String contextId) {
        return state.load(historyFile(contextId), ScanInfoResponse.getDefaultInstance()).getScanInfoList();
    }

    List<FileScanInfo> fileScanInfo(final GetFileScanInfoRequest request) {
        Predicate<FileScanInfo> keep = info -> true;
        for (final FileScanInfoFilterItem item : request.getFilter().getFilterItemsList()) {
            final String value = item.getFilterValue();
            switch (item.getType()) {
                case DomainFilterType -> keep = keep.and(i -> value.isEmpty() || i.getTool().getToolDomain().name().equalsIgnoreCase(value));
                case ScanSource -> keep = keep.and(i -> value.isEmpty() || i.getScanSource().name().equalsIgnoreCase(value));
                case SearchFilterType -> keep = keep.and(i -> contains(i.getFilePath(), value) || contains(i.getTool().getType().name(), value));
                default -> { }
            }
        }
        final Comparator<FileScanInfo> order = switch (request.getSort().getSortField()) {
            case File, Location -> Comparator.comparing(FileScanInfo::getFilePath);
            case LastScanned -> Comparator.comparingLong(i -> i.getAnalysisTime().getSeconds());
            case ScanResult -> Comparator.comparing(i -> i.getLastResult().name());
            case State -> Comparator.comparing(i -> i.getCurrentState().getState().name());
            default -> null;
        };
        return sorted(history(request.getContextId().getValue()).stream().filter(keep), order,
                request.getSort().getSortOrder() == FileScanInfoSortInfo.FileScanInfoSortOrder.Descending);
    }

    private static <T> List<T> sorted(final Stream<T> items, final Comparator<T> order, final boolean descending) {
        if (order == null) {
            return items.collect(Collectors.toList());
        }
        return items.sorted(descending ? order.reversed() : order).collect(Collectors.toList());
    }

    private static boolean contains(final String text, final String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    // ---- results ----

    private Map<FileScanInfo.Source, Map<String, Issue>> results(final String contextId) {
        return results.computeIfAbsent(contextId, id -> {
            final Map<FileScanInfo.Source, Map<String, Issue>> bySource = new EnumMap<>(FileScanInfo.Source.class);
            for (final FileScanInfo.Source source : List.of(FileScanInfo.Source.Manual, FileScanInfo.Source.Auto)) {
                final Map<String, Issue> issues = new LinkedHashMap<>();
                state.load(resultsFile(id, source), GetResultsResponse.getDefaultInstance()).getIssuesList()
                        .forEach(issue -> issues.put(idOf(issue), issue));
                bySource.put(source, issues);
            }
            return bySource;
        });
    }

    private static String resultsFile(final String contextId, final FileScanInfo.Source source) {
        return "contexts/" + State.hash(contextId) + "/results-" + source + ".json";
    }

    private void saveResults(final String contextId, final FileScanInfo.Source source) {
        state.save(resultsFile(contextId, source),
                GetResultsResponse.newBuilder().addAllIssues(results(contextId).get(source).values()).build());
    }

    static String idOf(final Issue issue) {
        return issue.hasComponent() ? issue.getComponent().getId().getId() : issue.getCoverity().getIssueId();
    }

    private static String fileOf(final Issue issue) {
        return issue.hasComponent()
                ? issue.getComponent().getOccurrences(0).getLocation().getPath()
                : issue.getCoverity().getOccurrences(0).getFilePath();
    }

    /** The new findings replace the tool's earlier ones for the scanned files and directories (all of them on a scan without paths). */
    private synchronized void merge(final Job job, final List<Issue> found) {
        final Map<String, Issue> issues = results(job.contextId).get(job.source);
        final Map<String, Issue> previous = new HashMap<>(issues);
        issues.values().removeIf(issue -> issue.getTool().getType() == job.tool
                && (job.files.isEmpty() || job.files.stream().anyMatch(Paths.get(fileOf(issue))::startsWith)));
        for (final Issue issue : found) {
            final Issue before = previous.get(idOf(issue));
            final Issue.Builder merged = issue.toBuilder().setLastDetected(State.now());
            if (before != null) {
                merged.setFirstDetected(before.getFirstDetected());
                if (before.hasDismissedOn()) {
                    merged.setDismissedOn(before.getDismissedOn());
                }
            } else {
                merged.setFirstDetected(State.now());
            }
            issues.put(idOf(issue), merged.build());
        }
        saveResults(job.contextId, job.source);
    }

    synchronized List<Issue> results(final GetResultsRequest request) {
        final Map<FileScanInfo.Source, Map<String, Issue>> bySource = results(request.getContextId().getValue());
        Set<FileScanInfo.Source> sources = bySource.keySet();
        Predicate<Issue> keep = issue -> true;
        boolean dismissed = false;
        for (final FilterItem item : request.getFilter().getFilterItemsList()) {
            final String value = item.getFilterValue();
            switch (item.getType()) {
                case ScanSource, Source -> sources = bySource.keySet().stream()
                        .filter(s -> s.name().equalsIgnoreCase(value)).collect(Collectors.toSet());
                case AnyFilter -> keep = keep.and(i -> value.isEmpty() || contains(fileOf(i), value) || contains(i.toString(), value));
                case FileScope -> keep = keep.and(i -> Paths.get(fileOf(i)).equals(Paths.get(value)));
                case Dismissed -> dismissed = true;
                case Tool -> keep = keep.and(i -> value.isEmpty() || i.getTool().getType().name().equalsIgnoreCase(value));
                default -> { }
            }
        }
        // Without the Dismissed scope the dismissed issues are hidden; with it only they are listed.
        final boolean onlyDismissed = dismissed;
        keep = keep.and(i -> i.hasDismissedOn() == onlyDismissed);
        final Comparator<Issue> order = switch (request.getSort().getSortField()) {
            case Impact -> Comparator.comparingInt(i -> (i.hasComponent() ? i.getComponent().getComponentSeverity() : i.getCoverity().getSeverity()).getNumber());
            case Type -> Comparator.comparing(i -> i.hasComponent() ? i.getComponent().getName() : i.getCoverity().getOccurrences(0).getType().getName());
            case FilePath -> Comparator.comparing(Analysis::fileOf);
            case FirstDetected -> Comparator.comparingLong(i -> i.getFirstDetected().getSeconds());
            case DismissedOn -> Comparator.comparingLong(i -> i.getDismissedOn().getSeconds());
            default -> null;
        };
        return sorted(sources.stream().flatMap(s -> bySource.get(s).values().stream()).filter(keep), order,
                request.getSort().getSortOrder() == SortInfo.SortOrder.Descending);
    }

    /** Changes the stored dismissed state; answers the ids that are not among the context's issues. */
    synchronized List<String> dismiss(final DismissIssuesRequest request) {
        final String contextId = request.getContextId().getValue();
        final List<String> failed = new ArrayList<>();
        final Set<LicensedToolsConfig.ToolDomainType> domains = new LinkedHashSet<>();
        for (final String id : request.getIssueIdsList()) {
            boolean changed = false;
            for (final Map.Entry<FileScanInfo.Source, Map<String, Issue>> entry : results(contextId).entrySet()) {
                final Issue issue = entry.getValue().get(id);
                if (issue != null) {
                    final Issue.Builder builder = issue.toBuilder();
                    if (request.getDismiss()) {
                        builder.setDismissedOn(State.now());
                    } else {
                        builder.clearDismissedOn();
                    }
                    entry.getValue().put(id, builder.build());
                    saveResults(contextId, entry.getKey());
                    domains.add(issue.getTool().getToolDomain());
                    changed = true;
                }
            }
            if (!changed) {
                failed.add(id);
            }
        }
        state.log((request.getDismiss() ? "Dismissed " : "Restored ") + request.getIssueIdsList() + " with comment: " + request.getComment());
        if (!domains.isEmpty()) {
            state.results.send(contextId, MonitorResultsNotification.newBuilder().setStatus(RefreshStatus.newBuilder()
                    .setJobId(UUID.randomUUID().toString())
                    .setStatus(RefreshStatus.Status.Success)
                    .setReason(RefreshStatus.Reason.DismissStatusChanged)
                    .setScanSource(FileScanInfo.Source.Manual)
                    .setDomain(domains.size() == 1 ? domains.iterator().next() : LicensedToolsConfig.ToolDomainType.UNKNOWN)).build());
        }
        return failed;
    }

    void shutdown() {
        jobs.values().forEach(job -> job.cancelled = true);
        executor.shutdownNow();
    }
}
