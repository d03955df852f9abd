/*
 * Builds a capture configuration that tells the file-system capture which directories of each
 * Eclipse project to search and which to skip. getCaptureConfiguration groups the given resources
 * by project name, so each project's directories are worked out once however many of its resources
 * are passed. findDirsToInclude and findDirsToExclude do that work from the project's natures: the
 * JavaScript include path adds search directories and exclusion patterns, and the Java output
 * folder is excluded. getCaptureConfigurationAsync runs the same work off the caller's thread.
 */
package com.telnovia.desktop.java.provider;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.providers.CaptureProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.utils.EclipseGlobUtils;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.jetbrains.annotations.NotNull;

public class EclipseFsCaptureProvider extends ProviderBase implements CaptureProvider {
    private static final CSLogger logger = Logger.getLogger(EclipseFsCaptureProvider.class.getName());

    public EclipseFsCaptureProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * supplyAsync without an executor runs on the common ForkJoinPool; an exception thrown inside,
     * such as a failed cast, completes the future exceptionally instead of reaching the caller
     * directly.
     */
    public CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(@NotNull ImmutableSet<Resource> toEmit) {
    	return CompletableFuture.supplyAsync(() -> getCaptureConfiguration(toEmit));
    }

    public CaptureConfiguration getCaptureConfiguration(@NotNull ImmutableSet<Resource> toCapture) {
		CaptureConfiguration.Builder configBuilder = CaptureConfiguration.newBuilder();
		Map<String, CaptureConfiguration.FileSystemCaptureConfiguration.Builder> fsCaptureBuilderMap = new TreeMap<>();
    	for (Resource entry : toCapture) {
			// Every resource must be an EclipseResource, otherwise this cast throws
			// ClassCastException.
			EclipseResource eclipseResource = (EclipseResource) entry;
    		IResource resource = eclipseResource.getResource();
    		IProject project = resource.getProject();

			// One file system capture configuration per project
			CaptureConfiguration.FileSystemCaptureConfiguration.Builder fsConfigBuilder = fsCaptureBuilderMap.get(project.getName());
			// Only the resource's project matters here: three files of project "app" yield one
			// entry, built when the first is seen, and the other two add nothing.
			if (fsConfigBuilder == null) {
				fsConfigBuilder = CaptureConfiguration.FileSystemCaptureConfiguration.newBuilder();
				Set<String> searchPaths = new HashSet<>(findDirsToInclude(project));
				Set<String> excludePaths = new HashSet<>(findDirsToExclude(project));
				fsConfigBuilder.setProjectLocation(project.getLocation().toFile().getAbsolutePath())
						.addAllSearchDirectories(searchPaths)
						.addAllExcludeDirectories(excludePaths);
				fsCaptureBuilderMap.put(project.getName(), fsConfigBuilder);
			}
		}
    	// Each project's entry is wrapped in a one-entry configuration and merged in the TreeMap's
    	// sorted project-name order; an empty input set returns an empty configuration.
    	fsCaptureBuilderMap.values().forEach(builder -> configBuilder.mergeFrom(CaptureConfiguration.newBuilder().addFileSystemCaptureConfigurations(builder.build()).build()));
    	return configBuilder.build();
    }
    
    /**
     * The project location is always included; a JavaScript project also gets each resolved
     * include-path entry that is an existing directory, so library files and missing paths are
     * skipped.
     */
    private Set<String> findDirsToInclude(IProject project) {
		Set<String> includeDirs = new HashSet<>();
		includeDirs.add(project.getLocation().toFile().getAbsolutePath());

		List<String> natures;
		try {
			natures = Arrays.asList(project.getDescription().getNatureIds());
		} catch (CoreException e) {
			logger.warn("Could not find natures of project " + project.getName(), e);
			includeDirs.add(project.getLocation().toFile().getAbsolutePath());
			return includeDirs;
		}
		if (natures.contains(JavaScriptCore.NATURE_ID)) {
			IJavaScriptProject javaScriptProject = JavaScriptCore.create(project);
			try {
				IIncludePathEntry[] resolvedIncludepath = javaScriptProject.getResolvedIncludepath(false);
				for (IIncludePathEntry entry : resolvedIncludepath) {
					String absolutePath = EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(entry.getPath());
					File dir = new File(absolutePath);
					if (dir.isDirectory()) {
						includeDirs.add(dir.getAbsolutePath());
					}
				}
			} catch (JavaScriptModelException e) {
				// Resolution failed; the directories gathered up to that point are still returned.
				logger.warn(e);
			}
		} else {
			includeDirs.add(project.getLocation().toFile().getAbsolutePath());
		}
		return includeDirs;
	}

    /**
     * Mixes two kinds of values: absolute output-folder paths for Java projects and regex strings
     * from glob exclusion patterns for JavaScript projects; a project with neither nature, or
     * unreadable natures, gives an empty set.
     */
    private Set<String> findDirsToExclude(IProject project) {
		Set<String> ignoreDirs = new HashSet<>();

		List<String> natures;
		try {
			natures = Arrays.asList(project.getDescription().getNatureIds());
		} catch (CoreException e) {
			logger.warn("Could not find natures of project " + project.getName(), e);
			return ignoreDirs;
		}
		if (natures.contains(JavaCore.NATURE_ID)) {
			IJavaProject javaProject = JavaCore.create(project);
			try {
				String outputLocation = EclipseProjectUtils.getAbsolutePathFromProjectRelativePath(javaProject.getOutputLocation());
				ignoreDirs.add(outputLocation);
			} catch (JavaModelException e) {
				logger.warn(e);
			}
		}
		if (natures.contains(JavaScriptCore.NATURE_ID)) {
			IJavaScriptProject javaScriptProject = JavaScriptCore.create(project);
			try {
				IIncludePathEntry[] resolvedIncludepath = javaScriptProject.getResolvedIncludepath(false);
				for (IIncludePathEntry entry : resolvedIncludepath) {
					for (IPath exclusionPatten : entry.getExclusionPatterns()) {
						// The pattern is converted with the platform's path separator before the
						// glob is turned into a regex.
						ignoreDirs.add(EclipseGlobUtils.globToRegexString(exclusionPatten.toOSString()));
					}
				}
			} catch (JavaScriptModelException e) {
				logger.warn(e);
			}
		}
		return ignoreDirs;
	}
}
