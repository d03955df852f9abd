/*
 * Combines the capture configurations that every registered CaptureProvider reports for a set of
 * resources into one configuration, either blocking or as a future. The blocking path asks each
 * provider in turn and merges the results in provider class-name order. The async path starts all
 * provider requests at once, waits for all of them, then merges in provider-list order on the
 * default async executor. Both paths fold messages with mergeFrom, so later inputs add to or
 * override what earlier ones set.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.CaptureConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.CaptureProvider;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public class CaptureConfigurationServiceImpl extends ProviderBase implements CaptureConfigurationService {

  public CaptureConfigurationServiceImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  @Override
  public CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(ImmutableSet<Resource> resources) {
    ImmutableList<CaptureProvider> providers = getServiceProvider().getProviders(CaptureProvider.class);
    List<CompletableFuture<CaptureConfiguration>> results = new ArrayList<>();
    for (CaptureProvider provider : providers) {
      results.add(provider.getCaptureConfigurationAsync(resources));
    }
    // allOf completes only when every provider future has completed; if any of them fails, the
    // returned future fails too and aggregate never runs.
    CompletableFuture<Void> allComplete = CompletableFuture.allOf(results.toArray(new CompletableFuture[0]));
    return allComplete.thenApplyAsync(ignored -> aggregate(results));
  }

  @Override
  public CaptureConfiguration getCaptureConfiguration(@NotNull ImmutableSet<Resource> resources) {
    ImmutableList<CaptureProvider> providers = getServiceProvider().getProviders(CaptureProvider.class);

    // Keyed by provider class name so the merge order is deterministic
    SortedMap<String, CaptureConfiguration> sorted = new TreeMap<>();
    for (CaptureProvider provider : providers) {
      CaptureConfiguration captureConfig = provider.getCaptureConfiguration(resources);
      // Two providers of the same class share a key, so only the later one's result is kept.
      sorted.put(provider.getClass().getName(), captureConfig);
    }

    // Starting from the default instance means that with no providers the result is an empty
    // configuration.
    CaptureConfiguration aggregatedResult = CaptureConfiguration.getDefaultInstance();
    for (CaptureConfiguration captureConfiguration : sorted.values()) {
      aggregatedResult = merge(aggregatedResult, captureConfiguration);
    }

    return aggregatedResult;
  }

  private CaptureConfiguration aggregate(List<CompletableFuture<CaptureConfiguration>> results) {
    if (results.isEmpty()) {
      return CaptureConfiguration.getDefaultInstance();
    }

    // All futures are already complete here, so each callback runs immediately
    CaptureConfiguration.Builder mergedResult = CaptureConfiguration.newBuilder();
    results.forEach(result -> result.whenComplete((r, error) -> mergedResult.mergeFrom(r)));

    return mergedResult.build();
  }

  /**
   * Copies config1 into a builder and merges config2 over it, so config2 wins on fields that both
   * set.
   */
  private CaptureConfiguration merge(CaptureConfiguration config1, CaptureConfiguration config2) {
    CaptureConfiguration.Builder builder = CaptureConfiguration.newBuilder(config1);
    builder.mergeFrom(config2);

    return builder.build();
  }
}
