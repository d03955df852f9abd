/*
 * Turns Eclipse source files into emit configurations for a Java capture. getEmitConfigurations
 * groups files by project location and file encoding; for each group it builds settings once from
 * the project's JDT model (compliance, boot class path, class path, output folder, JDK home and
 * version, module source path, plus source roots of referenced projects), then appends each file's
 * absolute path. The helpers catch Eclipse model exceptions, log them and fall back to an empty
 * string, null or a runtime default, so one bad project weakens its settings instead of failing
 * the call.
 */
package com.telnovia.desktop.java.provider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractJavaCaptureProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.desktop.java.model.BootClassPathResolver;
import com.telnovia.desktop.java.model.ClassPathResolver;
import com.telnovia.desktop.java.model.JavaPathResolver;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/**
 * Eclipse-based implementation of capture provider.
 */
public class EclipseJavaCaptureProvider extends AbstractJavaCaptureProvider {
    private static final CSLogger logger = Logger.getLogger(EclipseJavaCaptureProvider.class.getName());
	private static final String MODULE_INFO_FILE_NAME = "module-info.java";
	private static final String PACKAGE_INFO_FILE_NAME = "package-info.java";

    public EclipseJavaCaptureProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

	/**
	 * Returns the collection of configurations used for emit.
	 *
	 * @param files the given files
	 * @return configurations used for emit
	 */
    protected Collection<CaptureConfiguration.EmitConfiguration> getEmitConfigurations(@NotNull Collection<Resource> files) {
		// The TreeMap keeps groups, and so the returned configurations, in key order.
		Map<String, CaptureConfiguration.EmitConfiguration.Builder> emitConfigurationMap = new TreeMap<>();

    	for (Resource file : files) {
    		EclipseResource eclipseResource = (EclipseResource) file;
    		IResource resource = eclipseResource.getResource();
			// Each file's own encoding is used, so within one call the key differs by project
			// and by encoding.
			String encoding = getResourceEncoding(resource);
			IProject project = resource.getProject();

			// Create the capture configuration for the source file.
    		String projectPath = project.getLocation().toFile().getAbsolutePath();
			// For example "/ws/app*UTF-8"; if the same project also has an ISO-8859-1 file, it
			// gets a second configuration whose settings are all computed again.
			String settingKey = projectPath + "*" + encoding;
			CaptureConfiguration.EmitConfiguration.Builder emitConfigurationBuilder = emitConfigurationMap.get(settingKey);

			// If this is the first time we're looking at this project, populate the project-specific settings
			if (emitConfigurationBuilder == null) {
				// Create emit configuration builder with required settings from the project
				emitConfigurationBuilder = createEmitConfigurationBuilder(project, encoding);
				emitConfigurationMap.put(settingKey, emitConfigurationBuilder);

				// Computed once per key, like the other project settings, not once per file.
				emitConfigurationBuilder.setAdditionalOutputDirectoriesPath(getAdditionalSourceDirectories(project));
				emitConfigurationBuilder.setProjectLocation(projectPath);
			}

			// Register the source file with the capture configuration
			emitConfigurationBuilder.addSourceFiles(file.getAbsolutePath());
    	}

		ImmutableList.Builder<CaptureConfiguration.EmitConfiguration> configurations = ImmutableList.builder();
		for (CaptureConfiguration.EmitConfiguration.Builder builder : emitConfigurationMap.values()) {
			// Applied only after every file has been added, so it sees the complete source list of
			// each group.
			makeEmitConfigurationSortedUnique(builder);
			configurations.add(builder.build());
		}

    	return configurations.build();
    }

	/**
	 * A file uses its own charset, any other resource uses its project's default; if Eclipse
	 * throws, the workspace encoding is used.
	 */
	private static String getResourceEncoding(IResource resource) {
		try {
			if (resource instanceof IFile) {
				return ((IFile) resource).getCharset();
			}
			return resource.getProject().getDefaultCharset();
		} catch (CoreException e) {
			logger.warn(e);
			return ResourcesPlugin.getEncoding();
		}
	}

	@NotNull
	private CaptureConfiguration.EmitConfiguration.Builder createEmitConfigurationBuilder(IProject project, String encoding) {
		// getSdkVersion must run before getModuleSourcePath, which decides from that version
		// whether to scan for modules at all.
		String sourceVersion = this.getJDKCompliance(project);
		String bootclassPath = this.getBootClassPath(project);
		String classpath = this.getClassPath(project);
		String outputDirectory = this.getOutputDirectory(project);
		String sdkPath = this.getSdkPath(project);
		String sdkVersion = this.getSdkVersion(project);
		String moduleSourcePath = this.getModuleSourcePath(sdkVersion, project);
		CaptureConfiguration.EmitConfigurationSettings settings = getEmitConfigurationSettings(
				sourceVersion, bootclassPath, classpath, encoding, outputDirectory, sdkPath, sdkVersion, moduleSourcePath);

		return CaptureConfiguration.EmitConfiguration.newBuilder()
				.setName(this.getProviderName())
				.setEmitConfigSettings(settings);
	}

	/**
	 * Returns "" for JDKs before 9; otherwise walks the project and its referenced projects,
	 * collecting the folders that hold module-info.java or package-info.java.
	 */
	private String getModuleSourcePath(String sdkVersion, IProject project) {
		ImmutableSet.Builder<String> sourcePaths = ImmutableSet.builder();
		try {
			// The list holds "1.1" through "1.8", since the range end is exclusive. "1.8" matches
			// it, so parseInt never sees it; "17" passes as 17; "1.9" is not in the list, so
			// parseInt throws, the warning is logged and the scan runs.
			List<String> noModuleVersions = IntStream.range(1, 9).mapToObj(val -> "1." + val).collect(Collectors.toList());
			if (noModuleVersions.contains(sdkVersion) || Integer.parseInt(sdkVersion) < 9) {
				return "";
			}
		} catch (NumberFormatException e) {
			logger.warn("Could not parse SDK version from " + sdkVersion);
		}

		try {
			HashSet<IProject> dependentProjects = new HashSet<>();
			// Inaccessible resources return false, so their children are not visited.
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					if (resource == null) {
						return false;
					}
					if (!resource.isAccessible()) {
						return false;
					}
					if (resource instanceof IProject) {
						IProject resourceProject = (IProject) resource;
						IProject[] dependencies = resourceProject.getReferencedProjects();
						if (dependencies == null) {
							return true;
						} else {
							for (IProject dependency : dependencies) {
								// add returns false for a project already seen, which stops
								// endless recursion on a cycle such as A referencing B and B
								// referencing A.
								if (dependentProjects.add(dependency)) {
									dependency.accept(this);
								}
							}
						}
						return true;
					} else {
						if (StringUtils.equalsIgnoreCase(resource.getName(), MODULE_INFO_FILE_NAME)
								|| StringUtils.equalsIgnoreCase(resource.getName(), PACKAGE_INFO_FILE_NAME)) {
							// getLocation gives the parent folder's absolute location on disk.
							sourcePaths.add(resource.getParent().getLocation().toFile().getAbsolutePath());
						}
						return true;
					}
				}
			});
		} catch (CoreException e) {
			logger.warn(e);
			return "";
		}
		// The ImmutableSet drops duplicate folders and keeps first-seen order; with no matches the
		// result is "".
		return StringUtils.join(sourcePaths.build(), File.pathSeparator);
	}

	/**
	 * The specification version ("1.8", "17") of the project's JDK; that of the runtime running
	 * Eclipse when the project's JDK is not known.
	 */
	private String getSdkVersion(IProject project) {
		try {
			// If no VM is found, or it cannot report its version, the version of the runtime
			// running Eclipse is returned.
			IVMInstall vmInstall = JavaRuntime.getVMInstall(JavaCore.create(project));
			String javaVersion = vmInstall instanceof IVMInstall2 ? ((IVMInstall2) vmInstall).getJavaVersion() : null;
			if (javaVersion != null) {
				// "1.8.0_292" gives "1.8", "17.0.2" gives "17".
				return javaVersion.startsWith("1.") ? javaVersion.substring(0, 3) : javaVersion.split("[.+-]")[0];
			}
		} catch (CoreException e) {
			logger.warn(e);
		}
		return System.getProperty("java.specification.version");
	}

	/**
	 * Looks for jrt-fs.jar on the resolved class path and returns the JDK home above it; "" if
	 * none is found or resolution fails.
	 */
	private String getSdkPath(IResource resource) {
		IProject project = resource.getProject();
		try {
			IJavaProject javaProject = JavaCore.create(project);
			// Passing true makes JDT skip entries it cannot resolve rather than fail.
			IClasspathEntry[] classpathEntries = javaProject.getResolvedClasspath(true);
			for (IClasspathEntry entry : classpathEntries) {
				IPath path = entry.getPath();
				if (path.toOSString().endsWith("jrt-fs.jar")) {
					File jrtFile = new File(path.toOSString());
					// "/opt/jdk-17/lib/jrt-fs.jar" gives parent "/opt/jdk-17/lib" and then
					// "/opt/jdk-17".
					return jrtFile.getParentFile().getParent();
				}
			}
		} catch (IllegalArgumentException | JavaModelException e) {
			logger.warn(e);
		}
		return "";
	}

    /**
     * The runtime class name, used as each emit configuration's name, so a subclass reports its
     * own name.
     */
    public String getProviderName() {
        return getClass().getName();
    }

	private String getJDKCompliance(IProject project) {
		IJavaProject javaProject = JavaCore.create(project);
		if (javaProject != null) {
			// Passing true falls back to the workspace-wide JDT setting when the project does not
			// set compliance itself.
			return javaProject.getOption("org.eclipse.jdt.core.compiler.compliance", true);
		}
		return null;
	}

	private String getOutputDirectory(IProject project) {
		try {
			IJavaProject javaProject = JavaCore.create(project);
			if (javaProject == null) return null;
			return EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(javaProject.getOutputLocation());
		} catch (JavaModelException e) {
			logger.warn(e);
			return null;
		}
	}

    /**
     * Projects without the Java nature get "" and never reach the resolver.
     */
    private String getBootClassPath(IProject project) {
    	try {
    		if (!project.hasNature(JavaCore.NATURE_ID)) {
    			return "";
    		}
			BootClassPathResolver resolver = new BootClassPathResolver();
			String path = resolver.resolveValue(project);
			return path;
    	} catch (CoreException e) {
    		logger.warn(e);
    	}
    	return "";
    }

    /**
     * Yields "" when the resolver throws CoreException.
     */
    private String getClassPath(IProject project) {
		String classPath = "";
		try {
			JavaPathResolver resolver = new ClassPathResolver();
			classPath = resolver.resolveValue(project);
		} catch (CoreException e) {
			logger.warn(e);
		}
		return classPath;
	}

    /**
     * Joins the source folders of every project reachable through project references, not those of
     * the project itself unless a cycle leads back to it.
     */
    private String getAdditionalSourceDirectories(IProject project) {
		Set<String> sourceRoots = new HashSet<>();
		try {
			HashSet<IProject> dependentProjects = new HashSet<>();
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IProject) {
						IProject dependentProject = (IProject)resource;
						for (IProject referencedProject : dependentProject.getReferencedProjects()) {
							// A closed or already seen project is skipped. For example, A
							// referencing B and B referencing C leaves {B, C} in the set.
							if (referencedProject.isAccessible() && dependentProjects.add(referencedProject)) {
								referencedProject.accept(this);
							}
						}
						// Returning false keeps the walk from descending into folders; only
						// project nodes are of use here.
						return false;
					}
					return false;
				}
			});
			for (IProject projectDep : dependentProjects) {
				if (projectDep.hasNature(JavaCore.NATURE_ID)) {
					IJavaProject javaProject = JavaCore.create(projectDep);
					for (IPackageFragmentRoot fragmentRoot : javaProject.getPackageFragmentRoots()) {
						if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
							// Only source roots are kept; library and binary roots are ignored.
							sourceRoots.add(EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(fragmentRoot.getPath()));
						}
					}
				}
			}
		} catch (CoreException e) {
			logger.warn(e);
		}
		// HashSet order is unspecified, so the joined order can vary between runs; no referenced
		// Java projects gives "".
		return String.join(File.pathSeparator, sourceRoots);
	}
}
