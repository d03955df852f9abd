/*
 * Covers server authentication and tool setup. It determines the auth method for a server URL,
 * authenticates with a password or an access token, looks up active servers and tests connections,
 * and installs, updates or sets up licensed tools. Most calls return a ListenableFuture;
 * getConnectedServerFoundForType and testServerConnection answer synchronously.
 */
package com.telnovia.desktop.core.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.AuthenticationMethod;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerInfo;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;

public interface AuthenticationService {
    ListenableFuture<AuthenticationMethodResponse> determineAuthTypeAsync(String serverUrl, String serverAlias, LicensedToolsConfig.Type toolType);

    /**
     * The password arrives as a char array that the caller can overwrite after use, while the
     * username and token are Strings.
     */
    ListenableFuture<String> authenticateAsync(String serverUrl, AuthenticationMethod authenticationMethod, ServerType serverType,
        char[] password, String username, String accessToken);

    ListenableFuture<Void> setUpToolAsync(LicensedToolsConfig.Type tool, boolean updateToolAlso, boolean resetEntitlementsState);

    /**
     * Takes any number of server types as varargs.
     */
    ListenableFuture<GetActiveServerInfoResponse> getActiveServerOfTypes(ServerType... serverTypes);

    boolean getConnectedServerFoundForType(LicensedToolsConfig.Type type);

    TestServerConnectionResponse testServerConnection(ServerInfo serverInfo);

    ListenableFuture<Void> installToolAsync(LicensedToolsConfig.Type tool);

    ListenableFuture<Void> updateToolAsync(LicensedToolsConfig.Type tool);

}
