/*
 * Callbacks that receive a Java project's classpath entries, split into library entries and source
 * entries; either callback may throw CoreException.
 */
package com.telnovia.desktop.eclipse.capture;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

public interface IClassPathVisitor {
    void visitLibrary(IJavaProject project, IClasspathEntry aCpEntry) throws CoreException;
    void visitSource(IJavaProject project, IClasspathEntry aCpEntry) throws CoreException;
}
