/*
 * Keeps a tool's details tile in step with the tool's install state and with the product's
 * entitlement, authentication and availability. The constructor subscribes to tool-state events
 * and folds in the current state from ToolStateService. It then pushes the initial visibilities,
 * link and version text. Each later change, from an event or a public onXChanged call, builds a
 * candidate ToolDetailsModel that differs in one part. updateViewIfNecessary compares it with the
 * held model and sends only what differs, and the held model is updated afterwards. Every view
 * write except the tool name goes through Fluent.beginOnMainThread().
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.tools.ToolDetailsModel;
import com.telnovia.desktop.core.models.view.ToolDetailsView;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.ToolUtils;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class ToolDetailsPresenter extends AbstractViewPresenter<ToolDetailsView, ToolDetailsModel> {

    /**
     * Run on confirmation. It goes to the update popover when a suggested version exists and runs
     * directly otherwise.
     */
    private final Runnable updateOrInstallAction;

    public ToolDetailsPresenter(@NotNull final ServiceProvider serviceProvider,
            @NotNull final ToolDetailsView view,
            @NotNull final ToolDetailsModel model,
            final ToolStateEventFilter toolStateEventFilter,
            final Runnable updateOrInstallAction) {
        super(serviceProvider, view, model);
        this.updateOrInstallAction = updateOrInstallAction;

        // Listen for any changes to the tool state that might affect the UI
        getServiceProvider().getService(PluginEventService.class).addPluginEventListener((ToolStateEventListener) ToolDetailsPresenter.this::handleToolSetupEvent, EnumSet.of(toolStateEventFilter));
        // Set once and directly, outside the main-thread dispatch that the other view writes use.
        view.setToolName(ToolUtils.getToolDisplayNameForTile(model.getTool(), false));

        // Check current ToolInfo, if no longer latest information, update UI.
        final InstalledToolInfo toolInfo = serviceProvider.getService(ToolStateService.class).getToolInfo(model.getTool());
        // An empty reported version counts as no information, so the model is left as is. For
        // example, model "1.2" with service "1.3" is folded in, but service "" is skipped. Folding
        // in first makes the flags pushed below reflect the fresh state.
        if (!toolInfo.getVersion().equals(model.getVersion()) && !toolInfo.getVersion().isEmpty()) {
            handleToolSetupEvent(toolInfo);
        }

        // All three visibilities are pushed unconditionally here, because updateViewIfNecessary
        // only sends changes.
        onVersionVisibilityChanged(shouldShowVersion(model));
        onNotInstalledVisibilityChanged(shouldShowNotInstalled(model));
        onUpdateOrInstallVisibilityChanged(shouldShowUpdateOrInstall(model));

        // Put necessary actions in place.
        onLinkTextChanged(getLinkText(model), this::onUpdateOrInstallActionTriggered);
        // The version text is set even while the version area may be hidden, so it is ready when
        // shown.
        onVersionChanged(model.getVersion());
    }

    /**
     * Method chooser for updateOrInstall
     */
    private void onUpdateOrInstallActionTriggered() {
        // With a suggested version the user first sees the update popover, which receives
        // updateOrInstallAction to run on confirmation. Otherwise the action runs at once. Nothing
        // happens without a model.
        getModel().ifPresent(model -> {
            if (model.hasSuggestedVersion()) {
                getServiceProvider().getService(ProductsCoordinator.class).showUpdatePopover(
                    model.getTool(),
                    model.getToolInfo().getSuggestedVersion(),
                    updateOrInstallAction);
            } else {
                updateOrInstallAction.run();
            }
        });
    }

    /**
     * Event entry point: takes this tool's info out of the event and applies it as the
     * InstalledToolInfo overload does.
     */
    private void handleToolSetupEvent(final ToolStateEvent toolStateEvent) {
        getModel().ifPresent(model -> {
            final InstalledToolInfo newState = toolStateEvent.getToolInfo(model.getTool());
            final ToolDetailsModel newModel = new ToolDetailsModel(newState, model.isProductEntitled(), model.isProductAuthenticated(), model.isAvailable());
            updateViewIfNecessary(model, newModel);
            // Stored only after the diff, because updateViewIfNecessary compares against the old
            // state still held in model.
            model.setToolInfo(newState);
        });
    }

    /**
     * The candidate copies entitlement, authentication and availability, so only the tool info can
     * differ.
     */
    private void handleToolSetupEvent(final InstalledToolInfo newState) {
        getModel().ifPresent(model -> {
            final ToolDetailsModel newModel = new ToolDetailsModel(newState, model.isProductEntitled(), model.isProductAuthenticated(), model.isAvailable());
            updateViewIfNecessary(model, newModel);
            model.setToolInfo(newState);
        });
    }

    /**
     * Sends only the parts whose derived value differs. Example: entitled, available,
     * authenticated and not installed becomes installed with no suggested version.
     * Update-or-install goes from true to false and version visibility from false to true.
     * Not-installed stays false and the link is untouched, so two visibility updates go out, plus
     * the version text if its string changed.
     */
    private void updateViewIfNecessary(final ToolDetailsModel model, final ToolDetailsModel newModel) {
        if (shouldShowVersion(model) != shouldShowVersion(newModel)) {
            onVersionVisibilityChanged(shouldShowVersion(newModel));
        }

        if (shouldShowNotInstalled(model) != shouldShowNotInstalled(newModel)) {
            onNotInstalledVisibilityChanged(shouldShowNotInstalled(newModel));
        }

        if (shouldShowUpdateOrInstall(model) != shouldShowUpdateOrInstall(newModel)) {
            onUpdateOrInstallVisibilityChanged(shouldShowUpdateOrInstall(newModel));
        }

        if (model.hasSuggestedVersion() != newModel.hasSuggestedVersion()) {
            // Both call sites bind the link to onUpdateOrInstallActionTriggered, so a click passes
            // through the popover choice rather than calling the raw action.
            onLinkTextChanged(getLinkText(newModel), this::onUpdateOrInstallActionTriggered);
        }

        if (!model.getVersion().equals(newModel.getVersion())) {
            onVersionChanged(newModel.getVersion());
        }
    }

    private String getLinkText(final ToolDetailsModel model) {
        // Update wording when a suggested version exists, install wording otherwise.
        return model.hasSuggestedVersion() ? Messages.getMessage("ProductTileUpdateEngine") : Messages.getMessage("ProductTileInstallEngine");
    }

    private boolean shouldShowUpdateOrInstall(final ToolDetailsModel model) {
        // True only for an entitled, available, authenticated product whose tool is missing or has
        // a suggested version.
        if (model.isProductEntitled() && model.isAvailable() && model.isProductAuthenticated()) {
            if (model.hasSuggestedVersion() || !model.isToolInstalled()) {
                return true;
            }
        }

        return false;
    }

    private boolean shouldShowNotInstalled(final ToolDetailsModel model) {
        // Requires the product not to be authenticated, while shouldShowUpdateOrInstall requires
        // it to be. So for any model at most one of the two is true.
        if (model.isProductEntitled() && model.isAvailable() && !model.isProductAuthenticated()) {
            if (!model.isToolInstalled()) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldShowVersion(final ToolDetailsModel model) {
        // An installed tool shows its version if entitled, or if unavailable even without
        // entitlement. Example: not entitled, unavailable, installed gives true. Not entitled,
        // available, installed gives false.
        if ((model.isProductEntitled() || !model.isAvailable()) && model.isToolInstalled()) {
            return true;
        }
        return false;
    }

    private void onUpdateOrInstallVisibilityChanged(final boolean shouldShowUpdateOrInstall) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                // Icon, link and bold text all follow the same flag.
                view.setIconVisibility(shouldShowUpdateOrInstall);
                view.setLinkVisibility(shouldShowUpdateOrInstall);
                view.setTextBoldness(shouldShowUpdateOrInstall);
            });
        });
    }

    private void onNotInstalledVisibilityChanged(final boolean shouldShowNotInstalled) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                view.setNotInstalledVisibility(shouldShowNotInstalled);
            });
        });
    }

    private void onVersionVisibilityChanged(final boolean shouldShowVersion) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                view.setVersionVisibility(shouldShowVersion);
            });
        });
    }

    /**
     * Each public change hook diffs against a copy with just that flag replaced, then stores the
     * flag.
     */
    public void onEntitlementChanged(final boolean entitled) {
        getModel().ifPresent(model -> {
            updateViewIfNecessary(model, new ToolDetailsModel(model.getToolInfo(), entitled, model.isProductAuthenticated(), model.isAvailable()));
            model.setProductEntitled(entitled);
        });
    }

    public void onAuthenticationChanged(final boolean authenticated) {
        getModel().ifPresent(model -> {
            // Builds the candidate from the tool info ToolStateService reports now rather than the
            // model's copy, but only the authentication flag is stored.
            final InstalledToolInfo currentToolInfo = getServiceProvider().getService(ToolStateService.class).getToolInfo(model.getTool());

            updateViewIfNecessary(model, new ToolDetailsModel(currentToolInfo, model.isProductEntitled(), authenticated, model.isAvailable()));
            model.setProductAuthenticated(authenticated);
        });
    }

    private void onVersionChanged(final String version) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                // For example, version "2.4" displays as "v2.4".
                view.setVersion(new StringBuilder("v").append(version).toString());
            });
        });
    }

    private void onLinkTextChanged(final String installLinkText, final Runnable updateOrInstallAction) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                view.setLink(installLinkText, updateOrInstallAction);
            });
        });
    }

    public void onAvailabilityChanged(final boolean available) {
        getModel().ifPresent(model -> {
            // Same diff-then-store order as the other hooks, so the comparison sees the old
            // availability.
            updateViewIfNecessary(model, new ToolDetailsModel(model.getToolInfo(), model.isProductEntitled(), model.isProductAuthenticated(), available));
            model.setAvailable(available);
        });
    }

}
