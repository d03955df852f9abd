package com.telnovia.desktop.core.services;

import com.google.common.base.Predicate;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides various methods for managing multithreading within the plugin.
 *
 */
public interface ThreadingService {

    /**
     * Indicates whether the calling thread is a thread that can be used to process user interface actions (aka UI
     * thread).
     *
     * @return {@code true} if the calling thread is a UI thread; otherwise {@code false}.
     */
    boolean isMainThread();

    /**
     * Indicates whether the calling thread is <em>not</em> a thread that can be used to process user interface actions
     * (aka UI thread).
     *
     * @return {@code true} if the calling thread is <em>not</em> a UI thread; otherwise {@code false}.
     */
    boolean isBackgroundThread();

    /**
     * Gets the {@link ListeningExecutorService} for the user interface main thread. This method should only be used to
     * perform simple UI operations.
     */
    ListeningExecutorService getMainThreadExecutorService();

    /**
     * Gets the {@link ListeningExecutorService} for background work (not UI thread).
     */
    ListeningExecutorService getBackgroundThreadExecutorService();

    /**
     * Completes once the caller may continue on the UI thread; chain follow-up UI work on the
     * returned future.
     */
    ListenableFuture<Void> switchToMainThreadAsync();

    /**
     * Completes once the caller may continue off the UI thread; chain long-running work on the
     * returned future.
     */
    ListenableFuture<Void> switchToBackgroundThreadAsync();

    /**
     * Enqueues message state changes on the main thread in a fire-and-forget fashion.
     *
     * @param message A predicate that delivers the notification (can be lambda)
     * @param args Argument for the above callback
     * @param prerequisite An asynchronous operation that needs to complete before any events can be fired
     * @param <State> Type of the argument passed to the callback
     */
    <State> void dispatchEvents(@NotNull Predicate<? super State> message, State args,
            @Nullable ListenableFuture<?> prerequisite);
}
