/*
 * Checks that a freshly built presenter, with no change made by the user, fills the view from the
 * model's applied settings and then reports no modification. The authentication and context
 * services are stubs, and the active-server answer is an empty default message. The view is also a
 * stub: its setters store into two atomic references, and its getters read them back, so the
 * presenter sees exactly what it wrote. The presenter fills the view asynchronously, so the test
 * polls until the model has an applied model and the view's URL equals the default server URL, and
 * only then asserts.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.TestServices;
import com.telnovia.desktop.core.issues.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.issues.services.ServerAuthenticationModelProvider;
import com.telnovia.desktop.core.issues.views.ServerAuthenticationView;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;

import com.google.common.util.concurrent.Futures;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Authentication preference page's presenter, with a view that holds what is put into it, as a text field does. */
class ServerAuthenticationPresenterImplTest {

    @Test
    void untouchedViewWithoutServerIsNotModified() throws Exception {
        // Installed before the presenter is built, so work the presenter hands to Threading runs
        // on the test threading service.
        Threading.setThreadingServiceSupplier(TestServices.TestThreadingService::new);
        Map<Class<?>, Object> services = new HashMap<>();
        // Only getActiveServerOfTypes gets an answer, an already completed future of an empty
        // response; the lambda returns null for every other method.
        services.put(AuthenticationService.class, TestServices.inert(AuthenticationService.class, (method, args) ->
                method.getName().equals("getActiveServerOfTypes") ? Futures.immediateFuture(GetActiveServerInfoResponse.getDefaultInstance()) : null));
        services.put(AnalysisContextService.class, TestServices.inert(AnalysisContextService.class, (method, args) ->
                method.getName().equals("getContextId") ? AnalysisContext.Id.getDefaultInstance() : null));
        // Both start away from their expected end values, an empty URL and an unticked checkbox,
        // so the final checks only pass if the presenter wrote them.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicReference<Boolean> useDefaultUrl = new AtomicReference<>(false);
        ServerAuthenticationView view = TestServices.inert(ServerAuthenticationView.class, (method, args) -> {
            switch (method.getName()) {
            case "setUrl":
                url.set((String) args[0]);
                return null;
            case "checkDefaultUrlCheckbox":
                useDefaultUrl.set((Boolean) args[0]);
                return null;
            case "getUrl":
                return url.get();
            case "getUseDefaultUrlSetting":
                return useDefaultUrl.get();
            // An empty token, so the presenter is given no stored credential to compare.
            case "getToken":
                return new char[0];
            default:
                return null;
            }
        });
        ServerAuthenticationModel model = ServerAuthenticationModelProvider.getPolarisModel();

        ServerAuthenticationPresenterImpl presenter = new ServerAuthenticationPresenterImpl(TestServices.provider(services), view, model);
        // Polls at most 200 times with 25 ms pauses, about 5 seconds; a timeout does not fail
        // here, it leaves the assertions below to fail.
        for (int i = 0; i < 200 && !(model.getAppliedModel() != null && url.get().equals(model.getDefaultServerUrl())); i++) {
            Thread.sleep(25);
        }

        assertTrue(useDefaultUrl.get(), "the view shows the applied model");
        assertFalse(presenter.isModified());
    }
}
