/*
 * Maps an immutable Guava set of projects to a list of build tool configurations.
 */
package com.telnovia.desktop.core.services;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;

import java.util.List;

public interface BuildToolConfigurationService {
    List<BuildToolConfiguration> getBuildToolConfigurations(ImmutableSet<Project> projects);
}
