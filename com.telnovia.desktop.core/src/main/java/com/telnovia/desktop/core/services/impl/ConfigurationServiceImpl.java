/*
 * Reads and updates the user configuration through the controller's configuration service, handing
 * each response to a caller-supplied consumer instead of returning it. Both methods look up the
 * controller client's configuration service on every call. When that service is present, they
 * chain the remote call through Fluent, starting from beginOnBackgroundThread, and then pass the
 * result to the consumer.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class ConfigurationServiceImpl extends ProviderBase implements ConfigurationService {

  private static final CSLogger logger = Logger.getLogger(ConfigurationServiceImpl.class);

  public ConfigurationServiceImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  @Override
  public void getUserConfigurationAndHandleResponse(Consumer<UserConfig> postGetUserConfigAction) {
    // The request asks for the current analysis context's configuration with projects left out,
    // since only the user config is read from the response.
    GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
      .setFilter(GetConfigurationRequest.Filter.newBuilder().setExcludeProjects(true))
      .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
      .build();

    Optional<com.telnovia.desktop.core.controller.ConfigurationService> configurationService =
      getServiceProvider().getService(ControllerClientService.class).getConfigurationService();

    // When no configuration service is available, nothing is sent and the consumer is never
    // called.
    configurationService.ifPresent(cs ->
      Fluent.beginOnBackgroundThread()
        .thenAsync(ignored -> cs.getConfiguration(request))
        .then((Consumer<GetConfigurationResponse>) response -> postGetUserConfigAction.accept(response == null ? null : response.getUserConfig())));
  }

  @Override
  public void updateConfigurationAndHandleResponse(UpdateConfigurationRequest request, Consumer<UpdateConfigurationResponse> postUpdateConfigAction) {
    Optional<com.telnovia.desktop.core.controller.ConfigurationService> configurationService = getServiceProvider()
      .getService(ControllerClientService.class).getConfigurationService();

    // The update response goes to the consumer as it is; an absent service again means no request
    // and no callback.
    configurationService.ifPresent(cs ->
      Fluent.beginOnBackgroundThread()
        .thenAsync(ignored -> cs.updateConfiguration(request))
        .then(postUpdateConfigAction));
  }
}
