/*
 * Presents the scan-config picker, which switches between a dropdown listing configurations by
 * name and a plain button when there is nothing to list. Configurations and scan types are loaded
 * on a background thread at construction, and again on authentication, tool-state and license
 * events; the result sets the model's configured-type flag, the item list and the selection. Each
 * selection is stored in the model and in IssuesViewStateService before the config-changed action
 * runs. List changes are broadcast as a ScanConfigStateEvent with the LIST_CHANGED filter, and
 * view text and item updates are posted to the main thread.
 */
package com.telnovia.desktop.core.issues.presenters.localView;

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
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ScanConfigDropdownPresenter extends AbstractViewPresenter<DropdownOrButtonComponent<ScanConfigDropdownModel>,
        ScanConfigDropdownModel> {
    /**
     * Defaults to a no-op; the owner sets it to react after the selected config has been stored.
     */
    private Runnable scanConfigChangedAction = new EmptyRunnable();

    public ScanConfigDropdownPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull DropdownOrButtonComponent<ScanConfigDropdownModel> view,
            ScanConfigDropdownModel model
    ) {
        super(serviceProvider, view, model);

        view.setButtonAction(this::onButtonClicked);
        view.setInlineItemAction(this::openScanConfigurationsDialog);
        view.setItemSelectedAction(this::onScanConfigSelected);
        view.setInlineItemActionText(Messages.getMessage("ScanConfigurationsDropdownEdit"));
        // Starts in dropdown behaviour; handleTypesAndConfigs and updateView switch to button
        // behaviour when no scan types or no configurations are available.
        view.setButtonBehaviorEnabled(false);

        refreshScanTypesAndConfigs();

        // Each of these state changes can alter which configurations are available, so each
        // triggers a full reload.
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (AuthenticationStateEventListener) e -> refreshScanTypesAndConfigs(),
                        AuthenticationStateEventFilter.LOCAL_VIEW_SCAN_SERVERS
                );
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (ToolStateEventListener) e -> refreshScanTypesAndConfigs(),
                        ToolStateEventFilter.ALL
                );
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (LicenseStateEventListener) e -> refreshScanTypesAndConfigs(),
                        LicenseStateEventFilter.ALL
                );
    }

    public void setEnabled(boolean enabled) {
        getView().ifPresent(view -> view.setEnabled(enabled));
    }

    public void setScanConfigChangedAction(Runnable action) {
        this.scanConfigChangedAction = action;
    }


    /**
     * The AtomicReference is a holder the lambda can write to; the result is null when there is no
     * model or nothing is selected.
     */
    public String getSelectedScanConfig() {
        AtomicReference<String> selected = new AtomicReference<>();
        getModel().ifPresent(model -> selected.set(model.getSelectedScanConfig()));

        return selected.get();
    }

    /**
     * True only when the model has at least one configured scan type and a non-blank selection.
     */
    public boolean getAtLeastOneConfiguredScanConfig() {
        AtomicReference<Boolean> getAtLeastOneConfiguredScanConfig = new AtomicReference<>();
        getModel().ifPresent(model -> getAtLeastOneConfiguredScanConfig.set(
                model.getAtLeastOneConfiguredScanType() && StringUtils.isNotBlank(model.getSelectedScanConfig())));

        return getAtLeastOneConfiguredScanConfig.get();
    }

    /**
     * Fetches configurations and scan types asynchronously and hands both results to
     * handleTypesAndConfigs.
     */
    private void refreshScanTypesAndConfigs() {
        ScanConfigurationService scanConfigService = serviceProvider.getService(ScanConfigurationService.class);

        // We want to see scan configurations whenever the tool/license states change or authentication is (re-)established.
        Fluent.beginOnBackgroundThread().thenAsync(unused -> MoreFutures.transform(scanConfigService.getScanConfigurationsAsync(), scanConfigService
                .getScanTypesAsync(), this::handleTypesAndConfigs));
    }

    /**
     * Falls back to button mode when either lookup failed or no scan types exist. Short-circuiting
     * means the type list is checked for emptiness only when neither result has an error.
     * Otherwise the item list is rebuilt, keeping the current selection where it still exists.
     * Returns true in every case as the combined value.
     */
    private boolean handleTypesAndConfigs(
            Result<List<ScanConfiguration>> scanConfigurationsResult,
            Result<List<ScanConfigType>> scanConfigTypesResult
    ) {
        List<ScanConfigType> scanConfigTypes = scanConfigTypesResult.value();
        List<ScanConfiguration> scanConfigurations = scanConfigurationsResult.value();
        if (scanConfigurationsResult.hasError() || scanConfigTypesResult.hasError() || scanConfigTypes.isEmpty()) {
            getModel().ifPresent(model -> model.setAtLeastOneConfiguredScanType(false));
            Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> {
                view.setMainText(Messages.getMessage("ScanConfigurationsDropdownNoConfigurations"));
                view.setButtonBehaviorEnabled(true);
            }));
            // Announced on failure too, so listeners such as the manual scan button check
            // re-evaluate against the now empty state.
            getServiceProvider().getService(PluginEventService.class)
                    .notifyPluginEventListenersAsync(
                            new ScanConfigStateEvent(),
                            Set.of(ScanConfigStateEventFilter.LIST_CHANGED)
                    );
        } else {
            getModel().ifPresent(model -> {
                model.setAtLeastOneConfiguredScanType(true);
                updateScanConfigurations(scanConfigurations, model.getSelectedScanConfig());
            });
        }

        return true;
    }

    /**
     * Shows the configurations dialog preset with the current selection; the dialog's list and
     * selection are applied only if it reports that changes were applied.
     */
    private void openScanConfigurationsDialog() {
        getModel().ifPresent(model -> {
            ScanConfigurationsDialogResult result = getServiceProvider().getService(DialogService.class).showScanConfigurationsDialog(
                    model.getSelectedScanConfig());
            if (result.changesApplied()) {
                updateScanConfigurations(result.scanConfigurations(), result.selectedConfiguration());
            }
        });
    }

    /**
     * In button mode, a click opens the dialog when scan types exist but no configurations do, and
     * shows the products tab when no scan type is configured.
     */
    private void onButtonClicked() {
        getModel().ifPresent(model -> {
            if (model.getAtLeastOneConfiguredScanType()) {
                openScanConfigurationsDialog();
            } else {
                getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
            }
        });
    }

    /**
     * Rebuilds the items and picks the selection. The passed list is sorted in place by name, and
     * each name serves as both key and label, so the LinkedHashMap keeps alphabetical order and
     * duplicate names collapse into one item. A blank or missing selection becomes the first name,
     * and a non-blank selection against an empty list becomes the empty string. For example,
     * configs Beta and Alpha with selection Gamma give items Alpha, Beta and select Alpha.
     */
    private void updateScanConfigurations(List<ScanConfiguration> scanConfigurations, String selected) {
        LinkedHashMap<String, String> scanConfigs = new LinkedHashMap<>();
        scanConfigurations.sort(Comparator.comparing(ScanConfiguration::getName));
        for (ScanConfiguration scanConfig : scanConfigurations) {
            scanConfigs.put(scanConfig.getName(), scanConfig.getName());
        }

        getModel().ifPresent(model -> model.setScanConfigs(scanConfigs));
        // The copy is needed because selected is reassigned below, and the lambda requires an
        // effectively final variable.
        String finalSelected = selected;
        if (!scanConfigs.isEmpty() && (StringUtils.isBlank(selected) || scanConfigs.keySet()
                .stream()
                .noneMatch(s -> s.equals(finalSelected)))) {
            selected = scanConfigs.keySet().iterator().next();
        } else if (scanConfigs.isEmpty() && StringUtils.isNotBlank(selected)) {
            selected = "";
        }

        // Goes through the same path as a user pick, so the model, the state service, the changed
        // action and the view are all updated.
        onScanConfigSelected(selected);

        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(
                        new ScanConfigStateEvent(),
                        Set.of(ScanConfigStateEventFilter.LIST_CHANGED)
                );
    }


    /**
     * The state service is written before the changed action runs because LocalViewScanPresenter's
     * action reads the selection back from IssuesViewStateService.
     */
    private void onScanConfigSelected(String scanConfigId) {
        getModel().ifPresent(model -> model.setSelectedScanConfig(scanConfigId));

        getServiceProvider().getService(IssuesViewStateService.class)
                .setLocalViewSelectedScanConfig(scanConfigId);

        scanConfigChangedAction.run();

        updateView();
    }

    /**
     * With no configurations, the view becomes a button labelled for editing; otherwise it shows
     * the selection as its text and the map entries as items.
     */
    private void updateView() {
        Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> getModel().ifPresent(
                model -> {
                    if (model.getScanConfigMap().isEmpty()) {
                        view.setMainText(Messages.getMessage("ScanConfigurationsDropdownEdit"));
                        view.setButtonBehaviorEnabled(true);
                    } else {
                        view.setMainText(model.getSelectedScanConfig());
                        view.updateItems(model.getScanConfigMap());
                        view.setButtonBehaviorEnabled(false);
                    }
                }
        )));
    }
}
