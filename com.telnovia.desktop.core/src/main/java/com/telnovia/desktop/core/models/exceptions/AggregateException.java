/*
 * Wraps one or more throwables in a single unchecked exception and keeps them in an immutable
 * list. Constructors that take no message use a fixed generic text. flatten lifts nested
 * aggregates into one flat list, at any depth. handle builds on flatten so a caller can mark
 * causes as handled and rethrow only the rest.
 */
package com.telnovia.desktop.core.models.exceptions;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AggregateException extends RuntimeException {

	private static final long serialVersionUID = -7024373636315751221L;
	private static final String MULTI_EXCEPTION_TEXT = "One or more exceptions occurred";

	private final ImmutableList<? extends Throwable> causes;

	public AggregateException(@Nullable Exception cause) {
		this(MULTI_EXCEPTION_TEXT, cause);
	}

	public AggregateException(@NotNull Collection<? extends Throwable> causes) {
		this(MULTI_EXCEPTION_TEXT, causes);
	}

	public AggregateException(@NotNull ImmutableList<? extends Throwable> causes) {
		this(MULTI_EXCEPTION_TEXT, causes);
	}

	public AggregateException(String message) {
		this(message, (Exception) null);
	}

	public AggregateException(String message, @Nullable Exception cause) {
		super(message, cause);
		// A null cause still gets one placeholder entry, so getCauses is not empty here, while
		// getCause stays null.
		if (cause == null) {
			this.causes = ImmutableList.of(new Exception("An unknown exception occurred."));
		} else {
			this.causes = ImmutableList.of(cause);
		}
	}

	public AggregateException(String message, @NotNull Collection<? extends Throwable> causes) {
		// The ImmutableList overload passes its first element (or null if the list is empty) as
		// getCause. This overload sets no standard cause, and it copies the collection.
		super(message);
		this.causes = ImmutableList.copyOf(causes);
	}

	public AggregateException(String message, @NotNull ImmutableList<? extends Throwable> causes) {
		super(message, Iterables.getFirst(causes, null));
		this.causes = causes;
	}

	@NotNull
	public ImmutableList<? extends Throwable> getCauses() {
		return causes;
	}

	@NotNull
	public AggregateException flatten() {
		ImmutableList.Builder<Throwable> exceptions = ImmutableList.builder();
		for (Throwable cause : getCauses()) {
			if (cause instanceof AggregateException) {
				// The recursion flattens aggregates at any depth, e.g. [A, Aggregate[B,
				// Aggregate[C]]] becomes [A, B, C].
				exceptions.addAll(((AggregateException) cause).flatten().getCauses());
			} else {
				exceptions.add(cause);
			}
		}
		return new AggregateException(getMessage(), exceptions.build());
	}

	/**
	 * Applies the predicate to every cause of the flattened exception. Causes for which the predicate returns false
	 * are thrown again together in a new AggregateException.
	 * @param predicate returns true if the given cause was handled
	 */
	public void handle(@NotNull Predicate<? super Throwable> predicate) {
		ImmutableList.Builder<Throwable> unhandledExceptionsBuilder = ImmutableList.builder();

		for (Throwable cause : flatten().getCauses()) {
			if (!predicate.apply(cause)) {
				unhandledExceptionsBuilder.add(cause);
			}
		}

		ImmutableList<Throwable> unhandledExceptions = unhandledExceptionsBuilder.build();
		// If every cause was handled, the method returns normally. Otherwise, with A and C
		// unhandled out of [A, B, C], it throws an aggregate of [A, C] with the same message.
		if (!unhandledExceptions.isEmpty()) {
			throw new AggregateException(getMessage(), unhandledExceptions);
		}
	}
}
