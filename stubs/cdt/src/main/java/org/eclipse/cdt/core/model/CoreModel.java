// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.core.model;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The C model, answered from the workspace: a C/C++ project is an open project with the C or C++
 * nature, a translation unit one of its .c/.cpp/.h files (and the other usual C/C++ extensions).
 */
public final class CoreModel {
    private static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";
    private static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature";
    private static final List<String> TRANSLATION_UNIT_EXTENSIONS = Arrays.asList("c", "cc", "cpp", "cxx", "h", "hh", "hpp", "hxx");

    private CoreModel() {
    }

    /** The C/C++ project of the given project, or null if it is not one. */
    public static ICProject create(IProject project) {
        try {
            if (project == null || !project.isOpen()
                    || !(project.hasNature(C_NATURE_ID) || project.hasNature(CC_NATURE_ID))) {
                return null;
            }
        } catch (CoreException e) {
            return null;
        }
        return () -> project;
    }

    /** The translation unit of the given file, or null if it is not a C/C++ file of a C/C++ project. */
    public static ITranslationUnit create(IFile file) {
        if (file == null || create(file.getProject()) == null || file.getFileExtension() == null
                || !TRANSLATION_UNIT_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
            return null;
        }
        return () -> file;
    }
}
