/*
 * Immutable value type for a code span whose four coordinates are fixed at construction. No check
 * orders the start before the end, so any four ints are accepted. Equality and hashing both use
 * all four values, which lets ranges serve as set members or map keys.
 */
package com.telnovia.desktop.core.models.code;

import java.util.Objects;

/**
 * A span of code from a start line and column to an end line and column.
 */
public class MultiLineRange {
	private final int startLine;
	private final int startColumn;
	private final int endLine;
	private final int endColumn;

	public MultiLineRange(int startLine, int startColumn, int endLine, int endColumn) {
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	/**
	 * Uses instanceof, so a subclass instance with the same four values also compares equal. The
	 * identity check only short-cuts the common case.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof MultiLineRange)) {
			return false;
		}
		MultiLineRange other = (MultiLineRange) object;
		return startLine == other.startLine && startColumn == other.startColumn
				&& endLine == other.endLine && endColumn == other.endColumn;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal ranges always share a hash. For
		// example, two separate (3, 1, 5, 10) ranges hash the same.
		return Objects.hash(startLine, startColumn, endLine, endColumn);
	}
}
