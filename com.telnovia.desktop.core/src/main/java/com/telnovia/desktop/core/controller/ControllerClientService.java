/*
 * Contract for launching the controller, dropping the connection to it, and reaching its gRPC
 * service clients and address. Each accessor returns an Optional, so callers must handle an absent
 * connection.
 */
package com.telnovia.desktop.core.controller;

import java.util.Optional;

public interface ControllerClientService {
    void start();
    void disconnect();

    Optional<AnalysisService> getAnalysisService();
    Optional<ControlService> getControlService();
    Optional<IssuesService> getIssuesService();
    Optional<UserService> getUserService();
    Optional<ConfigurationService> getConfigurationService();
    Optional<ToolService> getToolService();
    Optional<TelemetryService> getTelemetryService();
    Optional<DiagnosticService> getDiagnosticService();
    Optional<RegistrationService> getRegistrationService();
    Optional<SigmaService> getSigmaService();

    Optional<String> getControllerAddress();
}
