/*
 * Drives the scan configurations dialog: the constructor connects the view's create, remove,
 * load-form and apply callbacks to handlers here, then fetches stored configurations and scan
 * types together and, once both arrive, builds one form presenter and form view per configuration.
 * Shared state lives in the model, which holds per-key form information tagged NEW or PRE_EXISTING
 * plus created and deleted lists. Every edit path ends in checkModified, which recomputes the
 * dirty flag and pushes it to the view; form presenters call it back on their own edits. Apply
 * collects the changes for the service, and applyChangesCallback commits them locally once the
 * service reports back.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.view.DialogExitStatus;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.scan.ScanConfigurationService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the {@link ScanConfigurationsDialog}.
 * Works with the model to make UI changes and influence the model.
 * Works with the {@link com.telnovia.desktop.core.services.scan.ScanConfigurationService } to make API calls.
 */
public class ScanConfigurationsDialogPresenter extends AbstractViewPresenter<ScanConfigurationsDialog, ScanConfigurationsDialogModel> {

  /**
   * Taken from the service provider and used for loading, creating and storing configurations.
   */
  private final ScanConfigurationService scanConfigurationService;

  public ScanConfigurationsDialogPresenter(@NotNull ServiceProvider serviceProvider,
                                           @NotNull ScanConfigurationsDialog view,
                                           @Nullable ScanConfigurationsDialogModel model) {
    super(serviceProvider, view, model);
    this.scanConfigurationService = getServiceProvider().getService(ScanConfigurationService.class);

    // Each handler finds its target by the form key string the view passes back, not by
    // configuration name.
    view.setCreateConfigurationCallback(this::createScanConfiguration);
    view.setRemoveConfigurationCallback(this::deleteScanConfiguration);
    view.setLoadConfigurationFormCallback(this::loadConfigurationForm);
    view.setApplyButtonCallback(this::validateAndApplyChanges);

    // MoreFutures.transform combines the two fetches, so configurationsLoaded receives both
    // results together and can reject the load if either one failed.
    Fluent.beginOnBackgroundThread()
        .thenAsync(ignored -> MoreFutures.transform(
            scanConfigurationService.getScanConfigurationsAsync(),
            scanConfigurationService.getScanTypesAsync(),
            this::configurationsLoaded
        ));
  }

  /**
   * An AtomicReference carries the flag out of the lambda, since a captured local cannot be
   * reassigned. An empty configuration list returns false before deletions or creations are
   * checked; otherwise any pending delete or create wins over the per-form check.
   */
  private boolean checkModified() {
    AtomicReference<Boolean> modified = new AtomicReference<>(false);
    getModel().ifPresent(model -> {
      if (model.getScanConfigurations().isEmpty()) {
        modified.set(false);
        return;
      }
      if (!model.getDeletedConfigurations().isEmpty() || !model.getCreatedConfigurations().isEmpty()) {
        modified.set(true);
        return;
      }
      for (ScanConfigurationFormPresenter formPresenter: model.getScanConfigurationFormPresenters()) {
        if (formPresenter.isModified()) {
          modified.set(true);
          return;
        }
      }
      modified.set(false);
    });
    // The view's status indicator is refreshed on every call, so callers only need this method to
    // keep it in sync.
    getView().ifPresent(view -> view.setModifiedStatus(modified.get()));
    return modified.get();
  }

  /**
   * Stops at the first invalid form, shows its error and selects it in the view by its modified
   * name; with no model there are no forms, so the result is true.
   */
  private boolean areAllFormsValid() {
    for (ScanConfigurationFormPresenter formPresenter: getModel().map(ScanConfigurationsDialogModel::getScanConfigurationFormPresenters)
        .orElse(new ArrayList<>())) {
      if (!formPresenter.checkIsValid()) {

        formPresenter.showError(Messages.getMessage("ScanConfigurationValidationErrorTitle"),
            Messages.getMessage("ScanConfigurationValidationErrorDescription"));
        getView().ifPresent(view -> view.selectConfiguration(formPresenter.getScanConfig().getModifiedScanConfig().getName()));
        return false;
      }
    }
    return true;
  }

  /**
   * Returns false only when validation fails; it also returns true when nothing changed, when no
   * model exists, or after handing the changes to the service, whose outcome arrives later in
   * applyChangesCallback.
   */
  private boolean validateAndApplyChanges() {
    if (!checkModified()) {
      return true;
    }

    ScanConfigurationsDialogModel model = getModel().orElse(null);
    if (model == null) {
      return true;
    }

    if (!areAllFormsValid()) {
      return false;
    }

    List<ScanConfiguration> deleted = model.getDeletedConfigurations();
    // Keyed by configuration id, so each configuration is sent once. A created configuration whose
    // form was also edited keeps the form's modified version, because putIfAbsent does not replace
    // the entry added in the first loop.
    Map<String, ScanConfiguration> modified = new HashMap<>();
    for (ScanConfigurationFormPresenter formPresenter : model.getScanConfigurationFormPresenters()) {
      if (formPresenter.isModified()) {
        ScanConfiguration modifiedScanConfig = formPresenter.getScanConfig().getModifiedScanConfig();
        modified.put(modifiedScanConfig.getId(), modifiedScanConfig);
      }
    }
    for (ScanConfiguration createdConfig : model.getCreatedConfigurations()) {
      modified.putIfAbsent(createdConfig.getId(), createdConfig);
    }

    scanConfigurationService.updateStoredConfigurations(modified.values().stream().toList(), deleted, this::applyChangesCallback);
    return true;
  }

  /**
   * A null or empty message means success. All work sits inside the view check, so without a view
   * nothing is committed.
   */
  private void applyChangesCallback(String errorMessage) {
    Fluent.beginOnMainThread().then(() -> {
      getView().ifPresent(view -> {
        if (errorMessage == null || errorMessage.isEmpty()) {
          getModel().ifPresent(model -> {
            // Local state is committed only after the service confirms. Deleted entries are
            // dropped, new ones become pre-existing, and each form accepts its edits, so the next
            // checkModified reports a clean state.
            model.removeDeletedConfigurations();
            model.setConfigurationsToPreExisting();
            model.setApplied(true);
            for (ScanConfigurationFormPresenter formPresenter: model.getScanConfigurationFormPresenters()) {
              formPresenter.apply();
            }
            view.setCancelText(Messages.getMessage("CloseButton"));
          });
        } else {
          getView().ifPresent(v -> v.showError(errorMessage));
        }
        // Runs after both success and failure, so the dirty indicator matches whatever state the
        // model ended in.
        checkModified();
      });
    });
  }

  /**
   * Returns null when there is no model. A configuration's form contents are loaded only the first
   * time it is opened, as recorded by isFormLoaded.
   */
  private ScanConfigurationFormView loadConfigurationForm(String scanConfiguration) {
    AtomicReference<ScanConfigurationFormView> form = new AtomicReference<>();
    getModel().ifPresent(model -> {
      form.set(model.getScanConfigurationForm(scanConfiguration));
      ScanConfigurationFormModel formModel = model.getScanConfiguration(scanConfiguration);
      ScanConfigurationFormPresenter formPresenter = model.getScanConfigurationPresenter(scanConfiguration);
      if (!formModel.isFormLoaded()) {
        formPresenter.loadConfiguration();
      }
    });
    if (form.get() == null) {
      return null;
    }
    return form.get();
  }

  private void createScanConfiguration(ScanConfigType scanConfigType) {
    // The service reports its outcome through addScanConfiguration rather than returning it.
    scanConfigurationService.createNewScanConfiguration(scanConfigType, this::addScanConfiguration);
  }

  private void addScanConfiguration(Result<ScanConfigurationFormModel> scanConfigurationResult) {
    // An error is shown right away, without the main-thread step that the success path takes.
    if (scanConfigurationResult.hasError()) {
      getView().ifPresent(view -> view.showError(scanConfigurationResult.errorMessage()));
      return;
    }

    ScanConfigurationFormModel scanConfiguration = scanConfigurationResult.value();
    Fluent.beginOnMainThread().then(() -> {
      getView().ifPresent(view -> {
        var scanConfigForm = view.createScanForm();
        var presenter = new ScanConfigurationFormPresenter(getServiceProvider(), scanConfigForm, scanConfiguration, this::checkModified,
            this::renameConfiguration);
        getModel().ifPresent(model -> model.addScanConfiguration(
            new ScanConfigurationInformation(presenter, scanConfigForm, ScanConfigurationsDialogModel.ConfigState.NEW)));
        view.addScanConfiguration(scanConfiguration.getKey(), scanConfiguration.getOriginalScanConfig().getName());
        checkModified();
      });
    });
  }

  private void renameConfiguration(String key, String newName) {
    // Form presenters call this on a name edit, so the list entry is found by its key even after
    // the name changes.
    getView().ifPresent(view -> view.renameConfiguration(key, newName));
  }

  private void deleteScanConfiguration(String scanConfiguration) {
    // Deleting changes the dirty state, so it is recomputed at once.
    getModel().ifPresent(model -> model.deleteScanConfiguration(scanConfiguration));
    checkModified();
  }

  /**
   * Shows the model using the view.
   */
  public ScanConfigurationsDialogResult showDialog() {
    // Selection and exit status are read only after the view's showDialog call returns. Without a
    // model or view the result is unapplied, with an empty selection and no configurations.
    getView().ifPresent(ScanConfigurationsDialog::showDialog);
    ScanConfigurationsDialogModel model = getModel().orElse(null);
    ScanConfigurationsDialog view = getView().orElse(null);

    if (model == null || view == null) {
      return new ScanConfigurationsDialogResult(false, "", new ArrayList<>());
    }

    String selected = view.getSelectedConfiguration();
    // Applied if the dialog closed with OK or if an earlier Apply succeeded, even when it was
    // later closed another way.
    boolean changesApplied = view.getExitStatus() == DialogExitStatus.OK || model.getApplied();
    return new ScanConfigurationsDialogResult(changesApplied, selected, model.getAppliedConfigurations());
  }

  /**
   * Adds the scan configurations to the dialog view and sets up callbacks for each scan configuration form.
   */
  private boolean configurationsLoaded(Result<List<ScanConfiguration>> scanConfigurationsResult,
                                       Result<List<ScanConfigType>> scanConfigTypesResult) {
    // Configurations are checked first, so when both fetches fail only that error is shown.
    if (scanConfigurationsResult.hasError()) {
      getView().ifPresent(view -> view.showError(scanConfigurationsResult.errorMessage()));
      return false;
    }
    if (scanConfigTypesResult.hasError()) {
      getView().ifPresent(view -> view.showError(scanConfigTypesResult.errorMessage()));
      return false;
    }

    List<ScanConfiguration> scanConfigurations = scanConfigurationsResult.value();
    List<ScanConfigType> scanConfigTypes = scanConfigTypesResult.value();

    Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> {
      // Each configuration gets a new random UUID key on every load. The LinkedHashMap keeps the
      // service's order for the view's list, while the plain map is only used for lookup in the
      // model.
      var scanConfigsMap = new HashMap<String, ScanConfigurationInformation>();
      var keyNameMap = new LinkedHashMap<String, String>();
      for (ScanConfiguration scanConfiguration: scanConfigurations) {
        ScanConfigurationFormModel model = new ScanConfigurationFormModel(UUID.randomUUID().toString(), scanConfiguration,
            false);
        ScanConfigurationFormView form = view.createScanForm();
        ScanConfigurationFormPresenter configurationPresenter = new ScanConfigurationFormPresenter(getServiceProvider(), form,
            model, this::checkModified, this::renameConfiguration);
        scanConfigsMap.put(model.getKey(),
            new ScanConfigurationInformation(configurationPresenter, form, ScanConfigurationsDialogModel.ConfigState.PRE_EXISTING));
        keyNameMap.put(model.getKey(), scanConfiguration.getName());
      }

      getModel().ifPresent(model -> {
        model.setScanConfigurations(scanConfigsMap);

        view.setScanConfigurationsAndScanTypes(keyNameMap, scanConfigTypes, model.getSelectedScanConfig());
      });
    }));

    // True means the UI work was queued, not that it has already run.
    return true;
  }

}
