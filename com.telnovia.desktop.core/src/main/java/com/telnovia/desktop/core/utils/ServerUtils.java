package com.telnovia.desktop.core.utils;

import com.telnovia.sig.desktop.controller.ServerConfig;
import com.telnovia.sig.desktop.controller.ServerInfo;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.Servers;

public class ServerUtils {
  /**
   * Given the configured server config and the ServerType, return the appropriate ServerConfig.
   *
   * @param configuredServers the previously configured servers.
   * @param server            the server to get info about.
   * @return the ServerConfig for that type.
   */
  public static ServerConfig getServerInfo(Servers configuredServers, ServerType server) {
    // Every enum constant is listed, so the trailing return is only reached for constants added
    // later.
    switch (server) {
      case UnknownServerType:
      case UNRECOGNIZED:
        return ServerConfig.newBuilder().build();
      case CoverityConnect:
        return configuredServers.getCoverityConnect();
      // SynopsysPlatform reads the Coverity-on-Polaris entry, not the Polaris one.
      case SynopsysPlatform:
        return configuredServers.getCoverityOnPolaris();
      case BlackDuckHub:
        return configuredServers.getBlackDuck();
      case Polaris:
        return configuredServers.getPolaris();
      case SoftwareRiskManager:
        return configuredServers.getSrm();
    }

    // default case
    return ServerConfig.newBuilder().build();
  }

  public static String getShortName(ServerInfo serverInfo) {
    // Falls back to the human-readable name when the short name is empty or whitespace only.
    return serverInfo.getShortName().isBlank() ? serverInfo.getHumanReadableServerName() : serverInfo.getShortName();
  }
}
