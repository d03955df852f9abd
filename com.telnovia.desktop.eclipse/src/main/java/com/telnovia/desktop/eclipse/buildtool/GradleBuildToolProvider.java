/*
 * Adapts the core Gradle build-tool provider to Eclipse by reading project state and Buildship
 * preferences. A project counts as Gradle only when its underlying Eclipse project has the
 * Buildship Gradle nature enabled. getGradleHome first asks the preferences: it reads the
 * project-scope distribution when the project overrides workspace settings, otherwise the
 * workspace (instance) one. Only a distribution string marked as a local installation yields a
 * path, cut out from its parentheses; in every other case the lookup falls through to
 * buildGradleHome.
 */
package com.telnovia.desktop.eclipse.buildtool;

import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractGradleBuildToolProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;

public class GradleBuildToolProvider extends AbstractGradleBuildToolProvider {

    private static final CSLogger logger = Logger.getLogger(GradleBuildToolProvider.class.getName());
    private static final String GRADLE_PROJECT_NATURE = "org.eclipse.buildship.core.gradleprojectnature";
    private static final String PREFERENCES_LOCAL_INSTALLATION = "LOCAL_INSTALLATION"; //$NON-NLS-1$

    public GradleBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected File getGradleHome(Project project) {
        // Precondition: getIdeProject must return an Eclipse IProject, or this cast throws
        // ClassCastException.
        IProject eclipseProject = (IProject)project.getIdeProject();

        String gradleHome = getGradleFromPreferences(eclipseProject);
        // isNotEmpty rejects both null and "", so a missing or non-local distribution falls
        // through to buildGradleHome.
        if (StringUtils.isNotEmpty(gradleHome)) {
            return new File(gradleHome);
        }

        return buildGradleHome(eclipseProject);
    }

    @Override
    protected boolean isGradleProject(Project project) {
        IProject eclipseProject = (IProject)project.getIdeProject();
        try {
            // A failed nature lookup is logged and reported as "not Gradle" rather than propagated
            // to the caller.
            if (!eclipseProject.isNatureEnabled(GRADLE_PROJECT_NATURE)) {
                return false;
            }
        } catch (CoreException e) {
            logger.warn("Error while detecting project nature", e);
            return false;
        }
        return true;
    }
    /**
     * Try to deduct gradle installation folder from Eclipse preferences.
     *
     * @param eclipseProject A Project imported in Eclipse.
     * @return a String which is the path of the gradle installation folder.
     */
    private String getGradleFromPreferences(IProject eclipseProject) {
        IEclipsePreferences projectNode = new ProjectScope(eclipseProject).getNode("org.eclipse.buildship.core");
        String overrideWorkspaceSettings = null;
        if (projectNode != null) {
            // The flag is stored as a string; Boolean.parseBoolean treats null or any value other
            // than "true" (ignoring case) as false, so a missing key selects the workspace
            // preference.
            overrideWorkspaceSettings = projectNode.get("override.workspace.settings", null);
        }
        String gradleDistribution = null;
        if (Boolean.parseBoolean(overrideWorkspaceSettings)) { //project specific preference is set
            // check Gradle Version of this project instead
            gradleDistribution = new ProjectScope(eclipseProject).getNode("org.eclipse.buildship.core")
                    .get("connection.gradle.distribution", null);
        } else {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.buildship.core");
            gradleDistribution = prefs.get("gradle.distribution", null);
        }
        // Only local installations carry a filesystem path; other distribution kinds return null
        // here.
        if (StringUtils.isNotEmpty(gradleDistribution) && gradleDistribution.contains(PREFERENCES_LOCAL_INSTALLATION)) {
            return parseGradleDistribution(gradleDistribution);
        }
        return null;
    }

    private String parseGradleDistribution(String gradleDistribution) {
        // Example: "LOCAL_INSTALLATION(/opt/gradle)" gives start 19 and end 30, so the result is
        // "/opt/gradle". With no '(' the start is 0. With no ')' the end is -1, and substring
        // throws StringIndexOutOfBoundsException.
        int start = gradleDistribution.lastIndexOf('(') + 1;
        int end = gradleDistribution.indexOf(')');
        return gradleDistribution.substring(start, end);
    }

    private File buildGradleHome(IProject eclipseProject) {
        return null;
    }
}
