/*
 * Keeps the issues view settings for the code analysis (SAST) and SCA tabs (scan mode, filter
 * scopes, sort, columns and search text) in one PersistentState, and persists it through the
 * Eclipse workspace save cycle. The constructor registers the service as a save participant and,
 * if an earlier session saved state, reads the XML file that session mapped under the plug-in
 * state location. On a full workspace save, prepareToSave copies the latest SAST sort and columns
 * back into the state and stamps version 3. Then saving writes the file and maps the context name
 * to it. The tab-keyed methods dispatch to the SAST or SCA accessors, while the team and local
 * view methods hold nothing.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StateUpdateService;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.Activator;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jetbrains.annotations.NotNull;

public class StateServiceImpl extends ProviderBase implements IssuesViewStateService, PlugInStateProvider, ISaveParticipant {
    private static final CSLogger logger = Logger.getLogger(StateServiceImpl.class.getName());
    /**
     * File written in the plug-in state location on each full save; saving maps CONTEXT_SAVE_NAME
     * to this name, and that mapping is the path the constructor gets back from lookup.
     */
    private static final String FILE_NAME = "synopsys_code_sight_state.xml";
    private static final String CONTEXT_SAVE_NAME = "synopsys_code_sight_state";

    // Track the latest value so that they can be written out when the Eclipse state is saved.
    private AtomicReference<IssuesSortState> latestIssuesSortState; // never null
    /**
     * Works like the sort reference above, but for the SAST column layout; it starts as an empty
     * list, so a save before any columns are set or read writes no SAST column states.
     */
    private AtomicReference<List<IssuesColumnState>> latestIssuesColumnsList; // never null
    /**
     * Every getter and setter reads and writes this object directly, and writeState encodes it as
     * a whole; readState may swap in the decoded object, after which the values set in the
     * constructor no longer apply.
     */
    private PersistentState issuesState = new PersistentState();

    public StateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);

        latestIssuesSortState = new AtomicReference<>(IssuesSortState.DEFAULT_SORT);
        latestIssuesColumnsList = new AtomicReference<>(new ArrayList<>());

        // These defaults are set before any file is read, so they only last when there is no saved
        // state, no mapping, or a file that does not decode to a PersistentState.
        setSASTScanningMode(ScanMode.AUTO);
        setSASTLastManualScanType(ManualScanType.SIGMA_FULL_SCAN);

        ISavedState lastState = null;
        try {
            // Registering returns the state from the last session in which this participant saved
            // (see needSaveNumber in saving), or null when there is none; a CoreException is
            // logged and the service keeps its defaults.
            lastState = ResourcesPlugin.getWorkspace().addSaveParticipant("com.telnovia.desktop.eclipse", this);
        } catch (CoreException e) {
            logger.warn("Error while trying to get state", e);
        }

        if (lastState == null) {
            return;
        }

        // the path to the file is the value returned by the `lookup`.
        IPath location = lastState.lookup(new Path(CONTEXT_SAVE_NAME));
        if (location == null) {
            return;
        }

        // The mapped path is relative, so it is appended to the plug-in state location, the same
        // folder that saving writes to.
        File file = Activator.getDefault().getStateLocation().append(location).toFile();

        readState(file);
    }

    /**
     * Only the SAST scanning mode is put back to AUTO; the sort, columns, scopes and search
     * strings keep their current values.
     */
    public void noStateLoaded() {
        // no state was loaded for some reason so make sure the service is primed
        // with the appropriate data
        issuesState.SASTCurrentScanningMode = ScanMode.AUTO;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // TODO - may need to do something like call prepareToSave and write the
        // state?
        noStateLoaded();

        // Returns an already completed future because the reset above is synchronous and nothing
        // is written to disk.
        return MoreFutures.immediateNull();
    }

    @Override
    public void doneSaving(ISaveContext context) {

    }

    @Override
    public void prepareToSave(ISaveContext context) throws CoreException {
        // Copies the tracked latest SAST sort and columns into issuesState through the tab-keyed
        // setters, so the file written in saving holds them.
        setIssuesSortState(latestIssuesSortState.get(), CodeSightIssuesTab.CODE_ANALYSIS);
        setIssuesColumnsList(latestIssuesColumnsList.get(), CodeSightIssuesTab.CODE_ANALYSIS);
        // Stamps the format version into the state just before saving encodes it.
        issuesState.version = 3;
    }

    @Override
    public void rollback(ISaveContext context) {

    }

    @Override
    public void saving(ISaveContext context) throws CoreException {
        // Only a full workspace save writes the file; snapshot and project saves pass through
        // without doing anything here.
        if (context.getKind() == ISaveContext.FULL_SAVE) {

            Activator myPluginInstance = Activator.getDefault();

            String saveFileName = FILE_NAME;

            File file = myPluginInstance.getStateLocation()
                .append(saveFileName).toFile();

            // Write out the state to a file
            writeState(file);

            // register a mapping from the context save name to the file name
            context.map(new Path(CONTEXT_SAVE_NAME), new Path(saveFileName));
            // needSaveNumber marks this participant as having saved, which lets the workspace hand
            // an ISavedState carrying the mapping above to the constructor on the next start.
            context.needSaveNumber();
        } // TODO - handle the other state changes
    }

    /**
     * Encodes the whole issuesState as XML and overwrites any existing file; only a
     * FileNotFoundException from opening the file is caught and logged.
     */
    private void writeState(File file) {
        try (
            // try-with-resources block that automatically closes the BufferedOutputStream
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
        ) {
            encoder.writeObject(issuesState);
        } catch (FileNotFoundException e) {
            logger.warn("Error while writing state", e);
        }
    }

    private void readState(File file) {
        try (
            // try-with-resources block that automatically closes the BufferedInputStream
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))
        ) {
            // Only the first object is read; a file holding no objects makes XMLDecoder throw
            // ArrayIndexOutOfBoundsException, which the catch below logs.
            Object tree = decoder.readObject();
            // Any other decoded type is ignored and the current issuesState stays in place, though
            // the upgrade and resync below still run on it.
            if (tree instanceof PersistentState) {
                issuesState = (PersistentState) tree;
            }
            // check for older state files and if one exists, update it to match the currently expected state
            StateUpdateService stateUpdateService = getServiceProvider().getService(StateUpdateService.class);
            if (issuesState != null) {
                // Upgrades first, then copies the upgraded SAST sort and columns into the latest
                // references, so a save that follows with no UI change writes the loaded values
                // back instead of the defaults.
                stateUpdateService.upgradeIssueStateIfNecessary(issuesState);
                latestIssuesSortState.set(getSASTIssuesSortState());
                latestIssuesColumnsList.set(getSASTIssuesColumnsList());
            }
        } catch (FileNotFoundException | ArrayIndexOutOfBoundsException e) {
            // a missing or unreadable state file goes to the log at the info level
            logger.info("Error while reading state", e);
        }
    }

    /**
     * This is to provide test classes a way to load the state information
     *
     */
    public TestAccessor getTestAccessor() {
        // Each call creates a new accessor bound to this instance, so a load through it replaces
        // this service's state.
        return new TestAccessor();
    }

    @Override
    @NotNull
    public ScanMode getSASTScanningMode() {
        return issuesState.SASTCurrentScanningMode;
    }

    @Override
    public void setSASTScanningMode(@NotNull ScanMode mode) {
        // TODO toss the scanning mode and just use the
        // SASTIssuesViewRemoteScope?
        issuesState.SASTCurrentScanningMode = mode;

        // TODO - what else needs to be set off by changing the scanning mode

    }

    @Override
    @NotNull
    public FilterItem.FilterType getSASTIssuesViewAutoScope() {
        return issuesState.SASTIssuesViewAutoScope;
    }

    @Override
    public void setSASTIssuesViewAutoScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewAutoScope = scope;
    }

    @Override
    @NotNull
    public FilterItem.FilterType getSASTIssuesViewManualScope() {
        return issuesState.SASTIssuesViewManualScope;
    }

    @Override
    public void setSASTIssuesViewManualScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewManualScope = scope;
    }

    @Override
    @NotNull
    public FilterItem.FilterType getSASTIssuesViewRemoteScope() {
        return issuesState.SASTIssuesViewRemoteScope;
    }

    @Override
    public void setSASTIssuesViewRemoteScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewRemoteScope = scope;
    }

    @Override
    @NotNull
    public IssuesSortState getSASTIssuesSortState() {
        // Sort state is stored as two flat fields, the sort field and the ascending flag, and a
        // new IssuesSortState is built from them on each call; the SCA getter below works the same
        // way.
        final IssuesSortState issueSortState = new IssuesSortState(issuesState.SASTSortField, issuesState.SASTIsSortAscending);
        return issueSortState;
    }

    @Override
    public void setSASTIssuesSortState(@NotNull IssuesSortState state) {
        // should have a current sort column field
        issuesState.SASTSortField = state.getSortField();
        issuesState.SASTIsSortAscending = state.isAscending();
    }

    @Override
    @NotNull
    public ImmutableList<IssuesColumnState> getSASTIssuesColumnsList() {
        // should take a lock
        return ImmutableList.copyOf(
            issuesState.SASTColumnStates
            .stream()
            .map( c -> new IssuesColumnState(c.name, c.width, c.order))
            .collect(Collectors.toList()));
    }

    @Override
    public void setSASTIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList) {
        // should take a lock
        // map back to the old format?
        issuesState.SASTColumnStates = columnsList.stream().map( c -> {
            PersistentState.ColumnState colState = new PersistentState.ColumnState();
            colState.name = c.getName();
            colState.order = c.getOrder();
            colState.width = c.getWidth();
            return colState;
        }).collect(Collectors.toList());
    }

    @Override
    @NotNull
    public String getSASTUserSearchString() {
        return issuesState.SASTUserSearchString;
    }

    @Override
    public void setSASTUserSearchString(@NotNull String userSearchString) {
        issuesState.SASTUserSearchString = userSearchString;
    }

    @Override
    @NotNull
    public ManualScanType getSASTLastManualScanType() {
        return issuesState.SASTLastManualScanType;
    }

    @Override
    public void setSASTLastManualScanType(@NotNull ManualScanType type) {
        issuesState.SASTLastManualScanType = type;
    }

    @Override
    @NotNull
    public IssuesSortState getSCAIssuesSortState() {
        final IssuesSortState issueSortState = new IssuesSortState(issuesState.SCASortField, issuesState.SCAIsSortAscending);
        return issueSortState;
    }

    @Override
    public void setSCAIssuesSortState(@NotNull IssuesSortState state) {
        issuesState.SCASortField = state.getSortField();
        issuesState.SCAIsSortAscending = state.isAscending();
    }

    @Override
    @NotNull
    public ImmutableList<IssuesColumnState> getSCAIssuesColumnsList() {
        // should take a lock
        return ImmutableList.copyOf(
            issuesState.SCAColumnStates
            .stream()
            .map( c -> new IssuesColumnState(c.name, c.width, c.order))
            .collect(Collectors.toList()));
    }

    @Override
    public void setSCAIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList) {
        // should take a lock
        issuesState.SCAColumnStates = columnsList.stream().map( c -> {
            PersistentState.ColumnState colState = new PersistentState.ColumnState();
            colState.name = c.getName();
            colState.order = c.getOrder();
            colState.width = c.getWidth();
            return colState;
        }).collect(Collectors.toList());
    }

    @Override
    @NotNull
    public String getSCAUserSearchString() {
        return issuesState.SCAUserSearchString;
    }

    @Override
    public void setSCAUserSearchString(@NotNull String userSearchString) {
        issuesState.SCAUserSearchString = userSearchString;
    }

    @Override
    @NotNull
    public IssuesSortState getIssuesSortState(@NotNull CodeSightIssuesTab tab) {
        // CODE_ANALYSIS goes to the SAST accessor and every other tab goes to SCA; the same
        // CODE_ANALYSIS test routes each tab-keyed method below.
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            return getSASTIssuesSortState();
        } else {
            return getSCAIssuesSortState();
        }
    }

    @Override
    public void setIssuesSortState(@NotNull IssuesSortState state,
        @NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            setSASTIssuesSortState(state);
            // Only the code analysis sort is tracked for prepareToSave; the SCA sort is saved
            // straight from issuesState.
            latestIssuesSortState.set(state);
        } else {
            setSCAIssuesSortState(state);
        }
    }

    @Override
    @NotNull
    public ImmutableList<IssuesColumnState> getIssuesColumnsList(@NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            return getSASTIssuesColumnsList();
        } else {
            return getSCAIssuesColumnsList();
        }
    }

    @Override
    public void setIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList,
        @NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            setSASTIssuesColumnsList(columnsList);
        } else {
            setSCAIssuesColumnsList(columnsList);
        }

        // keep track of the latest columns list in case the lifecycle save is called
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            // Keeps the caller's list itself, not a copy; prepareToSave converts it again into
            // column states before the save.
            latestIssuesColumnsList.set(columnsList);
        }
    }

    @Override
    @NotNull
    public String getUserSearchString(@NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            return getSASTUserSearchString();
        } else {
            return getSCAUserSearchString();
        }
    }

    @Override
    public void setUserSearchString(@NotNull String userSearchString,
        @NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            setSASTUserSearchString(userSearchString);
        } else {
            setSCAUserSearchString(userSearchString);
        }
    }

    @Override
    @NotNull
    public ScanMode getScanMode(@NotNull CodeSightIssuesTab tab) {
        if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
            return getSASTScanningMode();
        } else {
            // not sure how to map this
            return ScanMode.MANUAL;
        }
    }

    /**
     * Team view and local view settings are not stored: the getters from here down return null, or
     * false for the progress switch, and the setters ignore their arguments.
     */
    @Override
    public ImmutableList<IssuesColumnState> getTeamViewColumnList(ServerType type) {
        // Eclipse doesn't have persistent Team View settings so nothing to save
        return null;
    }

    @Override
    public void setTeamViewColumnList(@NotNull List<IssuesColumnState> columnsList, ServerType type) {
    }

    @Override
    public void setTeamViewServerType(ServerType type) {
    }

    @Override
    public IssuesSortState getTeamViewSortState(ServerType type) {
        return null;
    }

    @Override
    public void setTeamViewIssuesSortState(ServerType type, IssuesSortState sortState) {
    }


    @Override
    public ImmutableList<IssuesColumnState> getLocalViewColumnList(ScanType type) {
        return null;
    }

    @Override
    public void setLocalViewColumnList(@NotNull List<IssuesColumnState> columnsList, ScanType type) {
    }

    @Override
    public IssuesSortState getLocalViewIssuesSortState(ScanType type) {
        return null;
    }

    @Override
    public void setLocalViewIssuesSortState(ScanType type, IssuesSortState sortState) {
    }

    @Override
    public ScanModeV2 getLocalViewScanMode() {
        return null;
    }

    @Override
    public void setLocalViewScanMode(ScanModeV2 mode) {
    }

    @Override
    public void setLocalViewScanType(ScanType type) {
    }

    @Override
    public String getLocalViewSelectedHistoricalScanConfigId() {
        return null;
    }

    @Override
    public void setLocalViewSelectedHistoricalScanConfigId(String id) {
    }

    @Override
    public String getLocalViewSelectedScanConfig() {
        return null;
    }

    @Override
    public void setLocalViewSelectedScanConfig(String scanConfigId) {
    }

    @Override
    public boolean getLocalViewSwitchToProgressAfterStartingScan() {
        return false;
    }

    @Override
    public void setLocalViewSwitchToProgressAfterStartingScan(boolean switchToProgress) {
    }

    @Override
    public String getLocalViewUserSearchString() {
        return null;
    }

    @Override
    public void setLocalViewUserSearchString(String searchString) {
    }

    /*
     * Test Accessor
     */
    class TestAccessor {
        /**
         * Treats the path as a folder and reads FILE_NAME from it, the same name that saving
         * writes.
         */
        public void loadState(IPath path) {
            File file = new File(path.toFile(), FILE_NAME);
            readState(file);
        }

        public void loadState(File file) {
            readState(file);
        }

    }
}
