// Stand-in for WST JSDT core (not served by Maven Central): only the members the project calls.
package org.eclipse.wst.jsdt.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Entry point to the JavaScript model. The include path of a project is read from the file that
 * JSDT keeps in it, {@code .settings/.jsdtscope}: its {@code classpathentry} elements of kind
 * {@code src} and {@code lib}, with {@code excluding} patterns separated by '|'. A project without
 * that file has its root as its only source entry. Container entries ({@code con}) are not
 * resolved by this stand-in and are left out.
 */
public final class JavaScriptCore {
    private static final String PLUGIN_ID = "org.eclipse.wst.jsdt.core";
    public static final String NATURE_ID = PLUGIN_ID + ".jsNature";
    private static final String SCOPE_FILE = ".settings/.jsdtscope";

    private JavaScriptCore() {
    }

    public static IJavaScriptProject create(IProject project) {
        // The argument is ignored here, unlike JSDT, where false makes an unresolved entry fail
        // the call; this stub never fails on one, and variable and container entries are dropped.
        return project == null ? null : ignoreUnresolvedEntry -> readIncludepath(project);
    }

    private static IIncludePathEntry[] readIncludepath(IProject project) throws JavaScriptModelException {
        List<IIncludePathEntry> entries = new ArrayList<>();
        IFile scope = project.getFile(SCOPE_FILE);
        if (!scope.exists()) {
            entries.add(entry(project.getFullPath(), new IPath[0]));
            return entries.toArray(new IIncludePathEntry[0]);
        }
        try (InputStream in = scope.getContents()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("classpathentry");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String kind = element.getAttribute("kind");
                if (!"src".equals(kind) && !"lib".equals(kind)) {
                    continue;
                }
                IPath path = new Path(element.getAttribute("path"));
                // Project-relative paths become workspace paths, as JSDT resolves them.
                if (!path.isAbsolute()) {
                    path = project.getFullPath().append(path);
                }
                List<IPath> exclusions = new ArrayList<>();
                for (String pattern : element.getAttribute("excluding").split("\\|")) {
                    if (!pattern.isEmpty()) {
                        exclusions.add(new Path(pattern));
                    }
                }
                entries.add(entry(path, exclusions.toArray(new IPath[0])));
            }
        } catch (Exception e) {
            throw new JavaScriptModelException(new Status(IStatus.ERROR, PLUGIN_ID,
                    "Unable to read the include path of " + project.getName(), e));
        }
        return entries.toArray(new IIncludePathEntry[0]);
    }

    private static IIncludePathEntry entry(IPath path, IPath[] exclusionPatterns) {
        return new IIncludePathEntry() {
            @Override
            public IPath getPath() {
                return path;
            }

            @Override
            public IPath[] getExclusionPatterns() {
                return exclusionPatterns;
            }
        };
    }
}
