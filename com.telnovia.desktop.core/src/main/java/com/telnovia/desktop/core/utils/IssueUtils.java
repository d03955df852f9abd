/*
 * Helpers that adapt issues for display. getAsSastIssue turns a local or remote issue into a
 * single SASTIssue view, which getEventFilePathsFromIssue then walks to collect event file paths.
 * The getLocationDisplayText overloads shorten a file path to its last segment, with an optional
 * line suffix.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.RemoteSASTIssueWrapper;
import com.telnovia.desktop.core.models.issues.SASTIssue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IssueUtils {
    /**
     * Get file paths from an issue's events.
     */
    public static Set<String> getEventFilePathsFromIssue(Issue issue) {
        final Set<String> eventFilePaths = new HashSet<>();
        // Unsupported issue types return an empty set rather than reaching the throwing branch of
        // getAsSastIssue.
        if(issue instanceof SASTIssue || issue instanceof RemoteIssue) {
            final SASTIssue sastIssue = getAsSastIssue(issue);
            for (final CodeEvent event : sastIssue.getEventsList()) {
                eventFilePaths.add(event.getFilePath());
            }
        }
        return eventFilePaths;
    }

    /**
     * Get an Issue as an SAST Issue. {@link SASTIssue} and {@link RemoteIssue} are the only types
     * that are supported.
     */
    public static SASTIssue getAsSastIssue(final Issue issue) {
        final SASTIssue sastIssue;
        if (issue instanceof SASTIssue) {
            sastIssue = (SASTIssue) issue;
        } else if (issue instanceof RemoteIssue) {
            final RemoteIssue remoteIssue = (RemoteIssue) issue;
            // A remote issue without details is wrapped with an empty occurrence list, so callers
            // can iterate over it without a null check.
            final List<CodeOccurrence> occurrences = remoteIssue.hasDetails() ? remoteIssue.getDetails().getOccurrences() : new ArrayList<>();
            sastIssue = new RemoteSASTIssueWrapper(remoteIssue, occurrences);
        } else {
            throw new UnsupportedOperationException("Unsupported selection of this issue type");
        }
        return sastIssue;
    }

    public static String getLocationDisplayText(final String fullFilePath) {
        // Passing -1 means no line suffix, since only positive line numbers are appended.
        return getLocationDisplayText(fullFilePath, -1);
    }
    
    public static String getLocationDisplayText(final String fullFilePath, final int lineNumber) {
        // A path without the platform separator is returned unchanged.
        if(!fullFilePath.contains(java.io.File.separator)){
            return fullFilePath;
        } else {
            String location = "..." + java.io.File.separator + new File(fullFilePath).getName();
            if(lineNumber > 0)
                location = location + ":"+lineNumber;            
            return location;
        }
    }
}
