/*
 * Declares one asynchronous request to update a component identified by its name and version.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;

public interface BlackDuckComponentUpdateService {
    ListenableFuture<UpdateComponentResponse> updateComponentAsync(String componentName, String componentVersion);
}
