/*
 * Keeps the current editor event listeners and fans each raised event out to them. subscribe and
 * unsubscribe edit a shared concurrent set that raise iterates later, so the set may change while
 * an event is being delivered.
 */
package com.telnovia.desktop.core.editor.service.internal;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.editor.service.EditorEvent;
import com.telnovia.desktop.core.editor.service.EditorEventService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.impl.ProviderBase;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class EditorEventServiceImpl extends ProviderBase implements EditorEventService {

	/**
	 * A set, so subscribing the same listener twice still delivers each event to it once.
	 */
	private final Set<Consumer<EditorEvent>> listeners = new CopyOnWriteArraySet<>();

	public EditorEventServiceImpl(@NotNull ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public void subscribe(Consumer<EditorEvent> listener) {
		listeners.add(listener);
	}

	@Override
	public void unsubscribe(Consumer<EditorEvent> listener) {
		listeners.remove(listener);
	}

	@Override
	public void raise(EditorEvent event) {
		// Delivery runs inside the thenAsync step of a chain started with beginOnBackgroundThread,
		// not directly in raise. The loop walks a snapshot of the copy-on-write set, so listeners
		// added or removed meanwhile cause no ConcurrentModificationException. A listener that
		// throws stops the rest of that pass.
		Fluent.beginOnBackgroundThread()
			.thenAsync(input -> {
				for (Consumer<EditorEvent> listener : listeners) {
					listener.accept(event);
				}
				return Futures.immediateVoidFuture();
			});
	}

}
