/*
 * Checks entitlements, returns a cached product entitlement, resets asynchronously, and broadcasts
 * entitlement state events limited to a given set of filters.
 */
package com.telnovia.desktop.core.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;

import java.util.Set;

public interface EntitlementService {
    void checkEntitlements();

    Entitlement getCachedProductEntitlement();

    ListenableFuture<Void> resetAsync();

    void broadcastEntitlementStateEvents(Set<EntitlementStateEventFilter> eventFilteredSet);

    Boolean isStartupComplete();
}
