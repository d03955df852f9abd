package com.telnovia.desktop.core.services.concurrent;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Executors for the main (UI) thread, background threads and direct execution.
 */
public enum UIExecutors {
	;

	@SuppressWarnings("unused")
	private enum DirectExecutor implements Executor {
		INSTANCE;

		@Override
		public void execute(Runnable command) {
			command.run();
		}

		@Override
		public String toString() {
			return "UIExecutors.directExecutor()";
		}
	}

	public static ListeningExecutorService mainThread() {
		return Threading.getThreadingService().getMainThreadExecutorService();
	}

	public static ListeningExecutorService backgroundThread() {
		return Threading.getThreadingService().getBackgroundThreadExecutorService();
	}

	public static ListeningExecutorService current() {
		// An already-done switch future means the caller is on the main thread, so the main
		// executor is returned; otherwise the background one.
		return Threading.switchToMainThreadAsync().isDone() ? mainThread() : backgroundThread();
	}

	/**
	 * Returns an executor that runs each command immediately on the calling thread.
	 */
	@NotNull
	public static Executor directExecutor() {
		return DirectExecutor.INSTANCE;
	}
}
