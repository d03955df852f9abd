/*
 * Declares synchronous control calls to the controller: echo, reading its configuration, an
 * orderly shutdown that returns a response, and killServer.
 */
package com.telnovia.desktop.core.controller;

import com.telnovia.sig.desktop.controller.services.control.EchoRequest;
import com.telnovia.sig.desktop.controller.services.control.EchoResponse;
import com.telnovia.sig.desktop.controller.services.control.GetConfigRequest;
import com.telnovia.sig.desktop.controller.services.control.GetConfigResponse;
import com.telnovia.sig.desktop.controller.services.control.ShutdownServerRequest;
import com.telnovia.sig.desktop.controller.services.control.ShutdownServerResponse;

public interface ControlService {
    /**
     * Takes no request and returns nothing, unlike the other three methods.
     */
    void killServer();

    ShutdownServerResponse shutdownServer(ShutdownServerRequest request);

    GetConfigResponse getConfig(GetConfigRequest request);

    EchoResponse echo(EchoRequest request);
}
