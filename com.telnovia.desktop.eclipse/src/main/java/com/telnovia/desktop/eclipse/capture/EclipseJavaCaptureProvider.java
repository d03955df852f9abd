/*
 * Groups the given files into Java emit configurations, one for each pair of project location and
 * file encoding. For each file it reads the file's charset and builds a key. The first file for a
 * key creates a builder that holds project-wide settings read from the Eclipse and JDT model:
 * compliance level, boot classpath, classpath, output folder, JDK home, the running JVM's version
 * and a module source path. Builders sit in a TreeMap, so the returned list is ordered by key.
 * Most lookups log a CoreException and fall back to an empty string or null instead of failing.
 */
package com.telnovia.desktop.eclipse.capture;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractJavaCaptureProvider;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration.EmitConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration.EmitConfigurationSettings;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.jetbrains.annotations.NotNull;

public class EclipseJavaCaptureProvider extends AbstractJavaCaptureProvider {
    private static final com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(EclipseJavaCaptureProvider.class.getName());
    /**
     * These file names mark their containing folder as a module source path entry in
     * getModuleSourcePath; the match ignores case.
     */
    private static final String MODULE_INFO_FILE_NAME = "module-info.java";
    private static final String PACKAGE_INFO_FILE_NAME = "package-info.java";

    public EclipseJavaCaptureProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected Collection<EmitConfiguration> getEmitConfigurations(@NotNull Collection<Resource> files) {
        Map<String, EmitConfiguration.Builder> emitConfigurationMap = new TreeMap<>();
        for (Resource file : files) {
            final IResource resource = ((EclipseResource)file).getResource();
            // The workspace default encoding applies when the resource is not an IFile or when
            // reading its charset fails.
            String encoding = ResourcesPlugin.getEncoding();
            try {
                if (resource instanceof IFile) {
                    encoding = ((IFile) resource).getCharset();
                }
            } catch (CoreException e) {
                // A charset failure is only logged, and the file is grouped under the workspace
                // encoding.
                logger.warn(e);
            }
            IProject project = resource.getProject();
            String projectPath = project.getLocation().toFile().getAbsolutePath();
            // The key joins the project location and the encoding with "*", e.g. "/ws/app*UTF-8".
            // The encoding is the file's own, so files of one project are grouped by encoding.
            String settingKey = projectPath + "*" + encoding;
            EmitConfiguration.Builder emitConfigurationBuilder = emitConfigurationMap.get(settingKey);
            // The costly project queries run only for the first file of each key. A project
            // holding files in two encodings therefore yields two configurations with the same
            // classpath and additional directories.
            if (emitConfigurationBuilder == null) {
                emitConfigurationBuilder = createEmitConfigurationBuilder(project, encoding);
                emitConfigurationMap.put(settingKey, emitConfigurationBuilder);
                emitConfigurationBuilder.setAdditionalOutputDirectoriesPath(getAdditionalSourceDirectories(project))
                    .setProjectLocation(projectPath);
            }
            emitConfigurationBuilder.addSourceFiles(file.getAbsolutePath());
        }
        
        ImmutableList.Builder<EmitConfiguration> configurations = ImmutableList.builder();
        // TreeMap iterates in key order, so configurations come out sorted by project path, then
        // by encoding.
        for (EmitConfiguration.Builder builder : emitConfigurationMap.values()) {
            makeEmitConfigurationSortedUnique(builder);
            configurations.add(builder.build());
        }
        return configurations.build();
    }

    @NotNull
    private EmitConfiguration.Builder createEmitConfigurationBuilder(IProject project, String encoding) {
        String sourceVersion = getJDKCompliance(project);
        String bootclassPath = getBootClassPath(project);
        String classpath = getClassPath(project);
        String outputDirectory = getOutputDirectory(project);
        String sdkPath = getSdkPath(project);
        // This is the specification version of the JVM running the IDE, not the JDK configured for
        // the project.
        String sdkVersion = getSdkVersion();
        String moduleSourcePath = getModuleSourcePath(sdkVersion, project);
        EmitConfigurationSettings settings = getEmitConfigurationSettings(sourceVersion, bootclassPath, classpath, encoding, outputDirectory, sdkPath, sdkVersion, moduleSourcePath);

        return EmitConfiguration.newBuilder()
            .setName(getProviderName())
            .setEmitConfigSettings(settings);
    }

    /**
     * Returns "" when the SDK version is "1.1" through "1.8" or parses to an integer below 9. For
     * example, "1.8" matches the list, and the || short-circuits before parseInt runs. "17" parses
     * to 17 and goes on to the scan. A value such as "1.9" is not in the list and throws in
     * parseInt, so it is logged and treated as supporting modules.
     */
    private String getModuleSourcePath(String sdkVersion, IProject project) {
        ImmutableSet.Builder<String> sourcePaths = ImmutableSet.builder();
        try { // confirm if sdk version supports modules
            // range(1,9) excludes 9, giving "1.1" through "1.8".
            List<String> noModuleVersions = IntStream.range(1,9)
                .mapToObj(val -> "1." + val)
                .collect(Collectors.toList());
            if (noModuleVersions.contains(sdkVersion) || Integer.parseInt(sdkVersion) < 9) {
                return "";
            }
        } catch (NumberFormatException ignored) {
            logger.warn("Could not parse SDK version from " + sdkVersion);
        }
        try {
            HashSet<IProject> dependentProjects = new HashSet<>();
            // The visitor walks the project's whole resource tree and, through accept(this), the
            // trees of every project it references, directly or transitively.
            project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(final IResource aResource) throws CoreException {
                    if (aResource == null) {
                        return false;
                    }
                    // Returning false stops descent into resources that are not accessible, such
                    // as closed projects.
                    if (!aResource.isAccessible()) {
                        return false;
                    }
                    if (aResource instanceof IProject) {
                        IProject resourceProject = (IProject) aResource;
                        IProject[] dependencies = resourceProject.getReferencedProjects();
                        if (dependencies == null) {
                            return true;
                        }
                        for (IProject dependency :
                            dependencies) {
                            // Set.add returns false for a project already seen, so each referenced
                            // project is walked at most once, even when projects reference each
                            // other in a cycle.
                            if (dependency.isAccessible() && dependentProjects.add(dependency)) {
                                dependency.accept(this);
                            }
                        }
                        return true;
                    }
                    if (StringUtils.equalsIgnoreCase(aResource.getName(), MODULE_INFO_FILE_NAME) ||
                        StringUtils.equalsIgnoreCase(aResource.getName(), PACKAGE_INFO_FILE_NAME)) {
                        // The parent folder is recorded, not the file. The ImmutableSet keeps one
                        // copy of each folder in insertion order.
                        String filePath = EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(aResource.getParent().getFullPath());
                        sourcePaths.add(filePath);
                     }
                    return true;
                }
            });
        } catch (CoreException e) {
            logger.warn(e);
            return "";
        }
        // For example, two folders give "/ws/a/src:/ws/b/src" on Unix, joined with the platform
        // separator.
        return StringUtils.join(sourcePaths.build(), File.pathSeparator);
    }

    private String getSdkVersion() {
        return System.getProperty("java.specification.version");
    }

    /**
     * Looks for a resolved classpath entry ending in jrt-fs.jar and returns the directory two
     * levels above it. Returns "" when no entry matches or JDT fails.
     */
    private String getSdkPath(IResource resource) {
        IProject project = resource.getProject();
        try {
            IJavaProject javaProject = JavaCore.create(project);
            // Passing true makes JDT skip unresolvable entries instead of throwing.
            IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);

            for (int i = 0; i < classpathEntries.length; ++i) {
                IClasspathEntry entry = classpathEntries[i];
                IPath path = entry.getPath();

                if (path.toOSString().endsWith("jrt-fs.jar")) {
                    File jrtFile = new File(path.toOSString());
                    // For example, "/opt/jdk/lib/jrt-fs.jar" gives "/opt/jdk".
                    return jrtFile.getParentFile().getParent();
                }
            }

            return "";
        } catch (IllegalArgumentException e) {
            logger.warn(e);
            return "";
        } catch (JavaModelException e) {
            logger.warn(e);
            return "";
        }
    }

    @Override
    public String getProviderName() {
        // The fully qualified class name doubles as the name of every configuration this provider
        // builds.
        return getClass().getName();
    }

    private String getJDKCompliance(IProject project) {
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject != null) {
            // Passing true lets the workspace-wide setting apply when the project has no setting
            // of its own.
            return javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
        }

        return null;
    }

    private String getOutputDirectory(IProject project) {
        try {
            IJavaProject javaProject = JavaCore.create(project);

            if (javaProject == null) {
                return null;
            }

            // The project-relative output location is turned into an absolute file system path.
            // Failures fall through to null.
            return EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(javaProject.getOutputLocation());
        } catch (JavaModelException e) {
            logger.warn(e);
        }

        return null;
    }

    private String getBootClassPath(IProject project) {
        try {
            // Projects without the Java nature get an empty boot classpath.
            if (!project.hasNature(JavaCore.NATURE_ID)) {
                return "";
            }

            BootClassPathResolver resolver = new BootClassPathResolver();
            return resolver.resolveValue(project);
        } catch (CoreException e) {
            logger.warn(e);
            return "";
        }
    }

    /**
     * Build the classpath for this project
     * Includes other's project's output directories
     */
    private String getClassPath(IProject project) {
        // Stays empty when the resolver throws, so callers always receive a string.
        String classPath = "";

        try {
            // JavaPathResolver joins the collected paths with its own CP_SEPARATOR, not
            // File.pathSeparator.
            JavaPathResolver resolver = new ClassPathResolver();
            classPath = resolver.resolveValue(project);
        } catch (CoreException e) {
            logger.warn(e);
        }

        return classPath;
    }

    /**
     * Collects the source folders of every project reachable through project references, joined
     * with File.pathSeparator. The starting project is included only if some reference cycle leads
     * back to it.
     */
    private String getAdditionalSourceDirectories(IProject project) {
        final HashSet<String> sourceRoots = new HashSet<>();
        try {
            final HashSet<IProject> dependentProjects = new HashSet<>();
            project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (resource instanceof IProject) {
                        IProject dependentProject = (IProject) resource;
                        for (IProject referencedProject : dependentProject.getReferencedProjects()) {
                            if (referencedProject.isAccessible() && dependentProjects.add(referencedProject)) {
                                referencedProject.accept(this);
                            }
                        }
                    }
                    // Returning false keeps the walk off folders and files, so only projects
                    // reached through accept on references are visited.
                    return false;
                }
            });

            for (IProject projectDep : dependentProjects) {
                // Does the project have the Java Nature?
                if (projectDep.hasNature(JavaCore.NATURE_ID)) {
                    IJavaProject javaProject = JavaCore.create(projectDep);
                    for (IPackageFragmentRoot fragmentRoot : javaProject.getPackageFragmentRoots()) {
                        // Only source roots are kept, so library and binary roots of referenced
                        // projects are ignored.
                        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
                            sourceRoots.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(fragmentRoot.getPath()));
                        }

                    }
                }
            }
        } catch (CoreException e) {
            logger.warn(e);
        }

        // HashSet gives no fixed order, so the order of the joined roots can differ between runs.
        return String.join(File.pathSeparator, sourceRoots);
    }
}
