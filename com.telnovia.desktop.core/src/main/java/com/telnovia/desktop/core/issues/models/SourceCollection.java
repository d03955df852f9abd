/*
 * Gathers sources across pages: addSources appends one page and replaces the has-next-page flag
 * with that page's value, so the flag always describes the most recent page added.
 */
package com.telnovia.desktop.core.issues.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SourceCollection {
    private final List<Source> sources;
    private boolean hasNextPage;

    public SourceCollection() {
        this(new ArrayList<>(), false);
    }

    /**
     * The given list is kept and later appended to by addSources, so it must be mutable.
     */
    public SourceCollection(List<Source> sources, boolean hasNextPage) {
        this.sources = sources;
        this.hasNextPage = hasNextPage;
    }

    /**
     * The index is unboxed, so a null index throws; an index out of range throws from List.get.
     */
    public Source getSource(Integer index) {
        return sources.get(index);
    }

    public void addSources(List<Source> newSources, boolean hasNextPage) {
        sources.addAll(newSources);
        this.hasNextPage = hasNextPage;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public Collection<Source> getAll() {
        return sources;
    }
}
