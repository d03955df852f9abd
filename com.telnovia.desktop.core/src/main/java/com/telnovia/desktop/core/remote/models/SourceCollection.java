/*
 * Accumulates sources page by page, and each addSources call replaces the next-page flag with the
 * latest page's value.
 */
package com.telnovia.desktop.core.remote.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SourceCollection {
    private final List<Source> sources;
    private boolean hasNextPage;

    public SourceCollection() {
        this(new ArrayList<>(), false);
    }

    public SourceCollection(List<Source> sources, boolean hasNextPage) {
        this.sources = sources;
        this.hasNextPage = hasNextPage;
    }

    /**
     * The index is unboxed, so a null index throws; an out-of-range index throws from List.get.
     */
    public Source getSource(Integer index) {
        return sources.get(index);
    }

    /**
     * Appends to the list given to the constructor, so that list must accept additions; the
     * default constructor supplies an ArrayList.
     */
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
