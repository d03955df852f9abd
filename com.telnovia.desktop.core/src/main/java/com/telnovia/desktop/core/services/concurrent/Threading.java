package com.telnovia.desktop.core.services.concurrent;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;
import com.telnovia.desktop.core.services.ThreadingService;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import static com.google.common.util.concurrent.Futures.immediateFuture;
import static com.google.common.util.concurrent.Futures.transform;
import static com.google.common.util.concurrent.Futures.transformAsync;
import static com.telnovia.desktop.core.services.concurrent.UIExecutors.directExecutor;

/**
 * Helpers for running async blocks and moving control flow between the main (UI) thread and background threads.
 */
@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored", "ConstantConditions"})
public enum Threading {
	;
	private static final int SCHEDULED_THREAD_POOL_EXECUTOR_POOL_COUNT = 3;
	private static Supplier<? extends ThreadingService> threadingServiceSupplier;
	private static ThreadingService threadingService;
	private static ListeningScheduledExecutorService scheduledExecutor = null;
	// A null future counts as complete so event dispatch never waits on nothing.
	private static final Predicate<ListenableFuture<?>> IS_COMPLETED = input -> input == null || input.isDone();

	/**
	 * Throws {@link IllegalStateException} if the current thread is not the main or UI thread.
	 */
	public static void ensureMainThread() {
		if (!getThreadingService().isMainThread()) {
			throw new IllegalStateException("This method must be run from the UI thread.");
		}
	}

	/**
	 * Throws {@link IllegalStateException} if the current thread is not a background thread.
	 */
	@SuppressWarnings("unused")
	public static void ensureBackgroundThread() {
		if (!getThreadingService().isBackgroundThread()) {
			throw new IllegalStateException("This method must be run from a background thread.");
		}
	}

	/**
	 * Runs an async block and waits for its result.
	 *
	 * @param function The asynchronous operation.
	 * @return The result of the asynchronous operation.
	 * @see #runAsync(AsyncFunction)
	 */
	public static <Result> Result run(AsyncFunction<Void, Result> function) throws ExecutionException {
		return join(runAsync(function));
	}

	/**
	 * Waits for the result of a future. If called on the main thread while the future is not done, events are
	 * dispatched until the future completes.
	 *
	 * @param future The future to wait on.
	 * @return The result of the async block.
	 * @throws ExecutionException Any exception which was thrown inside the async block.
	 */
	public static <Result> Result join(ListenableFuture<Result> future) throws ExecutionException {
		// Set when the main thread pumped events, so afterwards the future is read without
		// blocking and a still-pending future throws.
		boolean throwIfNotCompleted = false;

		if (!future.isDone() && getThreadingService().isMainThread()) {
			/*
			 * Keep dispatching events on the main thread until the future completes, rather than blocking it.
			 */
			getThreadingService().dispatchEvents(IS_COMPLETED, future, future);
			throwIfNotCompleted = true;
		}

		boolean interrupted = false;
		try {
			while (true) {
				try {
					if (throwIfNotCompleted) {
						return getCompleted(future);
					} else {
						return future.get();
					}
				} catch (InterruptedException e) {
					interrupted = true;
					future.cancel(true);
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static <Result> Result getCompleted(Future<Result> future) throws ExecutionException {
		if (!future.isDone()) {
			throw new IllegalStateException("The future must already be done.");
		}
		return Uninterruptibles.getUninterruptibly(future);
	}

	public static <Result> ListenableFuture<Result> runAsync(@NotNull AsyncFunction<Void, Result> function) {
		return runAsync(function, null);
	}

	/**
	 * Creates a future for an async block applied to {@code state}. The block is started directly on the current
	 * thread.
	 *
	 * @param function The asynchronous operation.
	 * @param state    The input of the asynchronous operation.
	 * @return The result of the asynchronous operation.
	 */
	public static <State, Result> ListenableFuture<Result> runAsync(@NotNull AsyncFunction<State, Result> function, State state) {
		// transformAsync on an already-done future runs the function immediately on the calling
		// thread.
		return transformAsync(immediateFuture(state), function, directExecutor());
	}

	@SuppressWarnings("unused")
	public static <Result> Result runOnMainThread(Function<Void, Result> function) throws ExecutionException {
		return run(input -> runOnMainThreadAsync(function));
	}

	public static <Result> ListenableFuture<Result> runOnMainThreadAsync(Function<Void, Result> function) {
		return transform(switchToMainThreadAsync(), function, directExecutor());
	}

	public static <Result> ListenableFuture<Result> runOnMainThreadAsync(AsyncFunction<Void, Result> function) {
		return transformAsync(switchToMainThreadAsync(), function, directExecutor());
	}

	public static <Result> ListenableFuture<Result> postToMainThreadAsync(Function<? super Void, ? extends Result> function) {
		// Already on the main thread: yield once so the function runs later instead of inline.
		if (getThreadingService().isMainThread()) {
			return transform(yieldAsync(), function, directExecutor());
		} else {
			return transform(switchToMainThreadAsync(), function, directExecutor());
		}
	}

	public static <Result> ListenableFuture<Result> postToMainThreadAsync(AsyncFunction<? super Void, ? extends Result> function) {
		if (getThreadingService().isMainThread()) {
			return transformAsync(yieldAsync(), function, directExecutor());
		} else {
			return transformAsync(switchToMainThreadAsync(), function, directExecutor());
		}
	}

	@SuppressWarnings("unused")
	public static <Result> Result runOnBackgroundThread(Function<Void, Result> function) throws ExecutionException {
		return run(input -> runOnBackgroundThreadAsync(function));
	}

	public static <Result> ListenableFuture<Result> runOnBackgroundThreadAsync(Function<Void, Result> function) {
		return transform(switchToBackgroundThreadAsync(), function, directExecutor());
	}

	public static <Result> ListenableFuture<Result> runOnBackgroundThreadAsync(AsyncFunction<Void, Result> function) {
		return transformAsync(switchToBackgroundThreadAsync(), function, directExecutor());
	}

	public static <Result> ListenableFuture<Result> postToBackgroundThreadAsync(Function<? super Void, ? extends Result> function) {
		if (getThreadingService().isBackgroundThread()) {
			return transform(yieldAsync(), function, directExecutor());
		} else {
			return transform(switchToBackgroundThreadAsync(), function, directExecutor());
		}
	}

	public static <Result> ListenableFuture<Result> postToBackgroundThreadAsync(AsyncFunction<? super Void, ? extends Result> function) {
		if (getThreadingService().isBackgroundThread()) {
			return transformAsync(yieldAsync(), function, directExecutor());
		} else {
			return transformAsync(switchToBackgroundThreadAsync(), function, directExecutor());
		}
	}

	/**
	 * A future continuation to execute on the main thread.
	 */
	public static ListenableFuture<Void> switchToMainThreadAsync() {
		return getThreadingService().switchToMainThreadAsync();
	}

	/**
	 * A future continuation to execute at an arbitrary point on a background queue or pool.
	 */
	public static ListenableFuture<Void> switchToBackgroundThreadAsync() {
		return getThreadingService().switchToBackgroundThreadAsync();
	}

	/**
	 * Returns a future that reports itself as not done on the first check and as done afterwards, so the first
	 * listener is deferred to {@link UIExecutors#current()} instead of running directly.
	 *
	 * @return A {@link ListenableFuture} that yields to the current UI executor once.
	 */
	public static ListenableFuture<Void> yieldAsync() {
		return new ListenableFuture<Void>() {
			// Not synchronized; the flip from not-done to done is meant for the single first check
			// by the listener registration.
			private boolean done;

			@Override
			public boolean isDone() {
				if (done) {
					return true;
				} else {
					done = true;
					return false;
				}
			}

			@Override
			public boolean isCancelled() {
				return false;
			}

			@Override
			public Void get(long timeout, @NotNull TimeUnit unit) {
				return null;
			}

			@Override
			public Void get() {
				return null;
			}

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				done = true;
				return false;
			}

			/**
			 * {@inheritDoc}
			 * <p>
			 * If the future is not yet reported as done, the listener is submitted to {@link UIExecutors#current()}
			 * instead of running directly.
			 */
			@Override
			public void addListener(@NotNull Runnable listener, @NotNull Executor executor) {
				if (isDone()) {
					executor.execute(listener);
				} else {
					// The first listener is deferred through the current UI executor, giving up
					// the current turn before it runs.
					UIExecutors.current().submit(() -> executor.execute(listener));
				}
			}
		};
	}

	/**
	 * Schedules a unit of work to execute on a background queue or pool.
	 */
	public static <T> ListenableScheduledFuture<T> scheduleOnBackgroundThread(Supplier<T> supplier, long delay, TimeUnit unit) {
		return getListeningScheduledExecutorService().schedule((Callable<T>) supplier::get, delay, unit);
	}

	public static ListenableScheduledFuture<Void> scheduleOnBackgroundThread(Runnable action, long delay, TimeUnit unit) {
		return getListeningScheduledExecutorService().schedule(() -> { action.run(); return null; }, delay, unit);
	}

	public static void setThreadingServiceSupplier(@NotNull Supplier<? extends ThreadingService> supplier) {
		threadingServiceSupplier = Objects.requireNonNull(supplier, "ThreadingService supplier cannot be null");
		// Clearing the cached service makes the next access call the new supplier.
		threadingService = null;
	}

	// Lazily caches the supplier's result without locking; concurrent first calls may each call
	// the supplier.
	static ThreadingService getThreadingService() {
		ThreadingService host = Threading.threadingService;
		if (host != null) {
			return host;
		}
		assert Threading.threadingServiceSupplier != null : "The threading service supplier is not initialized.";
		host = Threading.threadingServiceSupplier.get();
		Threading.threadingService = host;
		return host;
	}

	static void reset() {
		Threading.threadingService = null;
	}

	// Synchronized so only one pool of 3 threads is ever created.
	private static synchronized ListeningScheduledExecutorService getListeningScheduledExecutorService() {
		if (scheduledExecutor == null) {
			scheduledExecutor = MoreExecutors.listeningDecorator(new ScheduledThreadPoolExecutor(SCHEDULED_THREAD_POOL_EXECUTOR_POOL_COUNT));
		}
		return scheduledExecutor;
	}
}
