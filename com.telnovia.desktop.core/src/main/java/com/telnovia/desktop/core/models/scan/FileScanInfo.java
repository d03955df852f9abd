/*
 * Wraps a controller-side scan record for the view layer, turning its enums into localized
 * strings, its seconds-and-nanos timestamp into local date-times, and its error fields into a
 * single display message. Every getter reads through to the wrapped object on each call, so
 * nothing is cached and values follow later changes to it. The tool checks classify a scan by its
 * licensed tool type. areEqualFromScanTablesPerspective combines several of these getters to
 * decide whether a scan table row would look the same for two scans.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source;
import com.telnovia.sig.desktop.controller.services.analysis.ScanLogInfo;
import com.telnovia.sig.desktop.controller.services.analysis.ScanState.State;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.apache.commons.lang3.StringUtils;

public class FileScanInfo implements Model {

    /**
     * The wrapped controller object; each getter reads it live rather than using a snapshot taken
     * at construction.
     */
    com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo fileScanInfo;

    public FileScanInfo(final com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo fileScanInfo) {
        this.fileScanInfo = fileScanInfo;
    }

    public String getFilePath() {
        return fileScanInfo.getFilePath();
    }

    public boolean isBlackDuckScan() {
        if (getToolType() == LicensedToolsConfig.Type.Blackduck) {
            return true;
        }
        return false;
    }

    public boolean isCoverityScan() {
        if (getToolType() == LicensedToolsConfig.Type.Coverity) {
            return true;
        }
        return false;
    }

    public boolean isSigmaScan() {
        if (getToolType() == LicensedToolsConfig.Type.Sigma) {
            return true;
        }
        return false;
    }

    /**
     * True for Coverity and Sigma; Black Duck and any other tool type give false.
     */
    public boolean isSASTScan() {
        final var type = getToolType();
        if (type == LicensedToolsConfig.Type.Coverity || type == LicensedToolsConfig.Type.Sigma) {
            return true;
        }
        return false;
    }

    public LicensedToolsConfig.Type getToolType() {
        return fileScanInfo.getTool().getType();
    }

    public Result getLastResult() {
        return fileScanInfo.getLastResult();
    }

    public State getState() {
        return fileScanInfo.getCurrentState().getState();
    }

    public ScanLogInfo getScanLog() {
        return fileScanInfo.getScanLogInfo();
    }

    public String getLastResultString() {
        switch (this.getLastResult()) {
            case Succeeded:
                return Messages.getMessage("ScansLastResultSucceeded");
            case Failed:
                return Messages.getMessage("ScansLastResultFailed");
            case Cancelled:
                return Messages.getMessage("ScansLastResultCancelled");
            // Results without a message here, such as Unspecified, give an empty string rather
            // than null.
            default:
                return "";
        }
    }

    public static String getCurrentStatusString(final State state) {
        switch (state) {
            case Queued:
                return Messages.getMessage("ScansCurrentStatusQueued");
            case Running:
                return Messages.getMessage("ScansCurrentStatusRunning");
            case Complete:
                return Messages.getMessage("ScansCurrentStatusComplete");
            // Any other state is shown by its raw enum constant name, untranslated.
            default:
                return state.name();
        }
    }

    /**
     * Converts the local wall time back with the current offset, which undoes getAnalysisTime; for
     * example, epoch second 3600 at offset +02:00 becomes local 03:00 and then returns to epoch
     * second 3600.
     */
    public Instant getAnalysisTimeInstant() {
        final ZoneOffset offset = OffsetDateTime.now().getOffset();
        return getAnalysisTime().toInstant(offset);
    }

    /**
     * Uses the machine's offset at the moment of the call, not the offset in force when the
     * analysis ran, to turn epoch seconds and nanos into wall time.
     */
    public LocalDateTime getAnalysisTime() {
        final ZoneOffset offset = OffsetDateTime.now().getOffset();
        return LocalDateTime.ofEpochSecond(
                fileScanInfo.getAnalysisTime().getSeconds(),
                fileScanInfo.getAnalysisTime().getNanos(),
                offset
        );
    }

    /**
     * Elapsed time from the analysis timestamp to now; negative if that timestamp lies after the
     * current instant.
     */
    public Duration getCurrentAnalysisTimeDelta() {
        return Duration.between(getAnalysisTimeInstant(), Instant.now());
    }

    public String getError() {
        return fileScanInfo.getError();
    }

    public Source getScanSource() {
        return fileScanInfo.getScanSource();
    }

    public String getUserFriendlyError() {
        final NotificationMessage message = new NotificationMessage(getNotificationMessage());
        return message.getUserFriendlyError();
    }

    /**
     * Prefers the user-friendly text and falls back to the raw error flattened onto one line.
     */
    public String getMostConciseError() {
        final var userFriendly = getUserFriendlyError();

        if (StringUtils.isNotBlank(userFriendly)) {
            return userFriendly;
        }

        // The \r\n alternative is tried first so a Windows line break becomes one space: "a\r\nb"
        // gives "a b", not "a  b".
        return getError().replaceAll("\\r\\n|\\r|\\n", " ");
    }

    public com.telnovia.sig.desktop.controller.NotificationMessage getNotificationMessage() {
        return fileScanInfo.getNotificationMessage();
    }

    public String getJobId() {
        return fileScanInfo.getCurrentState().getScanId();
    }

    /**
     * Checks if this {@code FileScanInfo} is equal to another
     * {@code FileScanInfo} from a Scan Table perspective. That is, this checks
     * if the data presented in the scan table would be equal between the two
     * {@code FileScanInfo}s.
     *
     * @param right {@code FileScanInfo} to compare
     * @return {@code true} if the data presented in the scan table between this
     * and {@code right} would be equal, otherwise {@code false}
     */
    public boolean areEqualFromScanTablesPerspective(final FileScanInfo right) {
        if (right == null) {
            return false;
        }
        if (!getFilePath().equals(right.getFilePath())) {
            return false;
        }
        if (getState() != right.getState()) {
            return false;
        }
        final var currentResult = getLastResult();
        if (currentResult != right.getLastResult()) {
            return false;
        }

        // Cancelled scans skip the error comparison, so two cancelled rows with different error
        // text still count as equal.
        if (currentResult != Result.Cancelled) {
            if (!getMostConciseError().equals(right.getMostConciseError())) {
                return false;
            }
        }
        // Unspecified results skip the analysis time comparison.
        if (currentResult != Result.Unspecified) {
            if (!getAnalysisTime().isEqual(right.getAnalysisTime())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // A null or empty job ID is replaced by three tabs to keep the columns of this
        // tab-separated line aligned.
        return MessageFormat.format(
                "Job ID: {0}\t| Tool: {1}\t| State: {2}\t| Result: {3}\t| Error: {4}",
                StringUtils.isEmpty(getJobId()) ? "\t\t\t" : getJobId(),
                getToolType(),
                getState(),
                getLastResultString(),
                getError()
        );
    }

}
