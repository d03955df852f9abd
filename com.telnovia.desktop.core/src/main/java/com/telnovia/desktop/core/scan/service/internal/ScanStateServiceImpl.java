package com.telnovia.desktop.core.scan.service.internal;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.impl.ProviderBase;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Provides a way to notify listeners of scan state changes
 *
 * @see {@link com.telnovia.desktop.core.scan.service.ScanStateService} interface description for the full description
 * of the API.
 */
public class ScanStateServiceImpl extends ProviderBase implements ScanStateService {
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and there is no ordering of
     * notifications. Delivery iterates a snapshot, so listeners may subscribe or unsubscribe meanwhile.
     */
    private final Set<Consumer<ScanStateChangedEvent>> listeners = new CopyOnWriteArraySet<>();

    public ScanStateServiceImpl(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void subscribe(Consumer<ScanStateChangedEvent> listener) {
        listeners.add(listener);
    }

    @Override
    public void unsubscribe(Consumer<ScanStateChangedEvent> listener) {
        listeners.remove(listener);
    }

    @Override
    public void raise(ScanStateChangedEvent event) {
        // Listeners run on a background thread, so raise returns before any listener sees the
        // event, and listeners must not assume they run on the caller's thread.
        Fluent.beginOnBackgroundThread().thenAsync(v -> {
            // Every listener gets the same event instance in one pass; a listener that throws
            // stops the ones after it for this event.
            for (Consumer<ScanStateChangedEvent> listener : listeners) {
                listener.accept(event);
            }
            return Futures.immediateVoidFuture();
        });
    }
}
