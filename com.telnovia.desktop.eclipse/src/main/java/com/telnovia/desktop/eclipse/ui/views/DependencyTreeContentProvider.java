package com.telnovia.desktop.eclipse.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the dependency tree of an open source issue. The input is an invisible root
 * EclipseDependencyTreeElement; its children are the top-level nodes.
 */
public class DependencyTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The root itself is never shown; its children are the top-level rows.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Every element must be an EclipseDependencyTreeElement; any other type throws
        // ClassCastException.
        return ((EclipseDependencyTreeElement) parentElement).getChildren().toArray();
    }

    /**
     * Nodes do not know their parent, so null is returned.
     */
    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Agrees with getChildren, so a node with an empty child list gets no expand arrow.
        return !((EclipseDependencyTreeElement) element).getChildren().isEmpty();
    }
}
