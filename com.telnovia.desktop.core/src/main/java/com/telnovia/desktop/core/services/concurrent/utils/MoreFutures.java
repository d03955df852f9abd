package com.telnovia.desktop.core.services.concurrent.utils;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.concurrent.AsyncBiFunction;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.UIExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Utility wrappers to simplify calling common ListenableFuture operations.
 */
public enum MoreFutures {
    /**
     * An enum with no constants, so the class can never be instantiated.
     */
    ;

    /**
     * Shared singletons; the unchecked casts below are sound only because these futures never hold
     * a value of any particular type.
     */
    private static final ListenableFuture<Object> CANCELLED = Futures.immediateCancelledFuture();
    private static final ListenableFuture<Object> COMPLETED_NULL = Futures.immediateFuture(null);

    @NotNull
    public static <T> ListenableFuture<T> immediateNull() {
        // Unchecked cast is fine since the value is null and fits any T.
        ListenableFuture<T> result = (ListenableFuture<T>) COMPLETED_NULL;
        return result;
    }

    @NotNull
    public static <T> ListenableFuture<T> immediateCancelled() {
        ListenableFuture<T> result = (ListenableFuture<T>) CANCELLED;
        return result;
    }

    public static <V> void addCallback(@NotNull ListenableFuture<V> future, @NotNull FutureCallback<? super V> callback) {
        // Without an executor the callback runs inline on whichever thread completes the future.
        Futures.addCallback(future, callback, UIExecutors.directExecutor());
    }

    public static <V> void addCallback(@NotNull ListenableFuture<V> future, @NotNull FutureCallback<? super V> callback, @NotNull Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    @NotNull
    public static <T, U> ListenableFuture<U> transform(@NotNull ListenableFuture<T> input, @NotNull Function<? super T, ? extends U> function) {
        return Futures.transform(input, function, UIExecutors.directExecutor());
    }

    @NotNull
    public static <T, U> ListenableFuture<U> transform(@NotNull ListenableFuture<T> input, @NotNull Function<? super T, ? extends U> function, @NotNull Executor executor) {
        return Futures.transform(input, function, executor);
    }

    @NotNull
    public static <T, U> ListenableFuture<U> transformAsync(@NotNull ListenableFuture<T> input, @NotNull AsyncFunction<? super T, ? extends U> function) {
        return transformAsync(input, function, UIExecutors.directExecutor());
    }

    @NotNull
    public static <T, U> ListenableFuture<U> transformAsync(@NotNull ListenableFuture<T> input, @NotNull AsyncFunction<? super T, ? extends U> function, @NotNull Executor executor) {
        return Futures.transformAsync(input, function, executor);
    }

    /**
     * Transform multiple futures into a single future. For transforming when only one future is necessary,
     * see the other versions of the transform function.
     *
     * @param first    The first input.
     * @param second   The second input.
     * @param function The function to apply to the first and second inputs.
     * @param <T>      First input.
     * @param <U>      Second input.
     * @param <R>      Output.
     * @return A future which processes the outputs of both futures through a function.
     */
    @NotNull
    public static <T, U, R> ListenableFuture<R> transform(@NotNull ListenableFuture<T> first, @NotNull ListenableFuture<U> second, @NotNull BiFunction<? super T, ? super U, ? extends R> function) {
        return transform(first, second, function, UIExecutors.directExecutor());
    }

    @NotNull
    public static <T, U, R> ListenableFuture<R> transform(@NotNull ListenableFuture<T> first, @NotNull ListenableFuture<U> second, @NotNull BiFunction<? super T, ? super U, ? extends R> function, @NotNull Executor executor) {
        // Wraps the synchronous function so both overloads share transformImpl; an exception from
        // function.apply propagates out of the wrapper and fails the resulting future.
        AsyncBiFunction<T, U, R> wrapper = (t, u) -> Futures.immediateFuture(function.apply(t, u));
        return transformImpl(first, second, wrapper, executor);
    }

    /**
     * Transform multiple futures into a single future. For transforming when only one future is necessary,
     * see the other versions of the transform function.
     *
     * @param first    The first input.
     * @param second   The second input.
     * @param function The function to apply to the first and second inputs.
     * @param <T>      First input.
     * @param <U>      Second input.
     * @param <R>      Output.
     * @return A future which processes the outputs of both futures through a function.
     */
    @NotNull
    public static <T, U, R> ListenableFuture<R> transformAsync(@NotNull ListenableFuture<T> first, @NotNull ListenableFuture<U> second, @NotNull AsyncBiFunction<? super T, ? super U, ? extends R> function) {
        return transformImpl(first, second, function, UIExecutors.directExecutor());
    }

    @NotNull
    public static <T, U, R> ListenableFuture<R> transformAsync(@NotNull ListenableFuture<T> first, @NotNull ListenableFuture<U> second, @NotNull AsyncBiFunction<? super T, ? super U, ? extends R> function, @NotNull Executor executor) {
        return transformImpl(first, second, function, executor);
    }

    @NotNull
    private static <T, U, R, Rx extends R> ListenableFuture<R> transformImpl(@NotNull ListenableFuture<T> first, @NotNull ListenableFuture<U> second, @NotNull AsyncBiFunction<? super T, ? super U, Rx> function, @NotNull Executor executor) {
        // allAsList fails as soon as either input fails or is cancelled, so the function only runs
        // once both have succeeded; getCompleted then reads values that are already available.
        return Futures.<List<Object>, R>transformAsync(
                Futures.allAsList(ImmutableList.of(first, second)),
                (AsyncFunction<List<Object>, Rx>) ignored -> function.apply(Threading.getCompleted(first), Threading.getCompleted(second)),
                executor);
    }

    @NotNull
    public static <T, J> ListenableFuture<List<J>> transformListOfInputs(@NotNull List<T> inputList,
                                                                         @NotNull Function<T, ListenableFuture<J>> individualAsyncFunction) {
        // All futures are created eagerly, one per input, in list order; an exception from
        // individualAsyncFunction is thrown here to the caller instead of failing the returned
        // future.
        List<ListenableFuture<J>> listenableFutures = new ArrayList<>();
        for (T input : inputList) {
            listenableFutures.add(individualAsyncFunction.apply(input));
        }

        // An empty inputList yields a future that completes with an empty list.
        return Futures.transformAsync(
                Futures.allAsList(listenableFutures),
                ignored -> Futures.immediateFuture(compile(listenableFutures)),
                UIExecutors.directExecutor());
    }

    /**
     * Keeps the result order equal to the input order, regardless of the order in which the
     * futures completed.
     */
    private static <J> List<J> compile(List<ListenableFuture<J>> inputs) throws ExecutionException {
        List<J> list = new ArrayList<>();
        for (ListenableFuture<J> input : inputs) {
            list.add(Threading.getCompleted(input));
        }
        return list;
    }
}
