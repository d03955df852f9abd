/*
 * Base for threading services; it tracks pending work so that callers can wait for all of it. The
 * main and background executors from the subclass are wrapped lazily in TrackingExecutorService,
 * which records each submitted future until it completes, and trackFuture records futures
 * directly. joinPendingOperationsAsync snapshots every tracked future, waits on them, and yields
 * true if any existed, false if none, or a failed future with an AggregateException. reset drops
 * both cached wrappers so the next getter call builds new ones from the Impl methods.
 */
package com.telnovia.desktop.core.services.concurrent;

import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ForwardingListeningExecutorService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.telnovia.desktop.core.models.exceptions.AggregateException;
import com.telnovia.desktop.core.services.BackgroundWorkStateProvider;
import com.telnovia.desktop.core.services.DelayedPlugInStateProvider;
import com.telnovia.desktop.core.services.ThreadingService;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractThreadingService implements ThreadingService, BackgroundWorkStateProvider, DelayedPlugInStateProvider {

    /**
     * Collection of the pending futures tracked directly by this {@link ThreadingService}.
     */
    private final ConcurrentHashMap<ListenableFuture<?>, Boolean> futures = new ConcurrentHashMap<>();
    /**
     * Null until the first getter call and again after reset; once set, it holds the tracking
     * wrapper, never the raw executor.
     */
    private ListeningExecutorService mainThreadExecutorService;
    private ListeningExecutorService backgroundThreadExecutorService;

    protected AbstractThreadingService() {}

    @Override
    public abstract boolean isMainThread();

    @Override
    public boolean isBackgroundThread() {
        // Any thread that is not the main thread counts as background.
        return !isMainThread();
    }

    @Override
    public final ListeningExecutorService getMainThreadExecutorService() {
        // The field is read once into a local, so the null check and the return use the same
        // value.
        ListeningExecutorService executorService = mainThreadExecutorService;
        if (executorService == null) {
            executorService = getMainThreadExecutorServiceImpl();
            // Wrapping makes every task submitted through the returned service visible to
            // joinPendingOperationsAsync.
            executorService = new TrackingExecutorService(executorService);
            mainThreadExecutorService = executorService;
        }

        return executorService;
    }

    @Override
    public final ListeningExecutorService getBackgroundThreadExecutorService() {
        ListeningExecutorService executorService = backgroundThreadExecutorService;
        if (executorService == null) {
            executorService = getBackgroundThreadExecutorServiceImpl();
            executorService = new TrackingExecutorService(executorService);
            backgroundThreadExecutorService = executorService;
        }

        return executorService;
    }

    @Override
    public abstract ListenableFuture<Void> switchToMainThreadAsync();

    @Override
    public abstract ListenableFuture<Void> switchToBackgroundThreadAsync();

    @Override
    public abstract <State> void dispatchEvents(@NotNull Predicate<? super State> message, State args, @Nullable ListenableFuture<?> prerequisite);

    @Override
    @NotNull
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        // instanceof is false when the field is null, which happens before first use or after
        // reset, so that executor then contributes no futures.
        var mainExecutor = mainThreadExecutorService instanceof TrackingExecutorService
                ? (TrackingExecutorService) mainThreadExecutorService
                : null;
        var backgroundExecutor = backgroundThreadExecutorService instanceof TrackingExecutorService
                ? (TrackingExecutorService) backgroundThreadExecutorService
                : null;

        // The futures are copied as a snapshot, so work tracked after this point is not awaited;
        // for example, two direct futures plus one on the main executor give an array of three.
        var currentFutures = new ArrayList<ListenableFuture<?>>(futures.keySet());
        if (mainExecutor != null) {
            currentFutures.addAll(mainExecutor.futures.keySet());
        }

        if (backgroundExecutor != null) {
            currentFutures.addAll(backgroundExecutor.futures.keySet());
        }

        // With nothing pending, this completes at once with false and skips the aggregation below.
        if (currentFutures.isEmpty()) {
            return Futures.immediateFuture(false);
        }

        ListenableFuture<ImmutableList<ListenableFuture<?>>> all = Async.allAsync(Iterables.toArray(currentFutures, ListenableFuture.class));

        return MoreFutures.transformAsync(all, given -> {
            ImmutableList<ListenableFuture<?>> input = given;
            ImmutableList.Builder<Throwable> failedFutures = ImmutableList.builder();
            for (ListenableFuture<?> future : input) {
                // Cancelled futures count neither as failures nor as successes.
                if (future.isCancelled()) {
                    continue;
                }

                try {
                    Threading.getCompleted(future);
                } catch (Throwable t) {
                    // Every throwable from a future's outcome is collected, so a single failure
                    // does not hide the others.
                    failedFutures.add(t);
                }
            }

            var exceptions = failedFutures.build();
            if (exceptions.isEmpty()) {
                // The result is true whenever anything was pending, even if all of it was
                // cancelled; for example, three futures with one cancelled and two succeeded give
                // true.
                return Futures.immediateFuture(!input.isEmpty());
            }

            // Two failed futures yield one AggregateException that holds both throwables.
            return Futures.immediateFailedFuture(new AggregateException(exceptions));
        });
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Waits for the same pending work but maps the Boolean to null; it does not clear the
        // cached executors, which only reset does.
        return MoreFutures.transform(joinPendingOperationsAsync(), Functions.constant(null));
    }

    @Override
    public void reset() {
        // Futures tracked by the dropped wrappers can no longer be seen by
        // joinPendingOperationsAsync, but the service's own futures map is kept.
        mainThreadExecutorService = null;
        backgroundThreadExecutorService = null;
        Threading.reset();
    }

    /**
     * Gets the default {@link ListeningExecutorService} for the user interface main thread.
     *
     * @see #getMainThreadExecutorService()
     */
    protected abstract ListeningExecutorService getMainThreadExecutorServiceImpl();

    /**
     * Gets the default {@link ListeningExecutorService} for background work.
     *
     * @see #getBackgroundThreadExecutorService()
     */
    protected abstract ListeningExecutorService getBackgroundThreadExecutorServiceImpl();

    /**
     * Tracks the {@link ListenableFuture} for the platform state provider methods.
     */
    @NotNull
    <T> ListenableFuture<T> trackFuture(@NotNull final ListenableFuture<T> future) {
        // Records the future in this service's own map, which joinPendingOperationsAsync always
        // includes.
        return trackFuture(future, futures);
    }

    /**
     * Tracks the {@link ListenableFuture} for the platform state provider methods.
     */
    @NotNull
    private static <T> ListenableFuture<T> trackFuture(
            @NotNull final ListenableFuture<T> future,
            @NotNull final ConcurrentMap<ListenableFuture<?>, Boolean> futures) {
        // put returns null only on the first insertion, so a future tracked twice gets just one
        // removal callback; either outcome removes the entry.
        if (futures.put(future, true) == null) {
            MoreFutures.addCallback(
                    future,
                    new FutureCallback<T>() {
                        @Override
                        public void onSuccess(T result) {
                            futures.remove(future);
                        }

                        @Override
                        public void onFailure(@NotNull Throwable t) {
                            futures.remove(future);
                        }
                    });
        }

        return future;
    }

    /**
     * Forwards all work to the delegate, and routes every submit variant through trackFuture so
     * that its own futures map lists the unfinished tasks.
     */
    private static class TrackingExecutorService extends ForwardingListeningExecutorService {

        @NotNull
        private final ListeningExecutorService delegate;

        private final ConcurrentHashMap<ListenableFuture<?>, Boolean> futures = new ConcurrentHashMap<>();

        private TrackingExecutorService(@NotNull final ListeningExecutorService delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(@NotNull Runnable command) {
            // Routing execute through submit means fire-and-forget runnables are tracked too, and
            // any exception they throw is held in the future instead of reaching the thread.
            submit(command);
        }

        @Override
        @NotNull
        public <T> ListenableFuture<T> submit(@NotNull final Callable<T> task) {
            return trackFuture(super.submit(task), futures);
        }

        @Override
        @NotNull
        public ListenableFuture<?> submit(@NotNull final Runnable task) {
            return trackFuture(super.submit(task), futures);
        }

        @Override
        @NotNull
        public <T> ListenableFuture<T> submit(Runnable task, T result) {
            return trackFuture(super.submit(task, result), futures);
        }

        @NotNull
        public ListenableFuture<Void> shutdownAsync() {
            // Waits on a snapshot of the tracked futures with Futures.allAsList, which fails if
            // any input fails, and maps the result to null; the delegate itself is not shut down.
            List<ListenableFuture<?>> currentFutures = new ArrayList<>(futures.keySet());
            return MoreFutures.transform(Futures.allAsList(currentFutures), Functions.constant(null));
        }

        @Override
        protected ListeningExecutorService delegate() {
            return delegate;
        }
    }
}
