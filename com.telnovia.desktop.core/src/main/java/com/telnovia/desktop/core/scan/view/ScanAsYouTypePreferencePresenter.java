/*
 * Backs a settings page with a scan-as-you-type checkbox. The model holds the current value and a
 * baseline, and both are loaded from PluginStateService. The view is set up on the main thread,
 * and its checkbox enablement follows Sigma tool state events. apply writes the value to plugin
 * state, makes it the new baseline and notifies LSP_STATE_CHANGED listeners. reset restores the
 * baseline, and isModified compares the value with the baseline.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.telnovia.desktop.core.models.view.ScanAsYouTypePreferenceModel;
import com.telnovia.desktop.core.models.view.ScanAsYouTypePreferenceView;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the {@link ScanAsYouTypePreferenceView}
 */

public class ScanAsYouTypePreferencePresenter extends AbstractViewPresenter<ScanAsYouTypePreferenceView, ScanAsYouTypePreferenceModel> {

    public ScanAsYouTypePreferencePresenter(@NotNull ServiceProvider serviceProvider, @Nullable ScanAsYouTypePreferenceView view, @Nullable ScanAsYouTypePreferenceModel model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(ScanAsYouTypePreferenceModel model) {
        super.initView(model);
        
        @NotNull PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
        //CS=========================================================================================================================
        //CS  Initialize "scan as you type" checkbox
        //CS=========================================================================================================================
        boolean scanAsYouType = pluginStateService.isAnalyzeOnChange();
        // Both values are set to the loaded setting, so isModified is false straight after
        // start-up.
        model.setScanAsYouType(scanAsYouType);
        model.setScanAsYouTypeInitialValue(scanAsYouType);

        //CS=========================================================================================================================
        //CS  Wire up the view.
        //CS=========================================================================================================================
        getView().ifPresent(view1 -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignore -> {
            view1.updateScanAsYouTypeCheckbox(model.isScanAsYouType());
            view1.setScanAsYouTypeToggled(this::updateScanAsYouType);
            view1.setRapidScanStaticLink(this::navigateToRapidScanStaticDocumentation);
            view1.updateCheckboxEnablement(getServiceProvider().getService(ToolStateService.class).isLocalSigmaToolsAvailable()); // We want this to be enabled/disabled one time upon initialization
            return null;
        }));

        //CS=========================================================================================================================
        //CS  Listening for tool state events, will update 'enable' state of UI checkbox.
        //CS=========================================================================================================================
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener(
            (ToolStateEventListener) this::handleToolStateEvent,
        Sets.newHashSet(ToolStateEventFilter.SIGMA)
        );
    }

    private void updateScanAsYouType(boolean scanAsYouType) {
        // A checkbox toggle changes only the model; nothing is saved until apply.
        getModel().ifPresent(model -> model.setScanAsYouType(scanAsYouType));
    }

    private void navigateToRapidScanStaticDocumentation() {
        getServiceProvider().getService(URLService.class).getRapidScanStaticDocumentAction();
    }

    private void handleToolStateEvent(ToolStateEvent toolStateEvent) {
        // The event's contents are not used; tool availability is queried again from
        // ToolStateService on the main thread.
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignore -> {
            view.updateCheckboxEnablement(getServiceProvider().getService(ToolStateService.class).isLocalSigmaToolsAvailable()); // We want the 'enable' state to update anytime there is a new toolState
            return null;
        }));
    }

    /**
     * Apply the changes
     */
    public void apply() {
        // With no model the value defaults to false, so apply then turns analyze-on-change off.
        boolean scanAsYouType = getModel().map(ScanAsYouTypePreferenceModel::isScanAsYouType).orElse(false);

        //CS=========================================================================================================================
        //CS  Notify the plugin state of the "scan as you type" value
        //CS=========================================================================================================================
        PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
        pluginStateService.setAnalyzeOnChange(scanAsYouType);

        //CS=========================================================================================================================
        //CS  Update the initial values of the model for future resets
        //CS=========================================================================================================================
        getModel().ifPresent(model -> {
            // Both model fields get the applied value, so isModified returns false and a later
            // reset goes back to this value.
            model.setScanAsYouType(scanAsYouType);
            model.setScanAsYouTypeInitialValue(scanAsYouType);
        });

        // Listeners are notified only after the plugin state and the model baseline are both
        // updated.
        getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.LSP_STATE_CHANGED);
    }

    /**
     * Reset the changes
     */
    public void reset(){
        getModel().ifPresent(model -> {
            // The model is rolled back at once; the checkbox is refreshed later on the main thread
            // from the model's value at that moment.
            model.setScanAsYouType(model.isScanAsYouTypeInitialValue());

            Threading.runOnMainThreadAsync((Function<Void, Void>) ignore -> {
                getView().ifPresent(view -> {
                    view.updateScanAsYouTypeCheckbox(model.isScanAsYouType());
                });

                return null;
            });
        });
    }

    /**
     * @return true iff any of the controls have been modified
     */
    public boolean isModified() {
        return getModel().map(model -> {
            // Booleans XOR to true only when they differ; for example, current true and initial
            // false gives true. With no model the result is false.
            return model.isScanAsYouType() ^ model.isScanAsYouTypeInitialValue();
        }).orElse(false);
    }
}
