/*
 * Drives a component that acts either as a scan-configuration dropdown or as a plain button. It
 * fetches scan configurations and scan types on a background thread, stores them in the model,
 * settles on a valid selection and pushes text and items to the view on the main thread. A refresh
 * runs once at construction and again on every authentication, tool-state or license event. Every
 * selection change goes through onScanConfigSelected, which writes the model and
 * IssuesViewStateService and then redraws. When a fetch fails or no scan types exist, the
 * component behaves as a button: a click opens the configurations dialog, or shows the products
 * tab if no scan type is configured.
 */
package com.telnovia.desktop.core.issues.presenters.myView;

import com.telnovia.desktop.core.issues.models.ScanConfigDropdownModel;
import com.telnovia.desktop.core.issues.views.DropdownOrButtonComponent;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.scan.configuration.ScanConfigType;
import com.telnovia.desktop.core.scan.configuration.ScanConfiguration;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationsDialogResult;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventListener;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventListener;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEvent;
import com.telnovia.desktop.core.services.events.types.scanConfig.ScanConfigStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.desktop.core.services.scan.ScanConfigurationService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ScanConfigDropdownPresenter extends AbstractViewPresenter<DropdownOrButtonComponent<ScanConfigDropdownModel>, ScanConfigDropdownModel> {

    public ScanConfigDropdownPresenter(
        @NotNull final ServiceProvider serviceProvider,
        @NotNull final DropdownOrButtonComponent<ScanConfigDropdownModel> view,
        final ScanConfigDropdownModel model) {
        super(serviceProvider, view, model);

        // The view keeps these callbacks and calls them later; the inline item is the "edit" entry
        // that opens the configurations dialog.
        view.setButtonAction(this::onButtonClicked);
        view.setInlineItemAction(this::openScanConfigurationsDialog);
        view.setItemSelectedAction(this::onScanConfigSelected);
        view.setInlineItemActionText(Messages.getMessage("ScanConfigurationsDropdownEdit"));

        // Starts in dropdown mode; later results switch to button behaviour when there is nothing
        // to pick from.
        view.setButtonBehaviorEnabled(false);

        // The initial fetch runs before the listeners are registered, so the view fills even if no
        // event ever arrives.
        refreshScanTypesAndConfigs();

        // Each of these events triggers a full re-fetch, because login, tool or license changes
        // can change which scan types and configurations are available.
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((AuthenticationStateEventListener) e -> refreshScanTypesAndConfigs(),
            AuthenticationStateEventFilter.MY_VIEW_SCAN_SERVERS);
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((ToolStateEventListener) e -> refreshScanTypesAndConfigs(),
            ToolStateEventFilter.ALL);
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((LicenseStateEventListener) e -> refreshScanTypesAndConfigs(),
            LicenseStateEventFilter.ALL);
    }

    public void setEnabled(boolean enabled) {
        getView().ifPresent(v -> v.setEnabled(enabled));
    }

    /**
     * This may return null.
     */
    public String getSelectedScanConfig() {
        // AtomicReference only serves as a mutable holder the lambda can write to; it stays null
        // when there is no model.
        AtomicReference<String> selected = new AtomicReference<>();
        getModel().ifPresent(model -> selected.set(model.getSelectedScanConfig()));
        return selected.get();
    }

    public boolean getAtLeastOneConfiguredScanConfig() {
        AtomicReference<Boolean> getAtLeastOneConfiguredScanConfig = new AtomicReference<>();
        // True only when the model reports a configured scan type and the selection is not blank;
        // for example, types present with selection "" gives false.
        getModel().ifPresent(model -> getAtLeastOneConfiguredScanConfig.set(model.getAtLeastOneConfiguredScanType() && StringUtils.isNotBlank(model.getSelectedScanConfig())));
        return getAtLeastOneConfiguredScanConfig.get();
    }

    private void refreshScanTypesAndConfigs() {
        ScanConfigurationService scanConfigService = serviceProvider.getService(ScanConfigurationService.class);
        // Both fetches are started together, and handleTypesAndConfigs runs once both results are
        // available.
        Fluent.beginOnBackgroundThread()
            .thenAsync(v ->
                MoreFutures.transform(
                    scanConfigService.getScanConfigurationsAsync(),
                    scanConfigService.getScanTypesAsync(),
                    this::handleTypesAndConfigs));
    }

    /**
     * Always returns true; the value only completes the combined future.
     */
    private boolean handleTypesAndConfigs(Result<List<ScanConfiguration>> scanConfigurationsResult, Result<List<ScanConfigType>> scanConfigTypesResult) {
        List<ScanConfigType> scanConfigTypes = scanConfigTypesResult.value();
        List<ScanConfiguration> scanConfigurations = scanConfigurationsResult.value();
        // An empty scan-type list is treated like a failure, but an empty configuration list with
        // types present goes to the else branch and is handled by updateScanConfigurations.
        if (scanConfigurationsResult.hasError() || scanConfigTypesResult.hasError() || scanConfigTypes.isEmpty()) {
            getModel().ifPresent(model -> model.setAtLeastOneConfiguredScanType(false));

            // View calls are marshalled to the main thread, since this method runs on a background
            // thread.
            Fluent.beginOnMainThread().then((Runnable) () -> {
                getView().ifPresent(view -> {
                    view.setMainText(Messages.getMessage("ScanConfigurationsDropdownNoConfigurations"));
                    view.setButtonBehaviorEnabled(true);
                });
            });
            // Listeners are told that the list changed even on failure, so they can react to the
            // "no configurations" state.
            getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
                new ScanConfigStateEvent(),
                Set.of(ScanConfigStateEventFilter.LIST_CHANGED));

        } else {
            getModel().ifPresent(model -> {
                model.setAtLeastOneConfiguredScanType(true);
                // The current selection is passed in as the preferred choice and is kept only if
                // it still names a fetched configuration.
                updateScanConfigurations(scanConfigurations, model.getSelectedScanConfig());
            });
        }

        return true;
    }

    private void openScanConfigurationsDialog() {
        getModel().ifPresent(model -> {
            ScanConfigurationsDialogResult result = getServiceProvider().getService(DialogService.class).showScanConfigurationsDialog(model.getSelectedScanConfig());
            // Cancelling the dialog leaves the model and view unchanged; only applied changes are
            // propagated.
            if (result.changesApplied()) {
                updateScanConfigurations(result.scanConfigurations(), result.selectedConfiguration());
            }
        });
    }

    private void onButtonClicked() {
        getModel().ifPresent(model -> {
            if (model.getAtLeastOneConfiguredScanType()) {
                openScanConfigurationsDialog();
            } else {
                getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
            }
        });
    }

    private void updateScanConfigurations(List<ScanConfiguration> scanConfigurations, String selected) {
        final LinkedHashMap<String, String> scanConfigs = new LinkedHashMap<>();

        // Sorts the caller's list in place by name, which gives the dropdown its alphabetical
        // order.
        scanConfigurations.sort(Comparator.comparing(ScanConfiguration::getName));

        for (ScanConfiguration scanConfig : scanConfigurations) {
            // Key and value are both the name, so duplicate names collapse into one entry;
            // LinkedHashMap keeps the sorted order.
            scanConfigs.put(scanConfig.getName(), scanConfig.getName());
        }

        getModel().ifPresent(model -> model.setScanConfigs(scanConfigs));

        // Effectively final copy needed by the noneMatch lambda, because selected is reassigned
        // below.
        String finalSelected = selected;

        // Examples: configs {A, B} with selected "C" resolves to "A"; no configs with selected "X"
        // resolves to ""; no configs with a null or blank selection leaves it as is.
        if (scanConfigs.isEmpty() && StringUtils.isNotBlank(selected)) {
            //No more scan configurations, select no configuration
            selected = "";
        } else if (!scanConfigs.isEmpty() && (StringUtils.isBlank(selected) || scanConfigs.keySet().stream().noneMatch(s -> s.equals(finalSelected)))) {
            //No valid scan configuration selected, select the first scan configuration
            selected = scanConfigs.keySet().iterator().next();
        }

        // Goes through the common selection path so the model, the view-state service and the view
        // all stay in step.
        onScanConfigSelected(selected);

        getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
            new ScanConfigStateEvent(),
            Set.of(ScanConfigStateEventFilter.LIST_CHANGED));
    }

    /**
     * scanConfigId can be null or "" when nothing is selectable.
     */
    private void onScanConfigSelected(final String scanConfigId) {
        getModel().ifPresent(model -> model.setSelectedScanConfig(scanConfigId));
        getServiceProvider().getService(IssuesViewStateService.class).setMyViewSelectedScanConfig(scanConfigId);
        updateView();
    }

    private void updateView() {
         // Redraws from model state on the main thread; when the map is empty it falls back to the
         // edit text and button behaviour, otherwise it shows the selected name and the items.
         Fluent.beginOnMainThread().then((Runnable) () -> {
            getView().ifPresent(view -> getModel().ifPresent(model -> {
             if (model.getScanConfigMap().isEmpty()) {
                 view.setMainText(Messages.getMessage("ScanConfigurationsDropdownEdit"));
                 view.setButtonBehaviorEnabled(true);
             } else {
                 view.setMainText(model.getSelectedScanConfig());
                 view.updateItems(model.getScanConfigMap());
                 view.setButtonBehaviorEnabled(false);
             }
         }));
         });
    }

}
