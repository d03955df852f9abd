package com.telnovia.desktop.core.services.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.telnovia.desktop.core.models.concurrent.AsyncBiFunction;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

import static com.telnovia.desktop.core.services.concurrent.UIExecutors.directExecutor;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public enum Async {
	;

	/**
	 * Returns a future that will complete once any of the input futures is complete.
	 *
	 * @param futures The futures on which to wait.
	 * @return A future that will complete once any of the input futures is complete.
	 */
	@NotNull
	public static ListenableFuture<ListenableFuture<?>> anyAsync(ListenableFuture<?>... futures) {
		return new AnyFuture(ImmutableList.copyOf(futures));
	}

	/**
	 * Returns a future that will complete once all of the input futures are complete.
	 *
	 * @param futures The futures on which to wait.
	 * @return A future that will complete once all of the input futures are complete.
	 */
	@NotNull
	public static ListenableFuture<ImmutableList<ListenableFuture<?>>> allAsync(ListenableFuture<?>... futures) {
		return new AllFuture(ImmutableList.copyOf(futures));
	}

	/**
	 * Creates a future that represents the execution of a synchronous while loop. The loop will continue so long as
	 * {@code condition} returns true.
	 * <p>
	 * In order to support nested {@code whileAsync} calls, {@code body} is continued directly up to some max recursion
	 * depth, then the next iteration is switched over to the current UI executor.
	 *
	 * @param condition A condition that determines if the while loop should continue. Must be true to continue.
	 * @param body      The body of the while loop.
	 * @return A future that completes after the while loop has finished, or an exception occurs.
	 */
	public static ListenableFuture<Void> whileAsync(@NotNull Predicate<? super Void> condition, @NotNull AsyncFunction<? super Void, ?> body) {
		Preconditions.checkNotNull(condition);
		Preconditions.checkNotNull(body);
		return new WhileFuture(condition, body);
	}

	/**
	 * Creates a future that represents the execution of an asynchronous while loop. The loop will continue so long as
	 * {@code condition} returns true. The {@code body} will be invoked repeatedly until the condition is false.
	 * <p>
	 * In order to support nested {@code whileAsync} calls, the loop is continued directly up to some max recursion
	 * depth, then the next iteration is switched over to the current UI executor.
	 *
	 * @param condition A condition which determines if the while loop should continue. Must be true to continue.
	 * @param body      The body of the while loop.
	 * @return A future that completes after the while loop has finished, or an exception occurs.
	 */
	public static ListenableFuture<Void> whileAsync(@NotNull AsyncFunction<? super Void, ? extends Boolean> condition,
	                                                @NotNull AsyncFunction<? super Void, ?> body) {
		Preconditions.checkNotNull(condition);
		Preconditions.checkNotNull(body);
		return new AsyncWhileFuture(condition, body);
	}

	/**
	 * Creates a future that represents the execution of an asynchronous do-while loop. The loop will continue so long
	 * as {@code body} returns true.
	 * <p>
	 * In order to support nested {@code doWhileAsync} calls, the loop is continued directly up to some max recursion
	 * depth, then the next iteration is switched over to the current UI executor.
	 *
	 * @param body A condition which determines if the loop should continue. Must be true to continue.
	 * @return A future that completes after the loop has finished, or an exception occurs.
	 */
	public static ListenableFuture<Void> doWhileAsync(@NotNull AsyncFunction<? super Void, ? extends Boolean> body) {
		// The body doubles as the condition, so it always runs at least once and the loop body
		// itself does nothing.
		return whileAsync(body, input -> MoreFutures.immediateNull());
	}

	/**
	 * Runs {@code action} when {@code future} completes, regardless if the completion is successful or not.
	 *
	 * @param future The future which will complete.
	 * @param action The action to run.
	 * @return A future representing the {@code finallyAsync} operation.
	 */
	@NotNull
	public static <T> ListenableFuture<T> finallyAsync(@NotNull ListenableFuture<T> future, @NotNull Runnable action) {
		return finallyAsync(future, (Supplier<ListenableFuture<?>>) () -> {
			try {
				action.run();
				return MoreFutures.immediateNull();
			} catch (Throwable throwable) {
				return Futures.immediateFailedFuture(throwable);
			}
		});
	}

	/**
	 * Runs {@code action} when {@code future} completes, regardless if the completion is successful or not.
	 *
	 * @param future The future which will complete.
	 * @param action The action to run.
	 * @return A future representing the {@code finallyAsync} operation.
	 */
	@NotNull
	public static <T> ListenableFuture<T> finallyAsync(@NotNull ListenableFuture<T> future, @NotNull Supplier<? extends ListenableFuture<?>> action) {
		return new FinallyFuture<>(future, action);
	}

	/**
	 * Asynchronously walks a lazily enumerable sequence to create an aggregated value.
	 *
	 * @param source The sequence of items to aggregate.
	 *               The sequence is enumerated lazily during the aggregation.
	 * @param seed The initial value of the aggregation.
	 * @param func The aggregation step for combining the next value of the sequence with the previous result.
	 * @return The final result of the aggregation.
	 */
	public static <T, U> ListenableFuture<U> aggregateAsync(Iterable<? extends T> source, U seed, AsyncBiFunction<? super U, ? super T, ? extends U> func) {
		// The iterator is shared by condition and body; an empty source completes at once with the
		// seed.
		Iterator<? extends T> iterator = source.iterator();
		AtomicReference<U> resultHolder = new AtomicReference<>(seed);
		ListenableFuture<Void> loop = whileAsync(
				(Predicate<? super Void>) input -> iterator.hasNext(),
				input -> Futures.transform(func.apply(resultHolder.get(), iterator.next()),
						input1 -> {
							// Each step's result becomes the accumulator for the next call, e.g.
							// seed 0 over 1,2,3 with addition stores 1, 3, then 6.
							resultHolder.set(input1);
							return null;
						},
						directExecutor()));
		return Futures.transform(loop, input -> resultHolder.get(), directExecutor());
	}

	/**
	 * Similar to {@code transformAsync}, the body of the {@code whileAsync} function requires a continuation. But unlike
	 * {@code transformAsync}, this continuation is implicit and just requires some trivial book-keeping for handling recursion
	 * and cancellation.
	 *
	 * @see Futures#transformAsync(ListenableFuture, AsyncFunction)
	 */
	private static class WhileFuture extends AbstractFuture<Void> {
		private static final int RECURSION_DEPTH_LIMIT = 10;
		private final Predicate<? super Void> condition;
		private final AsyncFunction<? super Void, ?> body;
		private final Object lock = new Object();
		private int recursionDepth;
		private ListenableFuture<Void> future;

		private WhileFuture(@NotNull Predicate<? super Void> condition, @NotNull AsyncFunction<? super Void, ?> body) {
			this.condition = condition;
			this.body = body;

			// Cancelling the loop forwards to the step currently pending; wasInterrupted() carries
			// the caller's interrupt request through.
			addListener(() -> {
				if (isCancelled()) {
					synchronized (lock) {
						future.cancel(wasInterrupted());
					}
				}
			}, directExecutor());

			// Starting from an already-completed future makes the first condition check run
			// synchronously inside the constructor.
			reschedule(MoreFutures.immediateNull());
		}

		private void continuation() throws Exception {
			if (!condition.apply(null)) {
			   /*
				* The condition is false, so the loop completes with a null result.
				*/
				set(null);
				return;
			}

			ListenableFuture<?> bodyFuture = body.apply(null);
			if (bodyFuture == null) {
				throw new IllegalStateException("The Future supplied by 'body' cannot be null.");
			}

			reschedule(bodyFuture);
		}

		private void reschedule(ListenableFuture<?> antecedent) {
			synchronized (lock) {
				// Snapshot before transformAsync, because a direct executor can run continuation()
				// and a nested reschedule synchronously on this same thread under the reentrant
				// lock.
				ListenableFuture<Void> currentFuture = future;
				Executor executor = recursionDepth < RECURSION_DEPTH_LIMIT ? directExecutor() : UIExecutors.current();
				try {
					++recursionDepth;
					// The first iteration runs directly, so every loop future is chained onto the
					// body future and only the outermost step runs on the chosen executor; up to
					// 10 nested continuations run inline before the next one is handed to the
					// current UI executor.
					ListenableFuture<Void> loop = Futures.transformAsync(antecedent,
							input -> {
								// A step may start after the loop was cancelled; returning a
								// cancelled future stops the chain instead of running the body
								// again.
								if (isCancelled()) {
									return MoreFutures.immediateCancelled();
								}
								continuation();
								return MoreFutures.immediateNull();
							}, executor);
					// Only replace the tracked future if no nested reschedule already stored a
					// newer one, so cancellation always reaches the innermost pending step.
					if (future == currentFuture) {
						future = loop;
					}
					// Completion and failures are reported through this future, not through loop's
					// value; a normal finish is signalled by set(null) inside continuation().
					finallyAsync(loop, () -> handleErrors(loop));
				} finally {
					--recursionDepth;
				}
			}
		}

		private void handleErrors(ListenableFuture<?> future) {
			assert future.isDone();
			if (future.isCancelled()) {
				// A cancelled step cancels the whole loop without interrupting, since interruption
				// already went to the step itself.
				cancel(false);
				return;
			}

			try {
				Uninterruptibles.getUninterruptibly(future);
			} catch (ExecutionException e) {
				// Unwrap so callers see the body's or condition's own exception rather than a
				// nested ExecutionException.
				setException(e.getCause());
			} catch (Throwable t) {
				setException(t);
			}
		}
	}

	private static class FinallyFuture<T> extends AbstractFuture<T> {
		private FinallyFuture(@NotNull ListenableFuture<T> future, @NotNull Supplier<? extends ListenableFuture<?>> action) {
			addListener(() -> {
				if (isCancelled()) {
					future.cancel(wasInterrupted());
				}
			}, directExecutor());

			future.addListener(() -> cleanUp(future, action), directExecutor());
		}

		private void cleanUp(@NotNull ListenableFuture<T> future, @NotNull Supplier<? extends ListenableFuture<?>> action) {
			// Runs the action directly on the completing thread; an exception thrown by the
			// supplier fails cleanUpFuture.
			ListenableFuture<?> cleanUpFuture = Threading.<Object>runAsync(input -> (ListenableFuture<Object>) action.get());
			cleanUpFuture.addListener(() -> {
				assert future.isDone();
				assert cleanUpFuture.isDone();
				// A cancelled or failed clean-up wins over the original outcome, like an exception
				// thrown from a Java finally block.
				if (cleanUpFuture.isCancelled()) {
					cancel(false);
					return;
				}

				try {
					Uninterruptibles.getUninterruptibly(cleanUpFuture);
				} catch (ExecutionException e) {
					setException(e.getCause());
					return;
				} catch (Throwable t) {
					setException(t);
					return;
				}

				// Only after a successful clean-up does this future mirror the original future's
				// result, failure or cancellation.
				if (future.isCancelled()) {
					cancel(false);
				} else {
					try {
						set(Uninterruptibles.getUninterruptibly(future));
					} catch (ExecutionException e) {
						setException(e.getCause());
					} catch (Throwable t) {
						setException(t);
					}
				}
			}, directExecutor());
		}
	}

	private static class AsyncWhileFuture extends AbstractFuture<Void> {
		private static final int RECURSION_DEPTH_LIMIT = 10;
		private final AsyncFunction<? super Void, ? extends Boolean> condition;
		private final AsyncFunction<? super Void, ?> body;
		private final Object lock = new Object();
		private int recursionDepth;
		private ListenableFuture<Void> future;

		private AsyncWhileFuture(@NotNull AsyncFunction<? super Void, ? extends Boolean> condition, @NotNull AsyncFunction<? super Void, ?> body) {
			this.condition = condition;
			this.body = body;

			addListener(() -> {
				if (isCancelled()) {
					synchronized (lock) {
						future.cancel(wasInterrupted());
					}
				}
			}, directExecutor());

			reschedule(MoreFutures.immediateNull());
		}

		private ListenableFuture<? extends Boolean> conditionContinuation() throws Exception {
			ListenableFuture<? extends Boolean> conditionFuture = condition.apply(null);
			if (conditionFuture == null) {
				throw new IllegalStateException("The Future provided by 'condition' cannot be null.");
			}

			return conditionFuture;
		}

		private void continuation(boolean conditionResult) throws Exception {
			if (!conditionResult) {
			   /*
				* The condition is false, so the loop completes with a null result.
				*/
				set(null);
				return;
			}

			ListenableFuture<?> bodyFuture = body.apply(null);
			if (bodyFuture == null) {
				throw new IllegalStateException("The Future supplied by 'body' cannot be null.");
			}

			reschedule(bodyFuture);
		}

		private void reschedule(ListenableFuture<?> antecedent) {
			synchronized (lock) {
				ListenableFuture<Void> currentFuture = future;
				Executor executor = recursionDepth < RECURSION_DEPTH_LIMIT ? directExecutor() : UIExecutors.current();
				try {
					++recursionDepth;
					ListenableFuture<Void> loop = Futures.transformAsync(antecedent,
							input -> {
								if (isCancelled()) {
									return MoreFutures.immediateCancelled();
								}

								// The condition future is awaited first; only its result decides
								// whether the body runs, and that continuation uses the
								// depth-selected executor.
								return Futures.transformAsync(conditionContinuation(),
										conditionResult -> {
											if (isCancelled()) {
												return MoreFutures.immediateCancelled();
											}

											continuation(conditionResult);
											return MoreFutures.immediateNull();
										}, executor);

							}, directExecutor());

					// Same rule as in WhileFuture: keep the innermost step so cancellation reaches
					// it.
					if (future == currentFuture) {
						future = loop;
					}

					finallyAsync(loop, () -> handleErrors(loop));

				} finally {
					--recursionDepth;
				}
			}
		}

		private void handleErrors(ListenableFuture<?> future) {
			assert future.isDone();
			if (future.isCancelled()) {
				cancel(false);
				return;
			}

			try {
				Uninterruptibles.getUninterruptibly(future);
			} catch (ExecutionException e) {
				setException(e.getCause());
			} catch (Throwable e) {
				setException(e);
			}
		}
	}

	/**
	 * Completes with the first of the input futures to complete. Cancelling this future cancels all the input
	 * futures.
	 */
	private static class AnyFuture extends AbstractFuture<ListenableFuture<?>> {
		private final AtomicMarkableReference<ListenableFuture<?>> result = new AtomicMarkableReference<>(null, false);
		private final ImmutableCollection<? extends ListenableFuture<?>> futures;

		private AnyFuture(ImmutableCollection<? extends ListenableFuture<?>> futures) {
			this.futures = futures;

			addListener(() -> {
				if (isCancelled()) {
					for (ListenableFuture<?> future : this.futures) {
						future.cancel(wasInterrupted());
					}
				}
			}, directExecutor());

			for (ListenableFuture<?> future : this.futures) {
				future.addListener(() -> {
					// The mark flips only once, so only the first completing input is reported;
					// later completions are ignored. With no inputs this never completes.
					if (!result.compareAndSet(null, future, false, true)) {
						return;
					}

					set(future);

				}, directExecutor());
			}
		}
	}

	/**
	 * Completes with the list of input futures once all of them are complete. Cancelling this future cancels all the
	 * input futures.
	 */
	private static class AllFuture extends AbstractFuture<ImmutableList<ListenableFuture<?>>> {
		private final ImmutableCollection<? extends ListenableFuture<?>> futures;
		private final ConcurrentHashMap<ListenableFuture<?>, Boolean> pending;

		private AllFuture(ImmutableCollection<? extends ListenableFuture<?>> futures) {
			this.futures = futures;
			pending = new ConcurrentHashMap<>(futures.size());

			for (ListenableFuture<?> future : futures) {
				pending.put(future, Boolean.TRUE);
			}

			addListener(() -> {
				if (isCancelled()) {
					for (ListenableFuture<?> future : this.futures) {
						future.cancel(wasInterrupted());
					}
				}
			}, directExecutor());

			for (ListenableFuture<?> future : this.futures) {
				future.addListener(() -> {
					// Each input is removed on completion; the result is set when the last one
					// leaves. Duplicate inputs share one map key, and with no inputs this never
					// completes.
					pending.remove(future);

					if (!pending.isEmpty()) {
						return;
					}

					set(ImmutableList.copyOf(this.futures));

				}, directExecutor());
			}
		}
	}
}
