/*
 * Keeps pending edits to the automatic scanning preferences separate from the last saved state,
 * and writes a state to PluginStateService only on apply or defaults. The view callbacks
 * registered in initView copy oldState into newState on the first edit and change only that copy
 * afterwards. isConfigUpdated therefore reports whether any edit has happened since the last
 * apply, reset or defaults. apply makes the copy the saved state and persists it, reset drops it
 * and shows the saved state again, and defaults replaces both with a fresh state and persists
 * that.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.scanning.AutomaticScanningState;
import com.telnovia.desktop.core.models.view.AutomaticScanningView;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter that is responsible for interacting with the Automatic Scanning preferences page.
 */
public class ScanningPreferencesViewPresenter extends AbstractViewPresenter<AutomaticScanningView, AutomaticScanningState> {
    /**
     * Last applied state, or the model given to the constructor, which may be null.
     */
    private AutomaticScanningState oldState;
    /**
     * Null means there are no pending edits; it is created lazily by the first edit callback.
     */
    private AutomaticScanningState newState;

    public ScanningPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable AutomaticScanningView view, @Nullable AutomaticScanningState model) {
        super(serviceProvider, view, model);
        oldState = model;
    }

    @Override
    protected void initView(AutomaticScanningState model) {
        super.initView(model);

        // set up event listeners
        getView().ifPresent(view -> {
            view.setOnIDEScanningStateUpdated(this::updateIDEScanningState);
            view.setOnProjectScanningStateUpdated(this::updateProjectScanningState);
        });
    }

    /**
     * Copying only when newState is null lets later edits build up on one copy and leaves oldState
     * unchanged until apply.
     */
    private void updateIDEScanningState(boolean enabled) {
        if (newState == null) {
            newState = new AutomaticScanningState(oldState);
        }
        newState.setAutomaticScanningEnabledForIDE(enabled);
    }

    private void updateProjectScanningState(String projectPath, boolean enable) {
        if (newState == null) {
            newState = new AutomaticScanningState(oldState);
        }
        newState.setScanningStateForProject(projectPath, enable);
    }

    /**
     * Only null-ness is checked, so an edit that sets a value back to what oldState holds still
     * counts as an update.
     */
    public boolean isConfigUpdated() {
        if (newState != null) {
            return true;
        }
        return false;
    }

    /**
     * The pending copy becomes the saved state before newState is cleared, so a later edit starts
     * from the applied values.
     */
    public void apply(String projectPath) {
        oldState = newState;
        newState = null;
        saveState(oldState, projectPath);
    }

    public void reset() {
        newState = null;
        // Pushing oldState back to the view keeps the view in step with the saved state after
        // edits are discarded.
        getView().ifPresent(view -> view.setModel(oldState));
    }

    public void defaults(String projectPath) {
        newState = null;
        oldState = new AutomaticScanningState();
        getView().ifPresent(view -> view.setModel(oldState));
        saveState(oldState, projectPath);
    }

    /**
     * Only the IDE-wide flag and the flag for the given project path are written; other project
     * entries held in the state are not persisted here.
     */
    private void saveState(AutomaticScanningState state, String projectPath) {
        PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
        pluginStateService.setScanningStateForIDE(state.isAutomaticScanningEnabledForIDE());
        pluginStateService.setScanningStateForProject(projectPath, state.isScanningEnabledForProject(projectPath));
    }

    /**
     * Returns the TestAccessor for the Automatic Scanning preferences page.
     *
     * @return The TestAccessor for the Automatic Scanning preferences page
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Provides access over internals for the purpose of testing.
     */
    public class TestAccessor {
        private TestAccessor() {}

        public AutomaticScanningState getNewState() {
            return newState;
        }

        public AutomaticScanningState getOldState() {
            return oldState;
        }
    }
}
