/*
 * Builds one build-tool configuration per project by asking every registered BuildToolProvider for
 * that project's settings. Each project's record carries its path plus whatever non-null project
 * configurations the providers return, and the result list keeps the iteration order of the given
 * set.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Project;
import com.telnovia.desktop.core.services.BuildToolConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.BuildToolProvider;
import com.telnovia.sig.desktop.controller.services.analysis.BuildToolConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BuildToolConfigurationServiceImpl extends ProviderBase implements BuildToolConfigurationService {

  public BuildToolConfigurationServiceImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  @Override
  public List<BuildToolConfiguration> getBuildToolConfigurations(ImmutableSet<Project> projects) {
    List<BuildToolConfiguration> buildToolConfigurations = new ArrayList<>();
    for (Project project : projects) {
      BuildToolConfiguration.Builder buildToolConfigurationBuilder = BuildToolConfiguration.newBuilder();
      buildToolConfigurationBuilder.setProjectLocation(project.getPath());
      // The provider list is fetched once per project rather than once per call.
      ImmutableList<BuildToolProvider> providers = getServiceProvider().getProviders(BuildToolProvider.class);
      for (BuildToolProvider provider : providers) {
        BuildToolConfiguration.ProjectConfiguration projectConfiguration = provider.getProjectConfiguration(project);
        if (projectConfiguration != null) {
          buildToolConfigurationBuilder.addProjectConfigurations(projectConfiguration);
        }
      }
      BuildToolConfiguration buildToolConfiguration = buildToolConfigurationBuilder.build();
      // A project that no provider recognises yields a record holding only its location; such
      // records are dropped, so an empty set or a set of unrecognised projects gives an empty
      // list.
      if (buildToolConfiguration.getProjectConfigurationsCount() > 0) {
        buildToolConfigurations.add(buildToolConfiguration);
      }
    }
    return buildToolConfigurations;
  }
}
