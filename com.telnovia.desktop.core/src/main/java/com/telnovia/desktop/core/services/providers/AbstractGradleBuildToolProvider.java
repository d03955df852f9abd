/*
 * Decides whether a project builds with Gradle and, if so, describes the Gradle launcher to use as
 * its dependency manager. Subclasses answer the two questions this flow depends on: whether the
 * project is a Gradle project, and where Gradle is installed for it. getProjectConfiguration asks
 * them in that order, then checks that the launcher under the install's bin folder exists and can
 * be executed before building the configuration.
 */
package com.telnovia.desktop.core.services.providers;

import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;
import com.telnovia.sig.desktop.controller.services.analysis.DependencyManager;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation for a build tool configuration for Gradle.
 */
public abstract class AbstractGradleBuildToolProvider extends ProviderBase implements BuildToolProvider {
	private static final CSLogger logger = Logger.getLogger(AbstractGradleBuildToolProvider.class.getName());

	public AbstractGradleBuildToolProvider(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	/**
	 * @return a Gradle project configuration for the specified project.
	 */
	@Override
	public BuildToolConfiguration.ProjectConfiguration getProjectConfiguration(final Project project) {
		logger.info("Getting project configuration for: " + project.getPath());
		if (isGradleProject(project)) {
			logger.info("Project '" + project.getPath() + "' is a Gradle project");
			final File gradleHome = getGradleHome(project);
			if (gradleHome != null) {
				logger.info("Gradle home is found at: " + gradleHome.getAbsolutePath());
				// The launcher is resolved as the home's bin folder plus the name that
				// ArchUtils.addBat derives from gradle.
				final File gradleExecutable = new File(gradleHome + File.separator + "bin", ArchUtils.addBat("gradle"));
				if (gradleExecutable.exists() && gradleExecutable.canExecute()) {
					return BuildToolConfiguration.ProjectConfiguration.newBuilder()
							.setDependencyManager(DependencyManager.newBuilder()
									.setType(DependencyManager.Type.Gradle)
									.setToolPath(gradleExecutable.getAbsolutePath())
									.build())
							.build();
				} else {
					// Only this failure is logged as a warning; a missing Gradle home falls
					// through to the null return without any log line of its own.
					logger.warn("Gradle executable '" + gradleExecutable.getAbsolutePath() + "' doesn't exist or doesn't have execute permission");
				}
			}
		} else {
			logger.info("Project '" + project.getPath() + "' is not a Gradle project");
		}

		// Null means no Gradle configuration: the project isn't Gradle, no Gradle home was found,
		// or the launcher is missing or not executable.
		return null;
	}

	protected abstract File getGradleHome(final Project project);

	protected abstract boolean isGradleProject(Project project);
}
