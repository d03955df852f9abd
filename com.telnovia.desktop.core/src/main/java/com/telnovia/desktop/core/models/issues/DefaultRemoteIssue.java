/*
 * Remote issue whose domain matched neither SCA nor SAST in IssueFactory.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

public class DefaultRemoteIssue extends RemoteIssue {
    public DefaultRemoteIssue(IssueListItem item) {
        super(item);
    }
}
