/*
 * Routes plugin events to listeners by event class and filter overlap. Each listener is stored
 * together with the filter set it subscribed with, in a per-class list. Adding and removing a
 * listener change these lists directly. Notification runs later as a background task: it copies
 * the matching list under its lock, then calls every listener whose filter set shares at least one
 * element with the event's filters. An exception from one listener is logged and delivery
 * continues with the rest.
 */
package com.telnovia.desktop.core.services.events;

import com.google.common.util.concurrent.AsyncFunction;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.types.PluginEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.remote.RemoteFilterViewEvent;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEvent;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEvent;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEvent;
import com.telnovia.desktop.core.services.events.types.tabs.TabSelectedEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class AbstractPluginEventService implements PluginEventService {
    /**
     * The logger is protected, so subclasses log through the same logger.
     */
    protected static final CSLogger logger = Logger.getLogger(AbstractPluginEventService.class.getName());

    /**
     * Keys are fixed in the constructor; each value is a synchronized list of pairs, where the
     * left side is the listener instance and the right side is its subscribed filters.
     */
    private final Map<Class<? extends PluginEvent>, List<ImmutablePair<? extends PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter>, Set<? extends PluginEventFilter>>>> listenersMap = new ConcurrentHashMap<>();

    public AbstractPluginEventService() {
        // Every event type in use must be put here, because adding a listener for a class with no
        // entry finds no list and fails.
        listenersMap.put(ToolStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(LicenseStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(EntitlementStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(AuthenticationStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(SourceStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(TeamViewStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(TabSelectedEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(RemoteFilterViewEvent.class, Collections.synchronizedList(new ArrayList<>()));
        listenersMap.put(ScanConfigStateEvent.class, Collections.synchronizedList(new ArrayList<>()));
        //Add an entry for each new event type here
    }

    @Override
    public <T extends PluginEventFilter> void addPluginEventListener(final PluginEventListener<? extends PluginEvent, T> listener, Set<T> filter) {
        // The synchronized list makes a single add atomic without an explicit lock, and the same
        // listener added twice is stored, and notified, twice.
        listenersMap.get(listener.getEventType()).add(ImmutablePair.of(listener, filter));
    }

    @Override
    public void removePluginEventListener(final PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter> listener) {

        List<ImmutablePair<? extends PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter>, Set<? extends PluginEventFilter>>> listenersList = listenersMap.get(listener.getEventType());

        // Locking the list itself uses the same monitor as the synchronized wrapper, so no add or
        // snapshot can interleave with the removal.
        synchronized (listenersList) {
            // Matching is by reference (==), not equals, and every pair holding that instance is
            // removed, including duplicates.
            listenersList.removeIf(setImmutablePair -> setImmutablePair.left == listener);
        }
    }

    @Override
    public <T extends PluginEvent> void notifyPluginEventListenersAsync(final T event, final Set<? extends PluginEventFilter> filter) {

        // The caller returns immediately; the returned future is discarded, so callers cannot wait
        // for delivery.
        Threading.runOnBackgroundThreadAsync((AsyncFunction) ignored -> {

            // The event's exact runtime class is the key, so a subclass of a registered event type
            // finds no list.
            List<ImmutablePair<? extends PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter>, Set<? extends PluginEventFilter>>> listenersList = listenersMap.get(event.getClass());

            //Get a copy to avoid long-running event listeners from blocking from add/remove listeners
            List<ImmutablePair<? extends PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter>, Set<? extends PluginEventFilter>>> copy;
            synchronized (listenersList) {
                // Listeners added or removed while this loop runs take effect from the next event.
                copy = new ArrayList<>(listenersList);
            }

            //Notify any listeners that is subscribed on the specified filter
            for (ImmutablePair<? extends PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter>, Set<? extends PluginEventFilter>> filteredListener : copy) {

                try {

                    //Take intersection of the listener filters and the event filters
                    if (filteredListener.right.stream().anyMatch(filter::contains)) {
                        // notifyGeneric casts the event to the listener's own event type before
                        // calling notify.
                        filteredListener.left.notifyGeneric(event);
                    }
                } catch (Exception e) {
                    // Catching the exception inside the loop keeps one failing listener from
                    // blocking delivery to the others.
                    logger.error("Exception thrown while attempting to notify plugin event listeners of event " + event, e);
                }
            }

            // Listener failures are all caught above, so the background task always completes with
            // null.
            return MoreFutures.immediateNull();
        });
    }
}
