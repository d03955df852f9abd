/*
 * Resets plug-in state in three phases over the providers from the ServiceProvider. Phase one
 * waits for background work, phase two runs each provider's asynchronous reset, and phase three
 * runs the synchronous reset of delayed providers. joinPendingOperationsAsync does phase one and
 * can also be called by itself. It picks out the BackgroundWorkStateProvider instances and hands
 * Async.doWhileAsync a function that joins them all in one round. resetAsync chains the three
 * phases through nested Async.finallyAsync calls.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.exceptions.AggregateException;
import com.telnovia.desktop.core.services.BackgroundWorkStateProvider;
import com.telnovia.desktop.core.services.DelayedPlugInStateProvider;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StateResetService;
import com.telnovia.desktop.core.services.concurrent.Async;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import java.util.ArrayList;
import java.util.List;

public class StateResetServiceImpl implements StateResetService
{
	private final ServiceProvider serviceProvider;

	public StateResetServiceImpl(ServiceProvider serviceProvider)
	{
		this.serviceProvider = serviceProvider;
	}

	@Override
	public ListenableFuture<Void> joinPendingOperationsAsync()
	{
		// Providers are looked up fresh on each call, so providers registered since the last call
		// are included.
		ImmutableList<PlugInStateProvider> providers = serviceProvider.getProviders(PlugInStateProvider.class);
		List<BackgroundWorkStateProvider> backgroundWorkStateProviders = new ArrayList<>();

		for(PlugInStateProvider provider : providers)
		{
			if(provider instanceof BackgroundWorkStateProvider)
			{
				backgroundWorkStateProviders.add((BackgroundWorkStateProvider) provider);
			}
		}

		// One round joins every background provider through Async.aggregateAsync with a FALSE seed
		// and ORs each provider's Boolean into the running result. If two providers report false
		// and true, the round yields true. This Boolean is the value Async.doWhileAsync receives
		// from the function.
		AsyncFunction<Void, Boolean> conditionAndWork = input ->
		{
			return Async.aggregateAsync(backgroundWorkStateProviders, Boolean.FALSE, (result, provider) ->
			{
				// Each provider's join is started before the OR is applied, so a true result from
				// an earlier provider does not skip later ones.
				return MoreFutures.transform(provider.joinPendingOperationsAsync(), joined -> joined || result);
			});
		};

		return Async.doWhileAsync(conditionAndWork);
	}

	@Override
	public ListenableFuture<Void> resetAsync()
	{
		// Starting from an already completed null future lets the join phase run through the same
		// transformAsync chaining as the later phases.
		AsyncFunction<Void, Void> joinPendingOperations = input -> joinPendingOperationsAsync();
		// The provider list is fetched once here and shared by both reset phases below.
		ImmutableList<PlugInStateProvider> providers = serviceProvider.getProviders(PlugInStateProvider.class);
		Supplier<ListenableFuture<Void>> resetAsyncOperation = () ->
		{
			List<ListenableFuture<Void>> operations = new ArrayList<>();
			for(PlugInStateProvider provider : providers)
			{
				// A provider whose resetAsync throws synchronously gets a failed future in its
				// place, so the remaining providers are still reset.
				try
				{
					operations.add(provider.resetAsync());
				}
				catch(Throwable e)
				{
					operations.add(Futures.immediateFailedFuture(e));
				}
			}
			// Futures.allAsList fails if any one reset future fails; on success the list of
			// results is replaced by a single null.
			return MoreFutures.transform(Futures.allAsList(operations), Functions.constant(null));
		};

		Supplier<ListenableFuture<Void>> resetOperation = () ->
		{
			List<Throwable> exceptions = new ArrayList<>();
			for(PlugInStateProvider provider : providers)
			{
				// Only DelayedPlugInStateProvider instances have a synchronous reset; other
				// providers were already handled in the async phase.
				if(!(provider instanceof DelayedPlugInStateProvider))
				{
					continue;
				}

				DelayedPlugInStateProvider stateProvider = (DelayedPlugInStateProvider) provider;
				try
				{
					stateProvider.reset();
				}
				catch(Throwable t)
				{
					// Failures are collected rather than rethrown, so every delayed provider gets
					// its reset call.
					exceptions.add(t);
				}
			}
			if(exceptions.isEmpty())
			{
				return MoreFutures.immediateNull();
			}
			// A single failure is passed on unwrapped, while two or more are bundled into one
			// AggregateException.
			if(exceptions.size() == 1)
			{
				return Futures.immediateFailedFuture(exceptions.get(0));
			}
			return Futures.immediateFailedFuture(new AggregateException(exceptions));
		};

		// Join pending operations first, then run the async resets, then the delayed resets, each step running
		// regardless of how the previous one completed.
		return Async.finallyAsync(Async.finallyAsync(MoreFutures.transformAsync(MoreFutures.immediateNull(), joinPendingOperations), resetAsyncOperation), resetOperation);
	}
}
