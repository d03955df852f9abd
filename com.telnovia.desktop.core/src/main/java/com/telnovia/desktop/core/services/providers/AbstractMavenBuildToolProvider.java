/*
 * Decides whether a project builds with Maven and, if so, describes the Maven launcher to use as
 * its dependency manager. Subclasses answer whether the project is a Maven project and where Maven
 * is installed; getProjectConfiguration asks them in that order, then checks that the launcher
 * under the install's bin folder exists and can be executed before building the configuration.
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

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Base implementation for a build tool configuration for Maven.
 */
public abstract class AbstractMavenBuildToolProvider extends ProviderBase implements BuildToolProvider {
	private static final CSLogger logger = Logger.getLogger(AbstractMavenBuildToolProvider.class.getName());

	public AbstractMavenBuildToolProvider(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	/**
	 * @return a Maven project configuration for the specified project.
	 */
	@Override
	public BuildToolConfiguration.ProjectConfiguration getProjectConfiguration(final Project project) {
		logger.info("Getting project configuration for: " + project.getPath());
		if (isMavenProject(project)) {
			logger.info("Project '" + project.getPath() + "' is a Maven project");
			// The home lookup takes no project argument; a null or empty result counts as not
			// found and falls through to the null return without a warning.
			final String mavenHome = getMavenHome();
			if (StringUtils.isNotEmpty(mavenHome)) {
				logger.info("Maven home is found at: " + mavenHome);
				// The launcher is resolved as the home's bin folder plus the name that
				// ArchUtils.addCmd derives from mvn.
				final File mvnExecutable = new File(mavenHome + File.separator + "bin", ArchUtils.addCmd("mvn"));
				if (mvnExecutable.exists() && mvnExecutable.canExecute()) {
					return BuildToolConfiguration.ProjectConfiguration.newBuilder()
							.setDependencyManager(DependencyManager.newBuilder()
									.setType(DependencyManager.Type.Maven)
									.setToolPath(mvnExecutable.getAbsolutePath())
									.build())
							.build();
				} else {
					logger.warn("Maven executable '" + mvnExecutable.getAbsolutePath() + "' doesn't exist or doesn't have execute permission");
				}
			}
		} else {
			logger.info("Project '" + project.getPath() + "' is not a Maven project");
		}

		// Null means no Maven configuration: the project isn't Maven, no home was found, or the
		// launcher is missing or not executable.
		return null;
	}

	protected abstract boolean isMavenProject(Project project);

	protected abstract String getMavenHome();
}
