/*
 * Wraps a Guava ListenableFuture so that continuations can be chained fluently instead of by
 * calling MoreFutures directly. A chain starts with begin, or with a begin variant that starts
 * from the future Threading returns for switching threads. Each then or thenAsync hands the
 * current future to MoreFutures and wraps the result in a new Fluent. The chain ends with toFuture
 * to get the last future, join or joinQuietly to wait for its value, or ignore.
 */
package com.telnovia.desktop.core.services.concurrent.utils;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A wrapper around a ListenableFuture for chaining background/UI thread work
 * with continuations, without having to do the wrapping yourself.
 *
 * Supports fluent style.
 *
 * @param <R> Return type.
 */
public final class Fluent<R> {
    private static final CSLogger logger = Logger.getLogger(Fluent.class.getName());

    /**
     * Only the constructor assigns this, so each Fluent stands for one fixed step of a chain.
     */
    private ListenableFuture<R> input;

    private Fluent(@NotNull ListenableFuture<R> f) {
        this.input = f;
    }

    @NotNull
    public static <R> Fluent<R> begin(@NotNull ListenableFuture<R> future) {
        Preconditions.checkNotNull(future);

        return new Fluent<>(future);
    }

    public static Fluent<Void> beginOnBackgroundThread() {
        return Fluent.begin(Threading.switchToBackgroundThreadAsync());
    }

    public static Fluent<Void> beginOnMainThread() {
        return Fluent.begin(Threading.switchToMainThreadAsync());
    }

    /**
     * Invoke when transforming a computed value.
     */
    @NotNull
    public <O> Fluent<O> then(@NotNull Function<? super R, ? extends O> function) {
        // This Fluent keeps its own future, so calling then twice on it forks two independent
        // continuations rather than extending one chain.
        return new Fluent<>(MoreFutures.transform(input, function));
    }

    @NotNull
    public Fluent<Void> then(@NotNull Consumer<R> f) {
        Preconditions.checkNotNull(f);

        // The block body returns null, so only the Function overload fits; the consumer's effect
        // is kept and the step yields Void.
        return then(input -> {
            f.accept(input);
            return null;
        });
    }

    @NotNull
    public <O> Fluent<O> then(@NotNull Supplier<O> f) {
        Preconditions.checkNotNull(f);

        // The cast is required because the expression body f.get() fits both the Consumer and
        // Function overloads; the incoming value is discarded.
        return then((Function<R, O>) r -> f.get());
    }

    @NotNull
    public Fluent<Void> then(@NotNull Runnable f) {
        Preconditions.checkNotNull(f);

        // As with the Consumer overload, returning null selects the Function overload and the
        // input value is dropped.
        return then(r -> {
            f.run();
            return null;
        });
    }

    /**
     * Invoke when setting up a transformation pipeline
     */
    @NotNull
    public <O> Fluent<O> thenAsync(@NotNull AsyncFunction<? super R, ? extends O> asyncFunction) {
        // The function returns a future of its own, and the resulting Fluent completes only when
        // that inner future does.
        return new Fluent<>(MoreFutures.transformAsync(input, asyncFunction));
    }

    /**
     * Does nothing; calling it ends a chain without using its future.
     */
    public void ignore() {
    }

    /**
     * Return the future being processed by this class.
     *
     * @return The completed or processing ListenableFuture of this class.
     */
    @NotNull
    public ListenableFuture<R> toFuture() {
        return input;
    }

    public R join() throws ExecutionException {
        // Blocks through Threading.join, and a failure in any earlier step surfaces here as
        // ExecutionException.
        return Threading.join(toFuture());
    }

    public R joinQuietly() {
        try {
            return join();
        } catch (ExecutionException ex) {
            // Failure is logged only at debug level and becomes null, which cannot be told apart
            // from a step that legitimately yields null, such as a Void step.
            logger.debug("Fluent join reporting ", ex);
            return null;
        }
    }
}
