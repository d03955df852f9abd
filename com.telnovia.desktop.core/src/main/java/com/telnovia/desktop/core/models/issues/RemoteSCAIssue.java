/*
 * Remote issue that IssueFactory creates when the item's domain names SCA.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

public class RemoteSCAIssue extends RemoteIssue {
    public RemoteSCAIssue(IssueListItem item) {
        super(item);
    }
}
