package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.NamedFilter;
import com.telnovia.desktop.core.remote.models.RemoteFilterModel;
import com.telnovia.desktop.core.remote.models.UserInfo;

import java.time.Instant;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JPanel;

public interface RemoteFilterView extends View<RemoteFilterModel> {
    void setServerName(String serverName);

    void setFilterList(List<NamedFilter> filterList);

    /**
     * The instant marks when the user list was fetched. The owner filter action receives the same
     * pair so results can be matched to a request.
     */
    void setUserList(String userFilter, Instant refreshDate, List<UserInfo> userList);

    void setError(String errorText);

    /**
     * Shows an error for one column of the user list, identified by its index.
     */
    void setUserError(int columnIndex, String errorMessage);

    void setCloseButtonAction(Runnable closePanel);

    void setApplyButtonAction(Runnable applyFilter);

    void setOwnerFilterAction(BiConsumer<String, Instant> userFilterAction);

    /**
     * Returns the filters as edited in the view, to be applied by the caller.
     */
    List<NamedFilter> getFilterList();

    void setCurrentUser(UserInfo userName);

    void showLoadingMessage();

    JPanel getTitlePanel();
}
