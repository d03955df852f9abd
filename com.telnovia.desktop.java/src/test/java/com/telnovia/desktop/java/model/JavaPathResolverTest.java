/*
 * Checks which library entries the boot class path visitor adds to the collected paths. Candidates
 * are real entries under the running JDK's lib folder plus one workspace path whose member does
 * not exist. The workspace objects are reflection proxies that answer by a call key, and every
 * unanswered call yields null.
 */
package com.telnovia.desktop.java.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.jupiter.api.Test;

/**
 * Which library entries of a project's class path reach the capture, checked on the boot class
 * path of the JDK running the test. The workspace is stood in by proxies.
 */
class JavaPathResolverTest {

    /**
     * The key is the method name, followed by ":" and the first argument when there are arguments,
     * for example "findMember:/project/libs/gone.jar" or just "exists".
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> answers.apply(method.getName() + (args == null ? "" : ":" + args[0])));
    }

    /**
     * A class path entry that answers only getPath.
     */
    private static IClasspathEntry library(IPath path) {
        return proxy(IClasspathEntry.class, call -> call.equals("getPath") ? path : null);
    }

    @Test
    void keepsExistingJarsZipsAndDirectoriesOfTheBootClassPath() throws Exception {
        File lib = new File(System.getProperty("java.home"), "lib");
        IPath workspaceJar = new Path("/project/libs/gone.jar");
        // The chain the visitor can walk: the project gives the workspace, any call on the
        // workspace gives the root, and the root maps the workspace jar to a member whose exists
        // is false.
        IResource missingMember = proxy(IResource.class, call -> call.equals("exists") ? false : null);
        IWorkspaceRoot root = proxy(IWorkspaceRoot.class,
                call -> call.equals("findMember:" + workspaceJar) ? missingMember : null);
        IWorkspace workspace = proxy(IWorkspace.class, call -> root);
        IProject project = proxy(IProject.class, call -> call.equals("getWorkspace") ? workspace : null);
        // Every call on the Java project returns the plain project.
        IJavaProject javaProject = proxy(IJavaProject.class, call -> project);

        Collection<String> paths = new ArrayList<>();
        IClassPathVisitor visitor = new BootClassPathResolver().getClassPathVisitor(project, paths);
        // Four candidates are visited in order: jrt-fs.jar, the "modules" file, which is neither
        // jar nor zip, the lib directory itself, and a jar that does not exist.
        for (File file : List.of(new File(lib, "jrt-fs.jar"), new File(lib, "modules"), lib, new File(lib, "absent.jar"))) {
            visitor.visitLibrary(javaProject, library(new Path(file.getPath())));
        }
        // A workspace-relative path whose member is missing, so it must be dropped.
        visitor.visitLibrary(javaProject, library(workspaceJar));

        // Only the existing jar and the directory remain, in the order they were visited.
        assertEquals(List.of(new File(lib, "jrt-fs.jar").getPath(), lib.getPath()), paths);
    }
}
