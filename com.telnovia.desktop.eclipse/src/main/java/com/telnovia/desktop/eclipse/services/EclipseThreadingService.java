/*
 * Maps the shared threading abstraction onto SWT and Eclipse Jobs. A thread counts as the main
 * thread when it has a current Display. The main executor posts work with Display.asyncExec, and
 * the background executor wraps each task in its own system Job tagged with a shared family. Two
 * stateless futures implement thread switching: each is done when the caller is already on the
 * target thread, and otherwise reroutes its listeners through UIExecutors. dispatchEvents pumps
 * the SWT event loop until a predicate holds, and while it runs it resumes a suspended job manager
 * but lets only jobs of this family proceed.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.telnovia.desktop.core.services.concurrent.AbstractThreadingService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.UIExecutors;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnstableApiUsage", "NullableProblems"})
public class EclipseThreadingService extends AbstractThreadingService {
    // Job family token compared by reference in belongsTo. dispatchEvents uses it to tell this
    // service's jobs apart from all others.
    static final Object SYNOPSYS_BACKGROUND_FAMILY = new Object();

    private static final ListeningExecutorService MAIN_THREAD = MoreExecutors.listeningDecorator(new AbstractExecutorService() {
        @Override
        public void execute(@NotNull Runnable command) {
            // Once the workbench display is disposed, commands passed here are not run.
            Display d = PlatformUI.getWorkbench().getDisplay();
            if (!d.isDisposed()) {
                d.asyncExec(command);
            }
        }

        @NotNull
        @Override
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        // This executor cannot be shut down. It reports itself terminated and shut down exactly
        // when the default display is disposed.
        @Override
        public boolean isTerminated() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean isShutdown() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException();
        }
    });

    private static final ListeningExecutorService BACKGROUND_THREAD = MoreExecutors.listeningDecorator(new AbstractExecutorService() {
        @Override
        public void execute(@NotNull Runnable command) {
            // Each command gets its own Job. The Job runs the command on a job-manager worker
            // thread, which has no Display, so isBackgroundThread is true there.
            Job job = new Job("Synopsys Desktop Background Job") {
                @Override
                protected IStatus run(final IProgressMonitor monitor) {
                    command.run();
                    return Status.OK_STATUS;
                }

                @Override
                public boolean belongsTo(Object family) {
                    // The family check uses identity, so only the exact token object matches. Any
                    // other family falls back to the Job default.
                    if (family == SYNOPSYS_BACKGROUND_FAMILY) {
                        return true;
                    } else {
                        return super.belongsTo(family);
                    }
                }
            };
            // Marking the job as a system job keeps it out of the progress UI.
            job.setSystem(true);
            job.schedule();
        }

        @NotNull
        @Override
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        // Lifecycle here follows the display, the same as the main executor, even though the work
        // runs in Jobs.
        @Override
        public boolean isTerminated() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean isShutdown() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException();
        }
    });

    // Whether this future is done depends on the calling thread, so one shared instance can be
    // done for one caller and pending for another. get never blocks, and cancel always fails.
    private static final ListenableFuture<Void> SWITCH_TO_MAIN_THREAD = new ListenableFuture<Void>() {

        @Override
        public boolean isDone() {
            if (Display.getCurrent() != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Void get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public void addListener(@NotNull Runnable listener, @NotNull Executor executor) {
            // On the main thread the listener is handed straight to its executor. Elsewhere a task
            // submitted to UIExecutors.mainThread() performs that handoff.
            if (isDone()) {
                executor.execute(listener);
            } else {
                UIExecutors.mainThread().submit(() -> executor.execute(listener));
            }
        }
    };

    // Mirror of SWITCH_TO_MAIN_THREAD: done exactly when the caller has no current Display.
    private static final ListenableFuture<Void> SWITCH_TO_BACKGROUND_THREAD = new ListenableFuture<Void>() {

        @Override
        public boolean isDone() {
            if (Display.getCurrent() == null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Void get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public void addListener(@NotNull Runnable listener, @NotNull Executor executor) {
            if (isDone()) {
                executor.execute(listener);
            } else {
                // From the main thread, the handoff to the listener's executor is made from a task
                // on UIExecutors.backgroundThread().
                UIExecutors.backgroundThread().submit(() -> executor.execute(listener));
            }
        }
    };

    public boolean isMainThread() {
        if (Display.getCurrent() != null) {
            return true;
        }
        return false;
    }

    // This is the exact complement of isMainThread, so every thread is one or the other.
    public boolean isBackgroundThread() {
        if (Display.getCurrent() == null) {
            return true;
        }
        return false;
    }

    @Override
    public ListenableFuture<Void> switchToMainThreadAsync() {
        // The future holds no state, so one instance serves every caller.
        return SWITCH_TO_MAIN_THREAD;
    }

    @Override
    public ListenableFuture<Void> switchToBackgroundThreadAsync() {
        return SWITCH_TO_BACKGROUND_THREAD;
    }

    @Override
    public <State> void dispatchEvents(@NotNull Predicate<? super State> isCompleted, State state, @Nullable ListenableFuture<?> future) {
        // Must be called on the main thread, which Threading.ensureMainThread checks, because the
        // loop below reads and dispatches this display's events.
        Threading.ensureMainThread();
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (future != null) {
            // When the future completes, Display.wake runs on the completing thread and ends any
            // display.sleep below, so the predicate is checked again promptly.
            future.addListener(display::wake, UIExecutors.directExecutor());
        }

        // The queue is concurrent because aboutToRun fires on job-manager threads while the
        // finally block reads it on the main thread.
        Queue<Job> jobsToWake = new ConcurrentLinkedQueue<>();
        IJobChangeListener listener = null;
        // while the job manager is suspended, let only Synopsys jobs run and put all others to sleep
        if (Job.getJobManager().isSuspended()) {
            listener = new JobChangeAdapter() {
                @Override
                public void aboutToRun(IJobChangeEvent event) {
                    boolean synopsysDesktopJob = event.getJob().belongsTo(SYNOPSYS_BACKGROUND_FAMILY);
                    if (!synopsysDesktopJob) {
                        event.getJob().sleep();
                        jobsToWake.add(event.getJob());
                    }
                }
            };
            // The listener is registered before resume so that no job can start without being
            // seen.
            Job.getJobManager().addJobChangeListener(listener);
            Job.getJobManager().resume();
        }

        try {
            // The loop ends when the predicate holds or the display is disposed. readAndDispatch
            // returns false when no event is waiting, and the thread then sleeps until an event or
            // a wake arrives.
            while (!isCompleted.apply(state) && !display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } finally {
            // This cleanup runs only if the manager was suspended on entry, and it also runs if
            // the predicate throws. Suspension is restored first, then the listener is removed,
            // then every job put to sleep is woken.
            if (listener != null) {
                Job.getJobManager().suspend();
                Job.getJobManager().removeJobChangeListener(listener);
                for (Job job : jobsToWake) {
                    job.wakeUp();
                }
            }
        }
    }

    @Override
    protected ListeningExecutorService getMainThreadExecutorServiceImpl() {
        return MAIN_THREAD;
    }

    @Override
    protected ListeningExecutorService getBackgroundThreadExecutorServiceImpl() {
        return BACKGROUND_THREAD;
    }

    @Override
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        // After the base join completes, any pending UI events are drained on the main thread. The
        // result is true if the base reported true or at least one event was dispatched. For
        // example, joined false with two events handled gives true, and joined false with an empty
        // queue gives false.
        return MoreFutures.transformAsync(super.joinPendingOperationsAsync(), joined -> {
            return Threading.runOnMainThreadAsync((Function<Void, Boolean>) input -> {
                Display display = Display.getCurrent();
                boolean anyMessages = false;
                // The loop repeats until readAndDispatch finds no more events or the display is
                // disposed.
                while (!display.isDisposed() && display.readAndDispatch()) {
                    anyMessages = true;
                }
                if (anyMessages || joined) {
                    return true;
                } else {
                    return false;
                }
            });
        });
    }
}
