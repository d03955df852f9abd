package com.telnovia.desktop.core.services.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the issues view state: sort order, columns, scopes, search text and scan modes. The older
 * SAST and SCA methods keep their state apart from the newer state kept per server type and per
 * scan type, and callers should move to the keyed methods.
 */
public interface IssuesViewStateService {

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    IssuesSortState getSASTIssuesSortState();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTIssuesSortState(@NotNull IssuesSortState issuesSortState);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ImmutableList<IssuesColumnState> getSASTIssuesColumnsList();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    FilterItem.FilterType getSASTIssuesViewAutoScope();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTIssuesViewAutoScope(@NotNull FilterItem.FilterType autoScope);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    FilterItem.FilterType getSASTIssuesViewManualScope();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTIssuesViewManualScope(@NotNull FilterItem.FilterType manualScope);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    FilterItem.FilterType getSASTIssuesViewRemoteScope();


    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTIssuesViewRemoteScope(@NotNull FilterItem.FilterType remoteScope);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    String getSASTUserSearchString();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTUserSearchString(@NotNull String userSearchString);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ScanMode getSASTScanningMode();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTScanningMode(@NotNull ScanMode scanMode);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ManualScanType getSASTLastManualScanType();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSASTLastManualScanType(@NotNull ManualScanType manualScanType);


    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    IssuesSortState getSCAIssuesSortState();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSCAIssuesSortState(@NotNull IssuesSortState issuesSortState);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ImmutableList<IssuesColumnState> getSCAIssuesColumnsList();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSCAIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList);

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    String getSCAUserSearchString();

    /**
     * Use the methods takes a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setSCAUserSearchString(@NotNull String SCAUserSearchString);

    /**
     * Use the getIssuesSortState that accepts a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    IssuesSortState getIssuesSortState(@NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use the setIssuesSortState that accepts a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setIssuesSortState(@NotNull IssuesSortState issuesSortState, @NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use the getIssuesColumnsList that accepts a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ImmutableList<IssuesColumnState> getIssuesColumnsList(@NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use the setIssuesColumnsList that accepts a ScanType or ToolCategory instead
     */
    @Deprecated(forRemoval = true)
    void setIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList, @NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use getLocalViewUserSearchString or the get SAST/SCAUserSearchString
     */
    @Deprecated(forRemoval = true)
    @NotNull
    String getUserSearchString(@NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use setLocalViewUserSearchString or the set SAST/SCAUserSearchString
     */
    @Deprecated(forRemoval = true)
    void setUserSearchString(@NotNull String userSearchString, @NotNull CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Use the scan mode methods that take a ScanType or ToolCategory instead; this one will be
     * removed.
     */
    @Deprecated(forRemoval = true)
    @NotNull
    ScanMode getScanMode(@NotNull CodeSightIssuesTab tab);


    /////// ----------------- Team View Methods ----------------------- ///////////////////////

    /**
     * Gets the column list for the given Team tab's serverType.
     * If the list doesn't exist a new IssuesColumnState will be created and returned.
     *
     * @param serverType    The serverType to get the column list for.
     * @return The existing or new column list.
     */
    ImmutableList<IssuesColumnState> getTeamViewColumnList(ServerType serverType);

    /**
     * Sets the column list for the given serverType
     *
     * @param columnList The columnList to set
     * @param serverType The serverType to set the columnList for
     */
    void setTeamViewColumnList(@NotNull List<IssuesColumnState> columnList, ServerType serverType);

    /**
     * Sets the serverType for the whole team view.
     *
     * @param serverType    The serverType of the selected team view.
     */
    void setTeamViewServerType(@NotNull ServerType serverType);

    /**
     * Gets the sort state for the current Team tab.
     * If the sort state doesn't exist a new IssuesSortState will be created and returned.
     *
     * @param serverType    The current serverType to get the sort state for
     */
    IssuesSortState getTeamViewSortState(ServerType serverType);

    /**
     * Sets the team view sort state for the given serverType
     *
     * @param sortState The sort state to set
     * @param serverType The serverType of the selected team view
     */
    void setTeamViewIssuesSortState(ServerType serverType, IssuesSortState sortState);


    /////// ----------------- Local View Methods ----------------------- ///////////////////////

    /**
     * Gets the column list for the current Local tab
     * If the list doesn't exist a new IssuesColumnState will be created and returned.
     *
     * @param scanType  The scanType to get the column list for
     * @return The existing or new column list.
     */
    ImmutableList<IssuesColumnState> getLocalViewColumnList(ScanType scanType);

    /**
     * Sets the column list for the current Local Rules tab
     *
     * @param columnList The columnList to set
     * @param scanType    The scanType to set the columnList for
     */
    void setLocalViewColumnList(@NotNull List<IssuesColumnState> columnList, ScanType scanType);

    /**
     * Gets the sort state for the current Local tab
     * If the sort state doesn't exist a new IssuesSortState will be created and returned.
     *
     * @param scanType  The current scanType to get the sort state for
     * @return The existing or new sort state.
     */
    IssuesSortState getLocalViewIssuesSortState(ScanType scanType);

    /**
     * Sets the local view sort state for the current Local tab scanType
     *
     * @param sortState The sort state to set
     * @param scanType    The scanType to set the sort state for
     */
    void setLocalViewIssuesSortState(ScanType scanType, IssuesSortState sortState);

    /**
     * Gets the current scan mode for the Local view
     *
     * @return The current scan mode for the Local view
     */
    ScanModeV2 getLocalViewScanMode();

    /**
     * Sets the scan mode for the Local view
     *
     * @param scanMode The scan mode to set
     */
    void setLocalViewScanMode(ScanModeV2 scanMode);

    /**
     * Sets the scan type for the Local view
     *
     * @param scanType The Tool to use in the Local view. [SAST, SCA]
     */
    void setLocalViewScanType(ScanType scanType);

    /**
     * Gets the selected run id for the Local Analysis Historic scan view
     *
     * @return The selected run id for the Local Analysis Historic scan view
     */
    String getLocalViewSelectedHistoricalScanConfigId();

    /**
     * Sets the selected run id for the Local Analysis Historic scan view
     *
     * @param configId The selected run id for the Local Analysis Historic scan view
     */
    void setLocalViewSelectedHistoricalScanConfigId(String configId);

    /**
     * Gets the selected scan config for the Local Analysis All Changes scan view
     *
     * @return The selected scan config for the Local Analysis All Changes scan view
     */
    String getLocalViewSelectedScanConfig();

    /**
     * Sets the selected scan config for the Local Analysis All Changes scan view
     *
     * @param configId The selected scan config for the Local Analysis All Changes scan view
     */
    void setLocalViewSelectedScanConfig(String configId);

    /**
     * Gets switchToProgressViewTabAfterStartingScan from the localViewIssueModel
     *
     * @return switchToProgressViewTabAfterStartingScan from the localViewIssueModel
     */
    boolean getLocalViewSwitchToProgressAfterStartingScan();

    /**
     * Sets switchToProgressViewTabAfterStartingScan in the localViewIssueModel
     *
     * @param value switchToProgressViewTabAfterStartingScan in the localViewIssueModel
     */
    void setLocalViewSwitchToProgressAfterStartingScan(boolean value);

    /**
     * Gets userSearchString from the localViewIssueModel
     *
     * @return userSearchString from the localViewIssueModel
     */
    String getLocalViewUserSearchString();

    /**
     * Sets userSearchString in the localViewIssueModel
     *
     * @param userSearchString userSearchString in the localViewIssueModel
     */
    void setLocalViewUserSearchString(String userSearchString);

}
