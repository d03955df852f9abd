/*
 * A single test builds the presenter over a map of hand-made service proxies and captures the
 * callback it registers for a chosen Sigma file. It fires that callback with a tool service whose
 * install call reports an error. It then checks that the configuration service was never called,
 * so the refusal stopped the flow before any configuration change.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.Futures;
import com.telnovia.desktop.core.TestServices;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.ToolService;
import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryModel;
import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryView;
import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.sig.desktop.controller.services.tool.Error;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Rapid Scan Static page's presenter, with a tool service that refuses to install the chosen Sigma. */
class ScanEnginesPreferencesViewPresenterTest {

    @Test
    @SuppressWarnings("unchecked")
    void aRefusedSigmaInstallLeavesTheConfigurationAsItWas(@TempDir Path folder) throws Exception {
        Threading.setThreadingServiceSupplier(TestServices.TestThreadingService::new);
        Map<Class<?>, Object> services = new HashMap<>();
        // Only modifyToolInstallations gets an answer: an already completed future holding a
        // response with an error message. Every other method returns null.
        ToolService toolService = TestServices.inert(ToolService.class, (method, args) -> method.getName().equals("modifyToolInstallations")
                ? Futures.immediateFuture(ModifyToolInstallationsResponse.newBuilder().setError(Error.newBuilder().setMessage("not a Sigma binary")).build()) : null);
        services.put(ControllerClientService.class, TestServices.inert(ControllerClientService.class, (method, args) ->
                method.getName().equals("getToolService") ? Optional.of(toolService) : null));
        AtomicInteger configurationRequests = new AtomicInteger();
        // Counts calls to any method on the configuration service, not just writes.
        services.put(ConfigurationService.class, TestServices.inert(ConfigurationService.class, (method, args) -> {
            configurationRequests.incrementAndGet();
            return null;
        }));
        // ToolStateService is real and reads the same map, so it reaches the fake controller
        // client and tool service put there above.
        services.put(ToolStateService.class, new ToolStateService(TestServices.provider(services)));
        AtomicReference<Consumer<String>> chooseSigma = new AtomicReference<>();
        // The view records the Consumer the presenter passes to setOnSigmaChosenFile, which is why
        // the unchecked cast is suppressed.
        ScanEnginesLocalBinaryView view = TestServices.inert(ScanEnginesLocalBinaryView.class, (method, args) -> {
            if (method.getName().equals("setOnSigmaChosenFile")) {
                chooseSigma.set((Consumer<String>) args[0]);
            }
            return null;
        });
        new ScanEnginesPreferencesViewPresenter(TestServices.provider(services), view, new ScanEnginesLocalBinaryModel());

        // Creates an empty file named sigma and passes its path, as a user picking it would;
        // writeString returns that path.
        chooseSigma.get().accept(Files.writeString(folder.resolve("sigma"), "").toString());

        assertEquals(0, configurationRequests.get());
    }
}
