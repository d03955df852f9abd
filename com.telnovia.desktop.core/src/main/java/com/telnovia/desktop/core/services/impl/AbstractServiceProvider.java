/*
 * Resolves services and provider lists lazily by class and caches the first stored result, so
 * later lookups reuse it until reset. A lookup uses the override supplier registered through
 * replaceService or replaceProviders if there is one, otherwise the subclass's getServiceImpl or
 * getProvidersImpl. A per-thread set of classes in progress rejects recursive creation. Newly
 * cached instances that implement PlugInStateProvider are collected in statefulServices, which the
 * reset and pending-work methods iterate. Overrides must be registered before a class is first
 * requested, and reset clears all caches and overrides.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.exceptions.AggregateException;
import com.telnovia.desktop.core.services.BackgroundWorkStateProvider;
import com.telnovia.desktop.core.services.DelayedPlugInStateProvider;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Async;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.internal.test.TestableServiceProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is the abstract base class that represents a service provider (provides services and providers).
 */
public abstract class AbstractServiceProvider implements ServiceProvider, TestableServiceProvider,
        BackgroundWorkStateProvider, PlugInStateProvider, DelayedPlugInStateProvider {
    /**
     * Marks a class with no implementation. ConcurrentHashMap rejects null values, so this
     * sentinel lets a missing service be cached and later lookups fail without calling
     * getServiceImpl again.
     */
    private static final Object NO_IMPLEMENTATION = new Object();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Class<?>, ImmutableList<?>> providers = new ConcurrentHashMap<>();

    /**
     * Consulted only while the class is absent from the matching cache; the supplier is called at
     * lookup time in place of getServiceImpl or getProvidersImpl.
     */
    private final ConcurrentHashMap<Class<?>, Supplier<?>> serviceOverrides = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Class<?>, Supplier<? extends ImmutableList<?>>> providerOverrides = new ConcurrentHashMap<>();

    /**
     * Filled by getService and getProviders as instances are cached, and iterated by
     * joinPendingOperationsAsync, resetAsync and reset.
     */
    private final ConcurrentLinkedQueue<PlugInStateProvider> statefulServices = new ConcurrentLinkedQueue<>();

    /**
     * One set per thread, shared by service and provider lookups, so requesting a class as a
     * service while creating it as a provider on the same thread also fails.
     */
    private final ThreadLocal<Set<Class<?>>> activeLookups = ThreadLocal.withInitial(HashSet::new);

    @Nullable
    protected abstract <T> T getServiceImpl(@NotNull Class<T> clazz);

    @NotNull
    protected abstract <T> ImmutableList<T> getProvidersImpl(@NotNull Class<T> clazz);

    @Override
    @NotNull
    public final <T> T getService(@NotNull Class<T> clazz) {
        Object result = services.get(clazz);

        if (result == null) {
            // Guard against a service whose creation requests itself on the same thread.
            if (!activeLookups.get().add(clazz)) {
                // Thrown for a chain such as A's creation calling getService(A) on the same
                // thread. Other threads are not blocked and may create the same class
                // concurrently.
                throw new IllegalStateException("Cannot recursively create services.");
            }

            T typedResult;

            try {
                Supplier<? extends T> factory = (Supplier<? extends T>) serviceOverrides.get(clazz);

                if (factory != null) {
                    typedResult = factory.get();
                } else {
                    typedResult = getServiceImpl(clazz);
                }
            } finally {
                // Removed in finally so that a creation that throws does not leave the class
                // marked, which would make every later lookup on this thread fail as recursive.
                activeLookups.get().remove(clazz);
            }

            // If another thread cached first, putIfAbsent returns that value and the instance
            // built here is dropped without being tracked. A null from creation is stored as
            // NO_IMPLEMENTATION.
            result = services.putIfAbsent(clazz, typedResult == null ? NO_IMPLEMENTATION : typedResult);

            // Only the thread that actually stored the instance adds it to statefulServices, so
            // each cached instance is tracked once.
            if (result == null && typedResult != null) {
                if (typedResult instanceof PlugInStateProvider) {
                    statefulServices.add((PlugInStateProvider) typedResult);
                }

                return typedResult;
            }

            // This thread stored NO_IMPLEMENTATION itself; falling through makes the check below
            // throw.
            if (result == null) {
                result = NO_IMPLEMENTATION;
            }
        }

        // Lookups for a class with no implementation throw every time, not only the first, because
        // the sentinel stays cached until reset.
        if (result == NO_IMPLEMENTATION) {
            throw new IllegalArgumentException(String.format("No implementation of the %s service was found", clazz.getName()));
        }

        return clazz.cast(result);
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public final <T> ImmutableList<T> getProviders(@NotNull Class<T> clazz) {
        ImmutableList<?> result = providers.get(clazz);

        if (result == null) {
            // Guard against a provider whose creation requests itself on the same thread.
            if (!activeLookups.get().add(clazz)) {
                throw new IllegalStateException("Cannot recursively create services.");
            }

            ImmutableList<T> typedResult;

            try {
                Supplier<? extends ImmutableList<T>> factory = (Supplier<? extends ImmutableList<T>>) providerOverrides.get(clazz);

                if (factory != null) {
                    typedResult = factory.get();
                } else {
                    typedResult = getProvidersImpl(clazz);
                }
            } finally {
                activeLookups.get().remove(clazz);
            }

            // Same race rule as getService: the first list stored wins, and only its entries are
            // tracked.
            result = providers.putIfAbsent(clazz, typedResult);

            if (result == null) {
                // Providers of PlugInStateProvider itself are not tracked here.
                if (clazz != PlugInStateProvider.class) {
                    for (T provider: typedResult) {
                        if (provider instanceof PlugInStateProvider) {
                            statefulServices.add((PlugInStateProvider)provider);
                        }
                    }
                }

                result = typedResult;
            }
        }

        return (ImmutableList<T>)result;
    }

    @Override
    public final <T> void replaceService(@NotNull Class<T> clazz, T implementation) {
        // Suppliers.ofInstance hands out this same implementation on every call.
        this.replaceService(clazz, Suppliers.ofInstance(implementation));
    }

    @Override
    public final <T> void replaceService(@NotNull Class<T> clazz, @NotNull Supplier<? extends T> factory) {
        // canReplaceService allows every class unless a subclass overrides it.
        if (!canReplaceService(clazz)) {
            throw new UnsupportedOperationException(String.format("The %s service cannot be overridden in this environment.", clazz.getName()));
        }

        // Overrides must come before the first lookup, because a cached value, even
        // NO_IMPLEMENTATION, would otherwise shadow them.
        if (services.get(clazz) != null) {
            throw new IllegalStateException(String.format("The %s service has already been requested.", clazz.getName()));
        }

        serviceOverrides.put(clazz, factory);
    }

    @Override
    public final <T> void replaceProviders(@NotNull Class<T> clazz, @NotNull ImmutableList<T> implementations) {
        this.replaceProviders(clazz, Suppliers.ofInstance(implementations));
    }

    @Override
    public final <T> void replaceProviders(@NotNull Class<T> clazz, @NotNull Supplier<? extends ImmutableList<T>> implementations) {
        if (!canReplaceProviders(clazz)) {
            throw new UnsupportedOperationException(String.format("The %s provider(s) cannot be overridden in this environment.", clazz.getName()));
        }

        if (providers.get(clazz) != null) {
            throw new IllegalStateException(String.format("The %s provider has already been requested.", clazz.getName()));
        }

        providerOverrides.put(clazz, implementations);
    }

    protected boolean canReplaceService(Class<?> clazz) {
        return true;
    }

    protected boolean canReplaceProviders(Class<?> clazz) {
        // PlugInStateProvider lists cannot be replaced, matching getProviders, which never tracks
        // entries requested under that class.
        return clazz != PlugInStateProvider.class;
    }

    /**
     * Asks every tracked background-work provider for pending operations and combines the answers.
     *
     * @return future completing with true if any provider reported true
     */
    @Override
    @NotNull
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        // The list is a snapshot of statefulServices taken at call time; services cached later are
        // not asked.
        List<BackgroundWorkStateProvider> backgroundWorkStateProviders = new ArrayList<>();
        for (PlugInStateProvider provider: statefulServices) {
            if (provider instanceof BackgroundWorkStateProvider) {
                backgroundWorkStateProviders.add((BackgroundWorkStateProvider) provider);
            }
        }

        // Each step ORs one provider's answer with the accumulated value t, starting from FALSE;
        // for example, answers false, true, false end as true.
        return Async.aggregateAsync(backgroundWorkStateProviders, Boolean.FALSE,
            (t, provider) -> MoreFutures.transform(provider.joinPendingOperationsAsync(), result -> (result || t)));
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        List<ListenableFuture<Void>> operations = new ArrayList<>();

        for(PlugInStateProvider provider: statefulServices) {
            // A provider that throws instead of returning a future becomes a failed future, so the
            // remaining providers are still reset.
            try {
                operations.add(provider.resetAsync());
            } catch (Throwable t) {
                operations.add(Futures.immediateFailedFuture(t));
            }
        }

        // Futures.allAsList fails if any operation fails; its list of nulls is mapped to a single
        // null for the Void result. Unlike reset, this leaves the caches in place.
        return MoreFutures.transform(Futures.allAsList(operations), Functions.constant(null));
    }

    @Override
    public void reset() {
        // the finally is here to guarantee we clean up the local lists
        try {
            List<Throwable> exceptions = new ArrayList<>();

            for (PlugInStateProvider provider : statefulServices) {
                // Only providers that also implement DelayedPlugInStateProvider take part in the
                // synchronous reset.
                if (!(provider instanceof DelayedPlugInStateProvider)) {
                    continue;
                }

                DelayedPlugInStateProvider delayed = (DelayedPlugInStateProvider) provider;

                try {
                    delayed.reset();
                } catch (Throwable t) {
                    // Failures are collected instead of thrown at once, so every remaining
                    // provider is still reset.
                    exceptions.add(t);
                }
            }

            // A single failure is rethrown as is when it is a RuntimeException or Error, and
            // wrapped in RuntimeException otherwise; two or more become one AggregateException.
            if (exceptions.size() == 1) {
                if (exceptions.get(0) instanceof RuntimeException) {
                    throw (RuntimeException) exceptions.get(0);
                } else if (exceptions.get(0) instanceof Error) {
                    throw (Error) exceptions.get(0);
                } else {
                    throw new RuntimeException(exceptions.get(0));
                }
            } else if (exceptions.size() > 1) {
                throw new AggregateException(exceptions);
            }
        } finally {
            // Runs even when a reset failed, so the next getService or getProviders call builds
            // fresh instances; overrides from replaceService and replaceProviders are dropped too.
            services.clear();
            providers.clear();
            serviceOverrides.clear();
            providerOverrides.clear();
            statefulServices.clear();
        }
    }
}
