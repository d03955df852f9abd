/*
 * Remote issue that IssueFactory creates when the item's domain names SAST.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

public class RemoteSASTIssue extends RemoteIssue {
    public RemoteSASTIssue(IssueListItem item) {
        super(item);
    }
}
