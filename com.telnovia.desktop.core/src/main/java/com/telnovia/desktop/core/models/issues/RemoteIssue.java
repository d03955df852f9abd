package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.IssueUtils;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

import java.time.Instant;

import vendor.com.google.protobuf.Timestamp;

/**
 * An issue listed by the controller for a configured source (Team View) or a scan configuration
 * (Local View). The list item carries only a map of string values: the column values of the issue
 * table, keyed by column id, plus the keys below. Its details and occurrences are loaded
 * separately, when the issue is selected, and set with {@link #setDetails(RemoteIssueDetails)}.
 */
public class RemoteIssue extends AbstractIssue {
    public static final String ID_KEY = "id";
    public static final String EXTERNAL_ID_KEY = "externalId";
    /**
     * Dates are ISO-8601 instants, e.g. "2024-01-05T13:04:09Z"; a missing date is unset.
     */
    public static final String FIRST_DETECTED_KEY = "firstDetected";
    public static final String LAST_DETECTED_KEY = "lastDetected";
    public static final String DISMISSED_ON_KEY = "dismissedOn";

    private final IssueListItem item;
    private final ConfiguredSource configuredSource;
    private final ConfigSource configSource;
    /**
     * Null until setDetails is called. volatile makes a value set on one thread visible to reads
     * on another.
     */
    private volatile RemoteIssueDetails details;

    public RemoteIssue(IssueListItem item, ConfiguredSource configuredSource, CodeSightIssuesTab tab, ConfigSource configSource) {
        // Every value comes from the item's map, so a missing key gives an empty id, severity text
        // or domain text. The domain text is passed both as display text and parsed into the
        // Domain.
        super(
            getValue(item, ID_KEY),
            ConversionUtils.stringToSeverity(getValue(item, TableColumnsProvider.SEVERITY_COLUMN_ID)),
            getValue(item, TableColumnsProvider.DOMAIN_COLUMN_ID),
            Domain.fromString(getValue(item, TableColumnsProvider.DOMAIN_COLUMN_ID)),
            // Team View issues come from the server; Local View issues from the local scans.
            tab == CodeSightIssuesTab.TEAM_VIEW
                ? com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.CentralFull
                : com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.LocalFull,
            getTimestamp(item, FIRST_DETECTED_KEY),
            getTimestamp(item, LAST_DETECTED_KEY),
            getTimestamp(item, DISMISSED_ON_KEY),
            tab);
        this.item = item;
        this.configuredSource = configuredSource;
        this.configSource = configSource;
    }

    /**
     * A missing value is read as the empty string.
     */
    static String getValue(IssueListItem item, String key) {
        return item.getValuesMap().getOrDefault(key, "");
    }

    /**
     * A missing or empty value gives the default (unset) Timestamp.
     */
    static Timestamp getTimestamp(IssueListItem item, String key) {
        String value = getValue(item, key);
        if (value.isEmpty()) {
            return Timestamp.getDefaultInstance();
        }
        // Throws DateTimeParseException for a non-empty value that is not an ISO-8601 instant,
        // which aborts the constructor. The split keeps full precision, e.g. 100.5 s after the
        // epoch gives seconds 100 and nanos 500000000.
        Instant instant = Instant.parse(value);
        return Timestamp.newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()).build();
    }

    IssueListItem getItem() {
        return item;
    }

    /**
     * Read from the map on each call, not stored.
     */
    public String getExternalId() {
        return getValue(item, EXTERNAL_ID_KEY);
    }

    public ConfiguredSource getConfiguredSource() {
        return configuredSource;
    }

    public ConfigSource getConfigSource() {
        return configSource;
    }

    /**
     * False until loaded details have been passed to setDetails.
     */
    public boolean hasDetails() {
        return details != null;
    }

    public RemoteIssueDetails getDetails() {
        return details;
    }

    public void setDetails(RemoteIssueDetails details) {
        this.details = details;
    }

    @Override
    public String getTypeDisplayText() {
        return getValue(item, TableColumnsProvider.TYPE_COLUMN_ID);
    }

    @Override
    public String getMainEventOrFirstOccurrenceFilePath() {
        // The location column value serves as the file path. getIssueFilePathWithLineNo returns
        // this same value and adds no line number.
        return getValue(item, TableColumnsProvider.LOCATION_COLUMN_ID);
    }

    @Override
    public String getLocationDisplayText() {
        return IssueUtils.getLocationDisplayText(getMainEventOrFirstOccurrenceFilePath());
    }

    @Override
    public String getIssueFilePathWithLineNo() {
        return getMainEventOrFirstOccurrenceFilePath();
    }
}
