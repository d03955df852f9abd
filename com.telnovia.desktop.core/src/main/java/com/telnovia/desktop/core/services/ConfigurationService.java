package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;

import java.util.function.Consumer;

/**
 * A Service Interface to receive and handle User Configuration Items and update them.
 */
public interface ConfigurationService {

    /**
     * Both methods report their result through the callback they are given, not through a return
     * value.
     */
    void getUserConfigurationAndHandleResponse(Consumer<UserConfig> handleResponse);

    void updateConfigurationAndHandleResponse(UpdateConfigurationRequest configurationRequestList, Consumer<UpdateConfigurationResponse> updateConfigurationResponse);
}
