/*
 * Adapts the core Maven build-tool provider to Eclipse. A project counts as Maven when its Eclipse
 * project has the m2e Maven nature, and the Maven home is looked up in the workspace m2e
 * preferences.
 */
package com.telnovia.desktop.eclipse.buildtool;

import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractMavenBuildToolProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.osgi.service.prefs.Preferences;

public class MavenBuildToolProvider extends AbstractMavenBuildToolProvider {

    private static final CSLogger logger = Logger.getLogger(MavenBuildToolProvider.class.getName());
    private static final String MAVEN_PROJECT_NATURE = "org.eclipse.m2e.core.maven2Nature";

    public MavenBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected boolean isMavenProject(Project project) {
        // Precondition: getIdeProject must return an Eclipse IProject, or this cast throws
        // ClassCastException.
        IProject eclipseProject = (IProject)project.getIdeProject();
        try {
            if (!eclipseProject.isNatureEnabled(MAVEN_PROJECT_NATURE)) {
                return false;
            }
        } catch (CoreException e) {
            // Nature lookup failures are logged and treated as "not Maven" rather than thrown.
            logger.warn("Error while detecting project nature", e);
            return false;
        }
        return true;
    }

    @Override
    protected String getMavenHome() {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core");
        if (prefs != null) {
            // This is the name of the default runtime; an empty or missing name means no runtime
            // is configured, and the method returns null.
            String mavenName = prefs.get("eclipse.m2.defaultRuntime", null);
            if  (StringUtils.isNotEmpty(mavenName)) {
                // Preferences.node creates an absent child node rather than failing. An unknown
                // runtime name therefore reaches get with no "location" key and yields null.
                Preferences nodes = prefs.node("eclipse.m2.runtimesNodes");
                if (nodes != null) {
                    return nodes.node(mavenName).get("location", null);
                }
            }
        }
        return null;
    }
}
