// Stand-in for Eclipse CDT (not served by Maven Central): only the members the project calls.
package org.eclipse.cdt.managedbuilder.core;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Managed-build settings, read from the {@code .cproject} file that CDT keeps in each C/C++
 * project. The default configuration is the first {@code configuration} element there; its
 * builder is the first {@code builder} element inside it, with the attributes {@code command},
 * {@code arguments}, {@code incrementalBuildTarget}, {@code fullBuildTarget},
 * {@code cleanBuildTarget}, {@code buildPath} and {@code managedBuildOn}. Missing attributes take
 * the GNU make builder's defaults. This stand-in has no makefile generator.
 */
public final class ManagedBuildManager {
    private static final Pattern WORKSPACE_LOC = Pattern.compile("\\$\\{workspace_loc(?::([^}]*))?\\}");

    private ManagedBuildManager() {
    }

    /** The build info of the resource's project, or null if it is no C/C++ project with a .cproject file. */
    public static IManagedBuildInfo getBuildInfo(IResource resource) {
        IProject project = resource == null ? null : resource.getProject();
        if (CoreModel.create(project) == null) {
            return null;
        }
        IFile cproject = project.getFile(".cproject");
        if (!cproject.exists()) {
            return null;
        }
        IConfiguration configuration = null;
        try (InputStream in = cproject.getContents()) {
            NodeList configurations = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("configuration");
            if (configurations.getLength() > 0) {
                configuration = readConfiguration(project, (Element) configurations.item(0));
            }
        } catch (Exception e) {
            return null;
        }
        IConfiguration defaultConfiguration = configuration;
        return () -> defaultConfiguration;
    }

    private static IConfiguration readConfiguration(IProject project, Element element) {
        String name = element.getAttribute("name");
        NodeList builders = element.getElementsByTagName("builder");
        Element builder = builders.getLength() > 0 ? (Element) builders.item(0) : null;
        boolean managedBuildOn = builder == null || !"false".equals(builder.getAttribute("managedBuildOn"));
        if (builder == null) {
            return new Configuration(null, managedBuildOn);
        }
        String incremental = attribute(builder, "incrementalBuildTarget", "all");
        String buildPath = builder.getAttribute("buildPath");
        IPath location = buildPath.isEmpty()
                ? (managedBuildOn ? project.getLocation().append(name) : project.getLocation())
                : new Path(resolve(buildPath, project, name));
        if (!location.isAbsolute()) {
            location = project.getLocation().append(location);
        }
        return new Configuration(new Builder(new Path(attribute(builder, "command", "make")),
                builder.getAttribute("arguments"), incremental, attribute(builder, "fullBuildTarget", incremental),
                attribute(builder, "cleanBuildTarget", "clean"), location), managedBuildOn);
    }

    private static String attribute(Element element, String name, String defaultValue) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? defaultValue : value;
    }

    /** Resolves ${ProjName}, ${ConfigName} and ${workspace_loc[:/path]} as CDT does. */
    private static String resolve(String value, IProject project, String configName) {
        IWorkspaceRoot root = project.getWorkspace().getRoot();
        // Only these three macros are expanded in this stub. Other build macros stay as literal
        // text, unlike CDT, whose macro resolver expands them as well.
        Matcher matcher = WORKSPACE_LOC.matcher(value.replace("${ProjName}", project.getName()).replace("${ConfigName}", configName));
        StringBuilder resolved = new StringBuilder();
        while (matcher.find()) {
            IPath path = root.getLocation();
            if (matcher.group(1) != null) {
                IResource member = root.findMember(matcher.group(1));
                path = member != null ? member.getLocation() : path.append(matcher.group(1));
            }
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(path.toString()));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }

    private record Configuration(IBuilder getBuilder, boolean isManagedBuildOn) implements IConfiguration {
    }

    private record Builder(IPath getBuildCommand, String getBuildArguments, String getIncrementalBuildTarget,
            String getFullBuildTarget, String getCleanBuildTarget, IPath getBuildLocation) implements IBuilder {
        @Override
        public IManagedBuilderMakefileGenerator getBuildFileGenerator() {
            return null;
        }
    }
}
