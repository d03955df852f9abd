/*
 * Shows Eclipse background jobs as progress indicators for scans reported by the scan state
 * service. The constructor subscribes to scan state events: queued, running and cancelling events
 * start or update an indicator, and a complete event removes it. Each indicator is a Job that
 * polls the shared map every 200 ms and finishes once its id is gone, so removing the map entry is
 * what ends the job. Cancelling from the Eclipse UI removes the entry and asks the controller's
 * analysis service to cancel that scan job. All map access goes through synchronized methods.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ProgressNotificationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;

import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jetbrains.annotations.NotNull;

/**
 * Plug-in implementation for {@link ProgressNotificationService}. Registered jobs are
 * added to registeredJobMap (within <code>startProgressIndicator</code>) and removed (within <code>stopProgressIndicator</code>).
 */
public class EclipseProgressNotificationServiceImpl extends ProviderBase implements ProgressNotificationService, PlugInStateProvider {
    /**
     * Job family reported by belongsTo, so callers can find or wait on every indicator job through
     * the Eclipse job manager.
     */
    public static final String PROGRESS_NOTIFICATION_JOB_FAMILY = "progressNotificationJobFamily";

    private static final CSLogger logger = Logger.getLogger(EclipseProgressNotificationServiceImpl.class.getName());

    /**
     * Maps each job id to its indicator job. It is guarded by this object's lock and shared
     * between event handling and the indicator threads.
     */
    private final HashMap<String, SynopsysProcessIndicator> registeredJobMap;

    public EclipseProgressNotificationServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        registeredJobMap = new HashMap<>();
        ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        scanStateService.subscribe(this::onScanStateChanged);
    }

    /**
     * Starts the progress indicator for the job with the specified job id and message.
     */
    public synchronized void startProgressIndicator(String jobId, String message, boolean canCancel) {
        // A known id only gets its text updated. A non-cancellable event for an unknown id does
        // nothing, because the update skips unregistered ids. Only a new cancellable id gets a
        // job.
        if (isProgressIndicatorRegistered(jobId) || !canCancel) {
            updateProgressIndicatorMessage(jobId, message);
        } else {
            SynopsysProcessIndicator job = createWatchingJob(message, jobId);
            // The id is registered before scheduling so that the job's polling loop sees it and
            // keeps running.
            registeredJobMap.put(jobId, job);
            job.schedule();
        }
    }

    public synchronized void stopProgressIndicator(String jobId) {
        // Removing the entry is the stop signal: the job's loop notices it within about 200 ms and
        // returns.
        registeredJobMap.remove(jobId);
    }

    public synchronized void stopAllProgressIndicators() {
        // Ends every running indicator the same way, by emptying the map.
        registeredJobMap.clear();
    }

    public synchronized boolean isProgressIndicatorRegistered(String jobId) {
        return registeredJobMap.containsKey(jobId);
    }

    public synchronized void updateProgressIndicatorMessage(String jobId, String newMessage) {
        if (isProgressIndicatorRegistered(jobId)) {
            // Renames the job and, once the job is running, its monitor's task name.
            registeredJobMap.get(jobId).setMessage(newMessage);
        }
    }

    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Completes at once; indicator jobs wind down on their own after the map is cleared.
        stopAllProgressIndicators();
        return MoreFutures.immediateNull();
    }

    public synchronized int getJobCount() {
        return registeredJobMap.size();
    }

    private synchronized void onScanStateChanged(ScanStateChangedEvent event) {
        // Other scan states are ignored and leave any indicator as it is.
        switch (event.scanState()) {
            case QUEUED:
            case RUNNING:
            case CANCELLING:
                startProgressIndicator(event.jobId(), event.message(), event.canCancel());
                break;
            case COMPLETE:
                stopProgressIndicator(event.jobId());
                break;
        }
    }

    /**
     * Kept overridable so a subclass can supply its own indicator job.
     */
    protected SynopsysProcessIndicator createWatchingJob(String name, String jobId) {
        return new SynopsysProcessIndicator(name, jobId);
    }

    protected class SynopsysProcessIndicator extends Job {
        private final String jobId;
        /**
         * Set when run starts and null before that, so until then setMessage only renames the job.
         */
        private IProgressMonitor monitor;

        public SynopsysProcessIndicator(String name, String jobId) {
            super(name);
            this.jobId = jobId;
        }

        public void setMessage(String message) {
            setName(message);

            if (monitor != null) {
                monitor.setTaskName(message);
            }
        }

        protected IStatus run(IProgressMonitor progressMonitor) {
            monitor = progressMonitor;
            // An unknown amount of total work gives an indeterminate progress display.
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

            // Each check takes the service lock only briefly, so the sleeping job does not block
            // event handling.
            while (isProgressIndicatorRegistered(jobId)) {
                try {
                    Thread.sleep(200);
                    // A user cancel marks the monitor. cancel() then triggers canceling(), which
                    // removes the entry and so ends this loop.
                    if (monitor.isCanceled()) {
                        cancel();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is logged and polling continues; only removal of the id ends
                    // the loop.
                    logger.warn("Job with id " + jobId + " interrupted", e);
                }
            }

            final MessageService messageService = getServiceProvider().getService(MessageService.class);
            // Returns OK even after a cancel, with the completion message text formatted with the
            // job id.
            return new Status(IStatus.OK, "com.telnovia.desktop.eclipse", MessageFormat.format(messageService.getMessage("JobCompletedTitle"), jobId));
        }

        protected void canceling() {
            // Acts only while the id is registered, so a repeated cancel, or a cancel after
            // completion, sends nothing to the controller.
            if (isProgressIndicatorRegistered(jobId)) {
                stopProgressIndicator(jobId);

                // If no analysis service is present, the indicator is still removed but no cancel
                // request is sent.
                getServiceProvider().getService(ControllerClientService.class).getAnalysisService().ifPresent(analysisService -> {
                    CancelRequest request = CancelRequest.newBuilder().addJobs(jobId).build();
                    analysisService.cancelJobs(request);
                });
            }
        }

        @Override
        public boolean belongsTo(Object family) {
            return PROGRESS_NOTIFICATION_JOB_FAMILY.equals(family);
        }
    }
}
