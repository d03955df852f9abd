/*
 * Groups source files into Java capture emit configurations, one per project location and file
 * encoding. Each configuration carries compiler settings read from the Eclipse Java model:
 * compliance, boot class path, class path, output directory, JDK home and version, module source
 * path, and the source roots of referenced projects. getEmitConfigurations drives the work and
 * calls the private helpers once for each new group. The helpers log Eclipse errors and fall back
 * to an empty string or null instead of throwing.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractJavaCaptureProvider;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.capture.BootClassPathResolver;
import com.telnovia.desktop.eclipse.capture.ClassPathResolver;
import com.telnovia.desktop.eclipse.capture.JavaPathResolver;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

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
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.jetbrains.annotations.NotNull;

public class EclipseJavaCaptureProvider extends AbstractJavaCaptureProvider {
    private static final com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(EclipseJavaCaptureProvider.class.getName());
    private static final String MODULE_INFO_FILE_NAME = "module-info.java";
    private static final String PACKAGE_INFO_FILE_NAME = "package-info.java";

    public EclipseJavaCaptureProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected Collection<CaptureConfiguration.EmitConfiguration> getEmitConfigurations(@NotNull Collection<Resource> files) {
        // A TreeMap keyed by "projectPath*encoding" gives the configurations a stable order,
        // sorted by key.
        Map<String, CaptureConfiguration.EmitConfiguration.Builder> emitConfigurationMap = new TreeMap<>();
        for (Resource file : files) {
            IResource resource = ((EclipseResource) file).getResource();
            // Start from the workspace default; a file's own charset replaces it, and on a
            // CoreException the default stays.
            String encoding = ResourcesPlugin.getEncoding();
            try {
                if (resource instanceof IFile) {
                    encoding = ((IFile) resource).getCharset();
                }
            } catch (CoreException e) {
                logger.warn(e);
            }
            final IProject project = resource.getProject();
            final File projectFile = project.getLocation().toFile();
            final String projectPath = projectFile.getAbsolutePath();
            // For example "/ws/app*UTF-8"; files of the same project with a different charset go
            // into a separate configuration.
            final String settingKey = projectPath + "*" + encoding;
            CaptureConfiguration.EmitConfiguration.Builder emitConfigurationBuilder = emitConfigurationMap.get(settingKey);
            // Project settings are computed only when a key is first seen, then shared by every
            // later file with that key.
            if (emitConfigurationBuilder == null) {
                emitConfigurationBuilder = createEmitConfigurationBuilder(project, encoding);
                emitConfigurationMap.put(settingKey, emitConfigurationBuilder);
                String additionalSourceDirectories = getAdditionalSourceDirectories(project);
                // The referenced projects' source directories go in through the
                // additional-output-directories setter.
                emitConfigurationBuilder.setAdditionalOutputDirectoriesPath(additionalSourceDirectories);
            }

            emitConfigurationBuilder.addSourceFiles(file.getAbsolutePath());
        }

        ImmutableList.Builder<CaptureConfiguration.EmitConfiguration> configurations = ImmutableList.builder();

        for (CaptureConfiguration.EmitConfiguration.Builder builder : emitConfigurationMap.values()) {
            // Sorting and deduplication run once per builder, after all its files have been added.
            makeEmitConfigurationSortedUnique(builder);
            configurations.add(builder.build());
        }

        return configurations.build();
    }

    @NotNull
    private CaptureConfiguration.EmitConfiguration.Builder createEmitConfigurationBuilder(IProject project, String encoding) {
        // getJDKCompliance and getOutputDirectory may return null here, while the other helpers
        // fall back to empty strings.
        String sourceVersion = getJDKCompliance(project);
        final String bootclassPath = getBootClassPath(project);
        String classpath = getClassPath(project);
        String outputDirectory = getOutputDirectory(project);
        String sdkPath = getSdkPath(project);
        String sdkVersion = getSdkVersion(project);
        String moduleSourcePath = getModuleSourcePath(sdkVersion, project);
        CaptureConfiguration.EmitConfigurationSettings settings = getEmitConfigurationSettings(
            sourceVersion, bootclassPath, classpath, encoding, outputDirectory, sdkPath, sdkVersion, moduleSourcePath);
        return CaptureConfiguration.EmitConfiguration.newBuilder()
            .setName(getProviderName())
            .setEmitConfigSettings(settings);
    }

    /**
     * Returns an empty string for JDK versions below 9. Otherwise it returns the folder of every
     * module-info.java or package-info.java in the project and in the projects it references
     * transitively, joined with the path separator. The set drops duplicates.
     */
    private String getModuleSourcePath(String sdkVersion, IProject project) {
        ImmutableSet.Builder<String> sourcePaths = ImmutableSet.builder();

        try {
            // range(1, 9) excludes 9, so this holds "1.1" through "1.8".
            List<String> noModuleVersions = IntStream.range(1, 9).mapToObj(val -> "1." + val).collect(Collectors.toList());
            // "1.8" matches the list, and the short-circuit skips parsing; "17" parses and the
            // scan goes on. An unparsable value is logged below and the scan still runs.
            if (noModuleVersions.contains(sdkVersion) || Integer.parseInt(sdkVersion) < 9) {
                return "";
            }
        } catch (NumberFormatException e) {
            logger.warn("Could not parse SDK version from " + sdkVersion);
        }
        try {
            // Dependencies are walked with this same visitor, so visitedProjects spans the whole
            // walk and a project reached twice, or through a cycle, is walked only once.
            project.accept(new IResourceVisitor() {
                private final HashSet<IProject> visitedProjects = new HashSet<>();

                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (resource == null) {
                        return false;
                    }
                    if (!resource.isAccessible()) {
                        return false;
                    }
                    if (resource instanceof IProject) {
                        final IProject resourceProject = (IProject) resource;
                        final IProject[] dependencies = resourceProject.getReferencedProjects();
                        if (dependencies == null) {
                            // Returning true makes the walk continue into the project's children.
                            return true;
                        }
                        for (IProject dependency : dependencies) {
                            // Projects already seen are not walked again.
                            if (visitedProjects.add(dependency)) {
                                dependency.accept(this);
                            }
                        }
                        return true;
                    }
                    if (StringUtils.equalsIgnoreCase(resource.getName(), MODULE_INFO_FILE_NAME) ||
                        StringUtils.equalsIgnoreCase(resource.getName(), PACKAGE_INFO_FILE_NAME)) {
                        // The folder that holds the file is recorded, not the file itself.
                        sourcePaths.add(resource.getParent().getLocation().toFile().getAbsolutePath());
                    }

                    return true;
                }
            });
        } catch (CoreException e) {
            logger.warn(e);
            return "";
        }
        return StringUtils.join(sourcePaths.build(), File.pathSeparator);
    }

    private String getSdkVersion(IProject project) {
        // Specification version ("1.8", "17") of the project's JDK; that of the JVM running the IDE
        // when the project's JDK is not known.
        try {
            IVMInstall vmInstall = JavaRuntime.getVMInstall(JavaCore.create(project));
            String javaVersion = vmInstall instanceof IVMInstall2 ? ((IVMInstall2) vmInstall).getJavaVersion() : null;
            if (javaVersion != null) {
                // "1.8.0_292" becomes "1.8"; "17.0.2+8" is split on '.', '+' or '-' and becomes
                // "17".
                return javaVersion.startsWith("1.") ? javaVersion.substring(0, 3) : javaVersion.split("[.+-]")[0];
            }
        } catch (CoreException e) {
            logger.warn(e);
        }
        return System.getProperty("java.specification.version");
    }

    /**
     * Looks for jrt-fs.jar among the resolved classpath entries and returns its grandparent, e.g.
     * /opt/jdk/lib/jrt-fs.jar gives /opt/jdk; returns an empty string when none is found or on
     * error.
     */
    private String getSdkPath(IResource resource) {
        IProject project = resource.getProject();
        try {
            IJavaProject javaProject = JavaCore.create(project);
            // The true argument makes unresolvable entries be skipped instead of failing.
            IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);
            for (int i = 0; i < classpathEntries.length; i++) {
                IClasspathEntry entry = classpathEntries[i];
                IPath path = entry.getPath();
                if (path.toOSString().endsWith("jrt-fs.jar")) {
                    File jrtFile = new File(path.toOSString());
                    return jrtFile.getParentFile().getParent();
                }
            }
        } catch (IllegalArgumentException e) {
            logger.warn(e);
            return "";
        } catch (JavaModelException e) {
            logger.warn(e);
            return "";
        }
        return "";
    }

    @Override
    public String getProviderName() {
        // The fully qualified class name becomes the name of every emit configuration.
        return getClass().getName();
    }

    private String getJDKCompliance(IProject project) {
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject != null) {
            // The true argument lets the value fall back to the workspace-wide compliance when the
            // project sets none.
            return javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
        }
        return null;
    }

    private String getOutputDirectory(IProject project) {
        try {
            final IJavaProject javaProject = JavaCore.create(project);
            if (javaProject == null) {
                return null;
            }
            final IPath path = javaProject.getOutputLocation();
            // The output location is workspace-relative and is turned into an absolute path here.
            return EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(path);
        } catch (JavaModelException e) {
            logger.warn(e);
            return null;
        }
    }

    private String getBootClassPath(IProject project) {
        try {
            if (!project.hasNature(JavaCore.NATURE_ID)) {
                return ""; // non-Java projects get an empty string
            }
            final BootClassPathResolver resolver = new BootClassPathResolver();
            return resolver.resolveValue(project);
        } catch (CoreException e) {
            logger.warn(e);
            return "";
        }
    }

    private String getClassPath(IProject project) {
        // Stays empty when the resolver throws.
        String classPath = "";
        try {
            final JavaPathResolver resolver = new ClassPathResolver();
            classPath = resolver.resolveValue(project);
        } catch (CoreException e) {
            logger.warn(e);
        }
        return classPath;
    }

    /**
     * Collects every accessible project reachable through project references, but not the starting
     * project itself. It then returns the absolute paths of their source roots, skipping non-Java
     * projects. The paths come from a HashSet, so their order in the joined string is not fixed.
     */
    private String getAdditionalSourceDirectories(IProject project) {
        HashSet<String> sourceRoots = new HashSet<>();
        try {

            final HashSet<IProject> dependentProjects = new HashSet<>();
            project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (resource instanceof IProject) {
                        IProject dependentProject = (IProject) resource;
                        for (IProject referencedProject : dependentProject.getReferencedProjects()) {
                            if (!referencedProject.isAccessible()) {
                                continue;
                            }
                            // Projects already seen are not walked again.
                            if (dependentProjects.add(referencedProject)) {
                                referencedProject.accept(this);
                            }
                        }
                        // Returning false for a project and for everything else keeps the walk on
                        // project references only.
                        return false; // not walking inside a project for source files.
                    }
                    return false;
                }
            });

            for (IProject projectDep : dependentProjects) {
                if (!projectDep.hasNature(JavaCore.NATURE_ID)) {
                    continue;
                }
                IJavaProject javaProject = JavaCore.create(projectDep);
                for (final IPackageFragmentRoot fragmentRoot : javaProject.getPackageFragmentRoots()) {
                    if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
                        sourceRoots.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(fragmentRoot.getPath()));
                    }
                }
            }
        } catch (CoreException e) {
            logger.warn(e);
        }

        return String.join(File.pathSeparator, sourceRoots);
    }
}
