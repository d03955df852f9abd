/*
 * Wraps the controller's scan record for one file for the view layer, reading every value from the
 * wrapped object on each call instead of caching it. Tool checks compare the wrapped tool type,
 * and result and state values become message text through key lookups. The stored analysis time is
 * converted between epoch seconds, local date-time and instants using the machine's current UTC
 * offset. Error text comes from a notification message first, with the raw error as fallback. The
 * table-equality check combines path, state, result, error and time to tell whether two records
 * would look the same in the scan table.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.ScanLogInfo;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.apache.commons.lang3.StringUtils;

public class FileScanInfo implements Model {

    /**
     * The wrapped controller record; every getter calls into it, so it must be non-null.
     */
    com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo fileScanInfo;

    public FileScanInfo(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo fileScanInfo) {
        this.fileScanInfo = fileScanInfo;
    }

    public String getFilePath() {
        return fileScanInfo.getFilePath();
    }

    public boolean isBlackDuckScan() {
        if (getToolType() == com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Blackduck)
            return true;
        return false;
    }

    public boolean isCoverityScan() {
        if (getToolType() == com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Coverity)
            return true;
        return false;
    }

    public boolean isSigmaScan() {
        if (getToolType() == com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Sigma)
            return true;
        return false;
    }

    /**
     * Coverity and Sigma count as static analysis here; Blackduck and any other tool type return
     * false.
     */
    public boolean isSASTScan() {
        LicensedToolsConfig.Type type = getToolType();
        if (type == com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Coverity
                || type == com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type.Sigma) {
            return true;
        }
        return false;
    }


    public com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type getToolType() {
        return fileScanInfo.getTool().getType();
    }

    public com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result getLastResult() {
        return fileScanInfo.getLastResult();
    }

    public com.telnovia.sig.desktop.controller.services.analysis.ScanState.State getState() {
        return fileScanInfo.getCurrentState().getState();
    }

    public ScanLogInfo getScanLog() {
        return fileScanInfo.getScanLogInfo();
    }

    /**
     * Any result not listed here, such as Unspecified, gives an empty string.
     */
    public String getLastResultString() {
        switch(getLastResult()) {
            case Succeeded:
                return Messages.getMessage("ScansLastResultSucceeded");
            case Failed:
                return Messages.getMessage("ScansLastResultFailed");
            case Cancelled:
                return Messages.getMessage("ScansLastResultCancelled");
        }
        return "";
    }

    /**
     * Needs only a state value, not an instance; states other than Queued, Running and Complete
     * fall back to the enum constant's name.
     */
    public static String getCurrentStatusString(com.telnovia.sig.desktop.controller.services.analysis.ScanState.State state) {
        switch(state) {
            case Queued:
                return Messages.getMessage("ScansCurrentStatusQueued");
            case Running:
                return Messages.getMessage("ScansCurrentStatusRunning");
            case Complete:
                return Messages.getMessage("ScansCurrentStatusComplete");
        }
        return state.name();
    }

    /**
     * Converts the local date-time back with the current offset, which gives the original epoch
     * instant as long as the offset has not changed between the two calls.
     */
    public Instant getAnalysisTimeInstant() {
        ZoneOffset offset = OffsetDateTime.now().getOffset();
        return getAnalysisTime().toInstant(offset);
    }

    /**
     * Builds the local date-time from the stored seconds and nanos at the current offset; for
     * example, 0 seconds at offset +02:00 gives 1970-01-01T02:00.
     */
    public LocalDateTime getAnalysisTime() {
        ZoneOffset offset = OffsetDateTime.now().getOffset();
        return LocalDateTime.ofEpochSecond(fileScanInfo.getAnalysisTime().getSeconds(), fileScanInfo.getAnalysisTime().getNanos(), offset);
    }

    /**
     * Time from the analysis time until now, positive when the analysis time lies in the past.
     */
    public Duration getCurrentAnalysisTimeDelta() {
        return Duration.between(getAnalysisTimeInstant(), Instant.now());
    }

    public String getError() {
        return fileScanInfo.getError();
    }

    public com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source getScanSource() {
        return fileScanInfo.getScanSource();
    }

    /**
     * Wraps the controller's notification in the view's NotificationMessage and takes its
     * user-friendly text, which may be blank; getMostConciseError checks for that.
     */
    public String getUserFriendlyError() {
        NotificationMessage message = new NotificationMessage(getNotificationMessage());
        return message.getUserFriendlyError();
    }

    public String getMostConciseError() {
        // fall back to the raw error with its line breaks collapsed into spaces
        String userFriendly = getUserFriendlyError();
        // Blank covers null, empty and whitespace-only text, and any of these takes the raw-error
        // path; for example "a\r\nb" becomes "a b".
        if (!StringUtils.isNotBlank(userFriendly)) {
            return getError().replaceAll("\\r\\n|\\r|\\n", " ");
        }
        return userFriendly;
    }

    public com.telnovia.sig.desktop.controller.NotificationMessage getNotificationMessage() {
        return fileScanInfo.getNotificationMessage();
    }

    /**
     * The job id comes from the current state's scan id, not from the file record itself.
     */
    public String getJobId() {
        return fileScanInfo.getCurrentState().getScanId();
    }

    /**
     * Compares only what the scan table shows, so records that differ only in other fields count
     * as equal.
     */
    public boolean areEqualFromScanTablesPerspective(FileScanInfo other) {
        if (other == null) {
            return false;
        }

        // All fields that show up in the scan table should be compared
        if (!this.getFilePath().equals(other.getFilePath())) {
            return false;
        }

        if (this.getState() != other.getState()) {
            return false;
        }

        com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result currentResult = this.getLastResult();
        if (currentResult != other.getLastResult()) {
            return false;
        }

        // Cancelled rows skip the error comparison, so two cancelled scans with different error
        // text still match.
        if (currentResult != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Cancelled &&
                !this.getMostConciseError().equals(other.getMostConciseError())) {
            return false;
        }

        // An Unspecified result skips the time comparison; isEqual compares the two local
        // date-times by value.
        if (currentResult != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Unspecified &&
                !this.getAnalysisTime().isEqual(other.getAnalysisTime())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return MessageFormat.format("Job ID: {0}\t| Tool: {1}\t| State: {2}\t| Result: {3}\t| Error: {4}",
                (StringUtils.isEmpty(getJobId()) ? "\t\t\t" : getJobId()), getToolType(), getState(), getLastResultString(), getError());
    }

}
