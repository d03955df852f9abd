/*
 * Drives the editing form for one scan configuration. It gets the form model either already loaded
 * or from ScanConfigurationService, then rebuilds the view on the main thread by filling a
 * FormBuilder with a header group and then each configuration group in nested order. The header
 * group holds the scan type and an editable name. Field edits write straight into the model's
 * modified configuration through setter callbacks. The original configuration stays as the
 * baseline that isModified compares against and that apply replaces. Renames and other changes
 * reach the owner through the two callbacks given at construction, and load errors appear in the
 * view's error panel.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.SourceSelectionContext;
import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.scan.ScanConfigurationService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public class ScanConfigurationFormPresenter extends AbstractViewPresenter<ScanConfigurationFormView, ScanConfigurationFormModel> {

    private final ScanConfigurationService scanConfigurationService;
    /**
     * Run after each edit so the owner can work out again whether anything changed; it is also
     * handed to every FormBuilder.
     */
    private final Runnable checkModifiedCallback;
    /**
     * Receives the configuration key and the new name whenever the name field changes.
     */
    private final BiConsumer<String, String> renameConfigCallback;

    /**
     * When the model is already loaded, the form is built at once; otherwise loadConfiguration
     * must be called to fill and show it.
     */
    protected ScanConfigurationFormPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ScanConfigurationFormView view, @NotNull ScanConfigurationFormModel model, Runnable checkModifiedCallback, BiConsumer<String, String> renameConfigCallback) {
        super(serviceProvider, view, model);
        this.checkModifiedCallback = checkModifiedCallback;
        this.renameConfigCallback = renameConfigCallback;
        scanConfigurationService = getServiceProvider().getService(ScanConfigurationService.class);
        if (model.isFormLoaded()) {
            refreshForm();
        }
    }

    /**
     * Does nothing without a model; the service gets the current model and reports back through
     * refreshViewWithLatestConfiguration.
     */
    public void loadConfiguration() {
        getModel().ifPresent(model -> scanConfigurationService.loadScanConfiguration(
            model,
            this::refreshViewWithLatestConfiguration));
    }

    /**
     * On failure the existing model stays in place and only the error panel is shown; on success
     * the returned model replaces it and the whole form is rebuilt.
     */
    private void refreshViewWithLatestConfiguration(Result<ScanConfigurationFormModel> scanConfigurationResult) {
        if (scanConfigurationResult.hasError()) {
            showError(Messages.getMessage("ScanConfigurationLoadingError"), scanConfigurationResult.errorMessage());
        } else {
            setModel(scanConfigurationResult.value());
            refreshForm();
        }
    }

    /**
     * An absent model counts as unmodified; otherwise the original and modified configurations are
     * compared with ScanConfigurationComparer.
     */
    public boolean isModified() {
        if (getModel().isEmpty()) {
            return false;
        }

        ScanConfigurationFormModel model = getModel().get();
        return !ScanConfigurationComparer.areEqual(model.getOriginalScanConfig(), model.getModifiedScanConfig());
    }

    /**
     * Returns false when no view is attached, since only the view decides validity.
     */
    public boolean checkIsValid() {
        if (getView().isPresent() && getView().get().checkIsValid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other methods, this one treats an absent model as an error and throws
     * IllegalStateException.
     */
    public ScanConfigurationFormModel getScanConfig() {
        if (getModel().isEmpty()) {
            throw new IllegalStateException("Model should never be null");
        }
        return getModel().get();
    }

    /**
     * Makes the modified configuration the new original, so later isModified calls compare against
     * the applied values, and hides any error panel.
     */
    public void apply() {
        getModel().ifPresent(model -> model.setOriginalScanConfig(model.getModifiedScanConfig()));
        getView().ifPresent(view -> view.showError(false));
    }

    public void showError(String title, String message) {
        getView().ifPresent(view -> {
            view.setErrorContent(title, message);
            view.showError(true);
        });
    }

    /**
     * Order matters: the name is stored first so the rename callback reads the new value, and the
     * modified check runs last so it sees the change.
     */
    private void renameConfiguration(String newName) {
        getModel().ifPresent(model -> {
            model.getModifiedScanConfig().setName(newName);
            renameConfigCallback.accept(model.getKey(), model.getModifiedScanConfig().getName());
            checkModifiedCallback.run();
        });
    }

    /**
     * Runs on the main thread and does nothing unless both a model and a view are present. A fresh
     * builder is filled from scratch each time, so the view always reflects the whole current
     * model.
     */
    private void refreshForm() {
        Fluent.beginOnMainThread()
            .then(() -> getModel().ifPresent(scanConfiguration -> getView().ifPresent(view -> {
                FormBuilder formBuilder = view.newFormBuilder();
                formBuilder.setCheckModifiedCallback(checkModifiedCallback);
                // Unnamed, expanded header group holding the scan type title and the name field.
                formBuilder.startGroup("", true);
                // The title shows the scan type name of the original configuration, placed into a
                // localized message pattern.
                String scanTypeTitle = MessageFormat.format(Messages.getMessage("ScanConfigurationsTypeTitle"), scanConfiguration.getOriginalScanConfig().getScanType().name());
                formBuilder.addBoldTitle(scanTypeTitle);
                // The name is edited through a standalone value built from the modified name;
                // edits reach the model only through renameConfiguration, not through this value.
                ScanConfigurationValue nameValue = new ScanConfigurationValue("", scanConfiguration.getModifiedScanConfig().getName(), "", false, new ArrayList<>(), null);
                ScanConfigurationField nameField = new ScanConfigurationField("", DisplayKind.TEXT, nameValue, Messages.getMessage("ScanConfigurationsName"), true, "");
                formBuilder.addTextField(nameField, this::renameConfiguration);
                formBuilder.addHorizontalSeparator();
                formBuilder.endGroup();
                // Each top-level group is emitted recursively after the header group and before
                // endForm.
                for (ScanConfigurationGroup group : scanConfiguration.getGroups()) {
                    createPanelFromGroup(formBuilder, group, scanConfiguration.getOriginalScanConfig().getScanType());
                }
                formBuilder.endForm();
                view.refreshForm(formBuilder);
            })));
    }

    /**
     * Emits a group depth first: its own fields, then its child groups, each wrapped in matching
     * startGroup and endGroup calls so the nesting in the builder mirrors the group tree.
     * serverType is passed down unchanged for source selection.
     */
    private void createPanelFromGroup(FormBuilder formBuilder, ScanConfigurationGroup group, ScanConfigType serverType) {
        formBuilder.startGroup(group.getName(), group.getExpanded());
        for (ScanConfigurationField field : group.getFieldsList()) {
            // Each kind binds an edit handler that writes into the field's own value object; SCOPE
            // gets no handler, and kinds not listed here add nothing.
            switch (field.getDisplayKind()) {
                case SINGLE_SELECT:
                    // Selection handlers match options by value string; see
                    // ScanConfigurationValue.updateSelection.
                    formBuilder.addSingleSelectField(field, field.getValue()::updateSelection);
                    break;
                case MULTI_SELECT:
                    formBuilder.addMultiSelectField(field, field.getValue()::updateSelection);
                    break;
                case TEXT:
                    formBuilder.addTextField(field, field.getValue()::setTextValue);
                    break;
                case DIRECTORY:
                    formBuilder.addDirectoryField(field, field.getValue()::setTextValue);
                    break;
                case FILE:
                    formBuilder.addFileField(field, field.getValue()::setTextValue);
                    break;
                case SCOPE:
                    formBuilder.addScopeField(field);
                    break;
                case SOURCE:
                    IssueSource currentSource = field.getValue().getIssueSource();
                    // With no source yet, the field starts with an empty path.
                    String currentSourcePath = currentSource == null ? "" : ConfiguredSourceRow.getSourceFullPath(currentSource.getReference());
                    // Called when the user picks a source; it returns the path text the field
                    // should display.
                    formBuilder.addSourceField(field, currentSourcePath, () -> {
                        IssueSource issueSource = field.getValue().getIssueSource();
                        // An AtomicReference lets the main-thread lambda both read the current
                        // reference and write back the dialog's selection.
                        AtomicReference<RemoteReference> remoteReference = new AtomicReference<>();
                        if (issueSource != null) {
                            remoteReference.set(issueSource.getReference());
                        }
                        Fluent.beginOnMainThread()
                            .then(() -> {
                                // The dialog opens with the current reference preselected and is
                                // limited to the scan context for this configuration's type.
                                RemoteReference newSelection = getServiceProvider()
                                    .getService(DialogService.class)
                                    .showSourceSelectionDialog(
                                        MessageFormat.format(Messages.getMessage("ScanConfigurationsSelect"), field.getDisplayName()),
                                        remoteReference.get(),
                                        new SourceSelectionContextInfo(SourceSelectionContext.SCAN, serverType)
                                    );
                                remoteReference.set(newSelection);
                            });
                        // A source is stored only when a reference is set; an existing IssueSource
                        // keeps its other properties through toBuilder, otherwise a new one is
                        // built.
                        if (remoteReference.get() != null) {
                            IssueSource.Builder issueSourceBuilder = issueSource == null ? IssueSource.newBuilder() : issueSource.toBuilder();
                            issueSourceBuilder.setReference(remoteReference.get());
                            field.getValue().setIssueSource(issueSourceBuilder.build());
                        }
                        return ConfiguredSourceRow.getSourceFullPath(remoteReference.get());
                    });
            }
        }
        // Child groups come after the group's fields and before its endGroup, so they nest inside
        // it.
        for (ScanConfigurationGroup childGroup : group.getChildrenList()) {
            createPanelFromGroup(formBuilder, childGroup, serverType);
        }
        formBuilder.endGroup();
    }
}
