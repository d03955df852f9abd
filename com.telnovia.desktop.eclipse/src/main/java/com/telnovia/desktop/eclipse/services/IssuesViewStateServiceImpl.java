/*
 * Holds the issues view's sort, filter and column state in atomic references and carries it across
 * sessions through the Eclipse workspace save mechanism. The constructor registers the object as a
 * save participant and, when the saved state maps CONTEXT_SAVE_NAME to a file, reads that file
 * from the plug-in state location. On a save, prepareToSave snapshots the references into the
 * state field, and saving, for full saves only, encodes it as XML into FILE_NAME. resetAsync
 * restores the defaults in memory only.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.IssuesFilterState;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.Activator;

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

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jetbrains.annotations.NotNull;

public class IssuesViewStateServiceImpl extends ProviderBase implements IssuesViewStateService, PlugInStateProvider, ISaveParticipant {

    private static com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(IssuesViewStateServiceImpl.class.getName());

    /**
     * Name of the XML file inside the plug-in state location; CONTEXT_SAVE_NAME is the key that
     * the save context maps to it.
     */
    private final static String FILE_NAME = "synopsys_code_sight_state.xml";
    private final static String CONTEXT_SAVE_NAME = "synopsys_code_sight_state";

    /**
     * Each reference starts at the same default that resetAsync and readState fall back to; the
     * three are read and set independently, not as one unit.
     */
    private AtomicReference<IssuesSortState> latestSortState = new AtomicReference<>(IssuesSortState.DEFAULT_SORT);
    private AtomicReference<IssuesFilterState> latestFilterState = new AtomicReference<>(IssuesFilterState.DEFAULT_FILTER);
    private AtomicReference<List<IssuesColumnState>> latestColumnsList = new AtomicReference<>(new ArrayList<>());
    /**
     * Last snapshot, built by prepareToSave or decoded by readState; writeState encodes this
     * field, so saving relies on prepareToSave having run before it.
     */
    private PersistentState state;

    public IssuesViewStateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);

        ISavedState lastState = null;
        try {
            lastState = ResourcesPlugin.getWorkspace().addSaveParticipant("com.telnovia.desktop.eclipse", this);
        } catch (CoreException e) {
            logger.warn("Error while trying to get state", e);
        }
        // Null comes from a failed registration or from a workspace with no earlier saved state
        // for this participant; either way the defaults stay.
        if (lastState == null) {
            return;
        }

        // Looks up the file path that saving mapped to the key; null means the last save recorded
        // no mapping.
        IPath location = lastState.lookup(new Path(CONTEXT_SAVE_NAME));
        if (location == null) {
            return;
        }

        // The mapped path is the bare file name, so it is resolved against the plug-in state
        // location.
        File file = Activator.getDefault().getStateLocation().append(location).toFile();
        readState(file);
    }

    @Override
    @NotNull
    public IssuesFilterState getFilterState() {
        return this.latestFilterState.get();
    }


    @Override
    @NotNull
    public IssuesSortState getSortState() {
        return latestSortState.get();
    }


    @Override
    public void setFilterState(IssuesFilterState filterState) {
        this.latestFilterState.set(filterState);
    }

    @Override
    public void setSortState(IssuesSortState sortState) {
        this.latestSortState.set(sortState);
    }

    @Override
    @NotNull
    public List<IssuesColumnState> getColumnsList() {
        // Returns the held list itself, not a copy.
        return latestColumnsList.get();
    }

    @Override
    public void setColumnsList (List<IssuesColumnState> issuesColumnStates){
        this.latestColumnsList.set(issuesColumnStates);
    }


    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        latestSortState.set(IssuesSortState.DEFAULT_SORT);
        latestFilterState.set(IssuesFilterState.DEFAULT_FILTER);
        // A fresh list per reset, so a list handed out earlier is no longer the stored one.
        latestColumnsList.set(new ArrayList<>());

        return MoreFutures.immediateNull();
    }

    @Override
    public void doneSaving(ISaveContext context) {
        // We don't need to do anything in this callback
    }

    @Override
    public void prepareToSave(ISaveContext context) throws CoreException {
        // Snapshot the current view state for saving(ISaveContext)
        state = new PersistentState();
        // The snapshot holds the values as they are now; setter calls after this point do not
        // reach the file written in saving.
        state.setIssueSortState(latestSortState.get());
        state.setIssueFilterState(latestFilterState.get());
        state.setLatestColumnsList((latestColumnsList.get()));
    }

    @Override
    public void rollback(ISaveContext context) {
        // We don't need to do anything in this callback
    }

    @Override
    public void saving(ISaveContext context) throws CoreException {
        // Only a full workspace save writes the file; other save kinds leave it untouched.
        if (context.getKind() == ISaveContext.FULL_SAVE) {
            // save the plug-in state
            Activator myPluginInstance = Activator.getDefault();
            String saveFileName = FILE_NAME;
            File file = myPluginInstance.getStateLocation()
                .append(saveFileName).toFile();

            writeState(file);

            // Map-like functionality
            context.map(new Path(CONTEXT_SAVE_NAME), new Path(saveFileName));
            // Asks the workspace to keep this save's number, so the next start gets a non-null
            // ISavedState in the constructor.
            context.needSaveNumber();
        }
    }

    private void writeState(File file) {
        XMLEncoder encoder = null;
        try {
            encoder =
                new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
            // The finally block's close flushes the buffered stream; if the file cannot be opened
            // nothing is written and the error is only logged.
            encoder.writeObject(state);
        } catch (FileNotFoundException e) {
            logger.warn("Error while writing state", e);
        }
        finally {
            if (encoder!=null) {
                encoder.close();
            }
        }
    }

    private void readState(File file) {
        XMLDecoder decoder = null;

        try {
            decoder = new XMLDecoder(new BufferedInputStream(
                new FileInputStream(file)));
            state = (PersistentState) decoder.readObject();

            // Each missing part falls back to its own default, so a file with a sort but no filter
            // keeps the sort and gets DEFAULT_FILTER.
            if (state != null) {
                IssuesFilterState filterInfoState = state.doGetFilterInfoState();
                latestFilterState.set(filterInfoState == null ? IssuesFilterState.DEFAULT_FILTER : filterInfoState);

                IssuesSortState issueSortState = state.doGetIssueSortState();
                latestSortState.set(issueSortState == null ? IssuesSortState.DEFAULT_SORT : issueSortState);

                List<IssuesColumnState> issuesColumnsList = state.doGetLatestColumnsList();
                latestColumnsList.set(issuesColumnsList == null ? new ArrayList<>() : issuesColumnsList);
            }

        } catch (FileNotFoundException | ArrayIndexOutOfBoundsException e) {
            logger.info("Error while reading state", e);
        }

        finally {
                if (decoder != null) {
                    decoder.close();
                }
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    class TestAccessor {
        /**
         * Reads FILE_NAME from the given directory directly, skipping the save-context lookup the
         * constructor uses.
         */
        public void loadState(IPath path) {
            File file = new File(path.toFile(), FILE_NAME);
            readState(file);
        }
    }
}
