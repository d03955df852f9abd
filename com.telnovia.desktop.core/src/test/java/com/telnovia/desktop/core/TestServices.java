package com.telnovia.desktop.core;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.AbstractThreadingService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

/**
 * What the core tests run the plug-in's classes with in place of the IDE: a service provider over a map, services whose
 * methods do nothing, and a threading service whose "main thread" is a thread of its own.
 */
public final class TestServices {
    private TestServices() {
    }

    /** The services of the map; any other service is {@link #inert}. */
    public static ServiceProvider provider(Map<Class<?>, Object> services) {
        return new ServiceProvider() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                // A missing class gets an inert proxy that is stored in the map. Later lookups of
                // that class return that same instance, and it answers only defaults.
                return serviceClass.cast(services.computeIfAbsent(serviceClass, type -> inert(type, (method, args) -> null)));
            }

            @Override
            public <T> ImmutableList<T> getProviders(Class<T> providerClass) {
                // No providers are listed for any class.
                return ImmutableList.of();
            }
        };
    }

    /**
     * A service whose methods answer what {@code answers} gives for the method and its arguments, else nothing: false,
     * 0, an empty future or optional, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T inert(Class<T> type, BiFunction<Method, Object[], Object> answers) {
        // Only interfaces can be proxied; a class type makes newProxyInstance throw
        // IllegalArgumentException. equals, hashCode and toString also go through this handler,
        // giving false, 0 and null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // answers sees every call, including those it does not answer, so it can record
            // arguments and still return null.
            Object answer = answers.apply(method, args);
            Class<?> returned = method.getReturnType();
            if (answer != null) {
                // A non-null answer must fit the return type, or the caller gets a
                // ClassCastException.
                return answer;
            } else if (returned == boolean.class) {
                return false;
            } else if (returned == int.class) {
                return 0;
            } else if (returned == ListenableFuture.class) {
                // Already complete, so callers chaining on it continue at once.
                return Futures.immediateFuture(null);
            } else if (returned == Optional.class) {
                return Optional.empty();
            }
            // A primitive return other than boolean or int gets null here, which makes the call
            // throw NullPointerException.
            return null;
        });
    }

    /** Work "on the main thread" runs on one thread of its own; every other thread counts as background. */
    public static final class TestThreadingService extends AbstractThreadingService {
        /**
         * Daemon threads, so these pools do not keep the JVM alive after the tests.
         */
        private final ListeningExecutorService main = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(r -> thread(r, "test-main")));
        private final ListeningExecutorService background = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(r -> thread(r, "test-background")));

        private static Thread thread(Runnable runnable, String name) {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        }

        @Override
        public boolean isMainThread() {
            // The main pool's single thread is the only one named "test-main".
            return "test-main".equals(Thread.currentThread().getName());
        }

        @Override
        public ListenableFuture<Void> switchToMainThreadAsync() {
            // On the main thread the future is already done. Queueing behind the running task and
            // waiting would make that task wait on itself.
            return isMainThread() ? Futures.immediateVoidFuture() : main.submit(() -> null);
        }

        @Override
        public ListenableFuture<Void> switchToBackgroundThreadAsync() {
            return isBackgroundThread() ? Futures.immediateVoidFuture() : background.submit(() -> null);
        }

        @Override
        public <State> void dispatchEvents(Predicate<? super State> isCompleted, State state, ListenableFuture<?> prerequisite) {
            // Busy-waits on the calling thread without pumping events or waiting on the
            // prerequisite. The state must be completed by other threads, or this never returns.
            while (!isCompleted.apply(state)) {
                Thread.onSpinWait();
            }
        }

        @Override
        protected ListeningExecutorService getMainThreadExecutorServiceImpl() {
            return main;
        }

        @Override
        protected ListeningExecutorService getBackgroundThreadExecutorServiceImpl() {
            return background;
        }
    }
}
