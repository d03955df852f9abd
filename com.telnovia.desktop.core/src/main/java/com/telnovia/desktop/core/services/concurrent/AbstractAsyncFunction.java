/*
 * Adapts Guava's AsyncFunction so the work in applyImpl always starts on a background thread and
 * can be interrupted. apply returns an InterruptibleFuture whose constructor schedules the future
 * itself on UIExecutors.backgroundThread(). The future's run method calls applyImpl and mirrors
 * the inner future's result, failure or cancellation. Cancelling with interruption interrupts the
 * thread only while applyImpl is running.
 */
package com.telnovia.desktop.core.services.concurrent;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.lang.reflect.UndeclaredThrowableException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAsyncFunction<I, O> implements AsyncFunction<I, O> {
    @Override
    public final ListenableFuture<O> apply(I input) throws Exception {
        // The input is passed to the constructor but not stored; applyImpl takes no arguments, so
        // a subclass must hold any data it needs.
        return new InterruptibleFuture(input);
    }

    protected abstract ListenableFuture<O> applyImpl() throws Exception;

    private class InterruptibleFuture extends AbstractFuture<O> implements Runnable {

        private final Object lock = new Object();

        private Thread workerThread;

        private InterruptibleFuture(I input) {
            // Scheduling happens in the constructor, so the work is queued before apply returns
            // the future.
            UIExecutors.backgroundThread().execute(this);
        }

        @Override
        protected void interruptTask() {
            // The lock keeps workerThread from changing between the null check and the interrupt,
            // so an interrupt never lands on a thread that has already moved on to other work.
            synchronized (lock) {
                if (workerThread != null) {
                    workerThread.interrupt();
                }
            }
        }

        @Override
        public void run() {
            synchronized (lock){
                workerThread = Thread.currentThread();
            }

            try {
                // A future cancelled while queued returns here without calling applyImpl.
                if (isCancelled()) {
                    return;
                }

                ListenableFuture<O> applyResult = applyImpl();
                MoreFutures.addCallback(
                        applyResult,
                        new FutureCallback<O>() {
                            @Override
                            public void onSuccess(O result) {
                                InterruptibleFuture.this.set(result);
                            }

                            @Override
                            public void onFailure(@NotNull Throwable t) {
                                // A cancelled inner future cancels this one rather than setting
                                // its CancellationException as a failure.
                                if (applyResult.isCancelled()) {
                                    InterruptibleFuture.this.cancel(false);
                                } else {
                                    InterruptibleFuture.this.setException(t);
                                }
                            }
                        });
            } catch (InterruptedException ignored) {
                // An interrupt from interruptTask surfaces as InterruptedException and becomes a
                // cancellation rather than a failure.
                cancel(false);
            } catch (UndeclaredThrowableException e) {
                // Unwraps the exception so callers see the underlying cause, for example a checked
                // exception thrown through a proxy.
                setException(e.getCause());
            } catch (Throwable t) {
                setException(t);
            } finally {
                // Detach from the worker thread and clear any pending interrupt
                synchronized (lock) {
                    workerThread = null;
                    // Clearing the interrupt flag keeps a late interrupt from leaking into
                    // whatever task the pooled thread runs next.
                    Thread.interrupted();
                }
            }
        }
    }
}
