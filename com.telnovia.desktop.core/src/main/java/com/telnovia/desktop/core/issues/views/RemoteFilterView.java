/*
 * Declares the filter panel contract for remote issues. The caller supplies the server name, saved
 * filters and user list, and registers close, apply and owner-selection callbacks. Errors for
 * filters and for users are reported through separate methods, the user one with a numeric code.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.NamedFilter;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.UserInfo;
import com.telnovia.desktop.core.models.view.View;

import java.time.Instant;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JPanel;

public interface RemoteFilterView extends View<RemoteFilterModel> {
    void setServerName(String serverName);

    void setFilterList(List<NamedFilter> filters);

    void setUserList(String currentUserName, Instant lastRefresh, List<UserInfo> users);

    void setError(String error);

    void setUserError(int errorCode, String errorMessage);

    void setCloseButtonAction(Runnable action);

    void setApplyButtonAction(Runnable action);

    /**
     * The callback receives a String and an Instant, the same pair of types setUserList takes
     * before its list.
     */
    void setOwnerFilterAction(BiConsumer<String, Instant> userSelectedAction);

    List<NamedFilter> getFilterList();

    void setCurrentUser(UserInfo user);

    void showLoadingMessage();

    JPanel getTitlePanel();
}
