/*
 * Builds, caches and syncs an analysis context made of capture settings and build-tool
 * configurations, with a version derived from hashes of their serialized bytes. Subclasses supply
 * the resources, open projects, context id and context root. getAnalysisContext rebuilds the
 * cached context under a lock while the stale flags ask for it, then syncs the result with the
 * analysis service outside the lock when its version changed. A sync is followed by a background
 * refresh of installed-tool state and, if no local tool is available, an entitlement check.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.BuildToolConfigurationService;
import com.telnovia.desktop.core.services.CaptureConfigurationService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextResponse;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractAnalysisContextService extends ProviderBase implements AnalysisContextService {

    private static final CSLogger logger = Logger.getLogger(AbstractAnalysisContextService.class.getName());
    /**
     * Guarded by contextLock; each refresh replaces it with a newly built immutable context rather
     * than changing it in place.
     */
    private AnalysisContext            context;

    private final Object               contextLock         = new Object();

    /**
     * Both flags start true, so the first getAnalysisContext call builds the capture settings and
     * the build-tool configurations.
     */
    private final AtomicBoolean isCaptureStale = new AtomicBoolean(true);
    private final AtomicBoolean isBuildToolStale = new AtomicBoolean(true);

    public AbstractAnalysisContextService(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
        // An empty context lets getAnalysisContext read the current version before anything has
        // been built.
        context = AnalysisContext.newBuilder().build();
    }

    private AnalysisContext buildContext(CaptureConfiguration captureSettings, List<BuildToolConfiguration> buildToolConfigurations) {
        logger.info("buildContext");
        final AnalysisContext.Id id = getAnalysisContextId();
        final byte[] bytes = captureSettings.toByteArray();
        final int captureSettingsHash = Arrays.hashCode(bytes);
        // The per-configuration hashes are summed, so their order does not change the result, and
        // overflow wraps silently.
        final int buildToolConfigurationsHash = buildToolConfigurations.stream().map(x -> Arrays.hashCode(x.toByteArray())).mapToInt(Integer::intValue).sum();
        // The version is the decimal string of the combined hash, so equal settings give an equal
        // version and a change is seen as a different string.
        final AnalysisContext.Version version = AnalysisContext.Version.newBuilder().setValue(Integer.toString(combineHashValues(captureSettingsHash, buildToolConfigurationsHash))).build();
        final AnalysisContext.Ref contextReference = AnalysisContext.Ref.newBuilder().setVersion(version).setId(id).build();
        return AnalysisContext.newBuilder().setRef(contextReference).setCaptureSettings(captureSettings).addAllBuildToolConfigurations(buildToolConfigurations).setContextRoot(getContextRoot()).build();
    }

    private CaptureConfiguration buildCaptureSettings() {
        final ImmutableSortedSet<Resource> sortedSet = getResourceSetForProject();
        return getServiceProvider().getService(CaptureConfigurationService.class).getCaptureConfiguration(sortedSet);
    }

    private List<BuildToolConfiguration> buildBuildToolConfigurations() {
        final ImmutableSet<Project> projectsSet = getOpenProjects();
        return getServiceProvider().getService(BuildToolConfigurationService.class).getBuildToolConfigurations(projectsSet);
    }

    protected abstract ImmutableSortedSet<Resource> getResourceSetForProject();

    protected abstract ImmutableSet<Project> getOpenProjects();

    public abstract ListenableFuture<ImmutableSet<Resource>> getOpenProjectResourcesAsync();

    protected abstract AnalysisContext.Id getAnalysisContextId();

    @Override
    public String getProjectLevelCoverityConfPath() {
        // The path is joined as a string, and separatorsToSystem turns any forward or back slashes
        // into the platform separator.
        return FilenameUtils.separatorsToSystem(getContextRoot() + File.separator + "coverity.conf");
    }

    @Override
    public AnalysisContext.Ref getContextRef() {
        return getAnalysisContext().getRef();
    }

    @Override
    public AnalysisContext.Id getContextId() {
        return getAnalysisContextId();
    }

    @Override
    public AnalysisContext getAnalysisContext() {
        final boolean hasContextChanged;
        final AnalysisContext context;
        // The old version is read before the refreshes, so a rebuild that produces different
        // settings shows up as a changed version string.
        synchronized (contextLock) {
            final String contextHash = this.context.getRef().getVersion().getValue();
            // Capture settings are refreshed first, so a build-tool rebuild that follows reuses
            // the capture settings just built.
            boolean hasCaptureChanged = refreshCaptureSettingsIfNecessary();
            refreshBuildToolConfigurationsIfNecessary();
            // The context is copied to a local so the sync below runs on this snapshot without
            // holding the lock during the remote call.
            context = this.context;
            hasContextChanged = hasCaptureChanged || !this.context.getRef().getVersion().getValue().equals(contextHash);
        }


        if (hasContextChanged) {
            logger.trace("Analysis context has changed.. Syncing AnalysisContext");
            // The sync runs on the calling thread; the context is returned only after it finishes
            // or fails.
            doSyncContext(context);
        } else {
            logger.trace("Analysis context has not changed");
        }

        return context;
    }

    private void doSyncContext(final AnalysisContext context) {
        final AnalysisService analysisService = getServiceProvider().getService(ControllerClientService.class).getAnalysisService().orElse(null);

        // When the service is absent the method returns before the background tool update and
        // entitlement check.
        if (analysisService == null) {
            logger.error(MessageFormat.format("Sync failed for {0} - AnalysisService is unavailable", context.getRef().getId().getValue()));
            return;
        }


        SyncAnalysisContextRequest request = SyncAnalysisContextRequest.newBuilder().setContext(context).build();
        SyncAnalysisContextResponse response;
        try {
            response = analysisService.syncAnalysisContext(request);
            // Both a Failed status and an exception are only logged; the background steps below
            // still run.
            if (response.getStatus() == SyncAnalysisContextResponse.Status.Failed)
                logger.warn(MessageFormat.format("Failed to sync status for context with ID: {0}", context.getRef().getId().getValue()));
        } catch (Exception e) {
            logger.warn(MessageFormat.format("Failed to sync status for context with ID: {0}", context.getRef().getId().getValue()), e);
        }

        // The installed-tool update runs first on a background thread, and the entitlement check
        // follows only when no local tool is available.
        Fluent.beginOnBackgroundThread().then((Supplier<ArrayList>) () -> getServiceProvider().getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(context.getRef().getId())).then((Runnable) () -> {
            if (!getServiceProvider().getService(ToolStateService.class).isAnyLocalToolAvailable()) {
                getServiceProvider().getService(EntitlementService.class).checkEntitlements();
            }
        });
    }

    private boolean refreshBuildToolConfigurationsIfNecessary() {
        // While this flag is set, the build-tool configurations are rebuilt on every call, keeping
        // the existing capture settings.
        if (isBuildToolStale.get()) {
            context = buildContext(context.getCaptureSettings(), buildBuildToolConfigurations());
            return true;
        }
        return false;
    }

    private boolean refreshCaptureSettingsIfNecessary() {
        // getAndSet clears the flag as it is consumed, so a markCaptureAsStale call made after
        // this point still causes a rebuild on the next call.
        if (isCaptureStale.getAndSet(false)) {
            context = buildContext(buildCaptureSettings(), context.getBuildToolConfigurationsList());
            return true;
        }
        return false;
    }

    @Override
    public void markCaptureAsStale() {
        // Lock-free, so any thread may call it; the rebuild happens on the next
        // getAnalysisContext.
        isCaptureStale.set(true);
    }

    /**
     * For example, hashes 1 and 2 give 37*17+1 = 630, then 37*630+2 = 23312; overflow wraps
     * silently.
     */
    private int combineHashValues(int hash1, int hash2) {
        int tmp = 17;
        tmp = 37 * tmp + hash1;
        tmp = 37 * tmp + hash2;
        return tmp;
    }
}
