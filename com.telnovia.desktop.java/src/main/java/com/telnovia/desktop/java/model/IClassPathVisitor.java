package com.telnovia.desktop.java.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Callback for ClassPathScanner; implementations add paths and may throw CoreException to abort
 * the scan.
 */
public interface IClassPathVisitor {

    /**
     * Visit a java project library classpath entry
     *
     * @param project
     * @param classPathEntry
     * @throws CoreException
     */
    public void visitLibrary(IJavaProject project, IClasspathEntry classPathEntry) throws CoreException;

    /**
     * Visit a source java project classpath entry
     *
     * @param project
     * @param classPathEntry
     * @throws CoreException
     */
    public void visitSource(IJavaProject project, IClasspathEntry classPathEntry) throws CoreException;

}
