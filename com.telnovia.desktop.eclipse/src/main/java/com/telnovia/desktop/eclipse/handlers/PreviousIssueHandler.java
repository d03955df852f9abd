/*
 * Command handler that asks IssueSelectionService to select the previous issue.
 * MarkerContributionFactory uses its commandId to look up the key binding shown on the
 * previous-issue menu entry.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PreviousIssueHandler extends AbstractHandler {
	public static final String commandId = "com.telnovia.desktop.eclipse.command.PreviousIssue";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IssueSelectionService issueSelectionService = EclipseIDE.getServiceProvider().getService(IssueSelectionService.class);
		issueSelectionService.selectPreviousIssue();
		return null;
	}
}
