/*
 * One operation yielding a project's build tool configuration; the Gradle and Maven bases here
 * return null when they can't supply one.
 */
package com.telnovia.desktop.core.services.providers;

import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;

/**
 * Interface for build tool configuration.
 */
public interface BuildToolProvider {
	BuildToolConfiguration.ProjectConfiguration getProjectConfiguration(final Project project);
}
