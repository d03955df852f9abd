/*
 * Records whether a sigma error is present and forces the SAST view open on the first error only,
 * arming that again once the error has been cleared.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.SigmaErrorService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class SigmaErrorServiceImpl extends ProviderBase implements SigmaErrorService {
    /**
     * Current error flag; setSigmaError writes it before isFirstErrorTrigger reads it, so the
     * trigger check always sees the new value.
     */
    AtomicBoolean sigmaError = new AtomicBoolean(false);

    // cleared once the SAST view has been forced open for an error, set again when the error goes away
    AtomicBoolean isFirstTimeShown = new AtomicBoolean(true);

    public SigmaErrorServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Boolean getSigmaError() {
        return sigmaError.get();
    }

    @Override
    public void setSigmaError(@NotNull Boolean error) {
        sigmaError.set(error);
        // isFirstErrorTrigger runs before the error test, even when error is false, because that
        // call is what sets isFirstTimeShown back to true; for the inputs true, true, false, true
        // the view is forced open on the first and fourth calls only.
        if (isFirstErrorTrigger() && error) {
            getServiceProvider().getService(UiComponentFactory.class).forceShowSASTView();
        }
    }

    private Boolean isFirstErrorTrigger() {
        if (sigmaError.get() && isFirstTimeShown.get()) {
            isFirstTimeShown.set(false);
            return true;
        } else if (!sigmaError.get() && !isFirstTimeShown.get()) {
            isFirstTimeShown.set(true);
        }
        return false;
    }
}
