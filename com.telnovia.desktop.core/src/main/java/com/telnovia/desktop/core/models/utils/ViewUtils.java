/*
 * Formats times for display: two shared date formatters, and a converter that turns an elapsed
 * Duration into a localized relative phrase in minutes, hours, days, weeks, months or years.
 */
package com.telnovia.desktop.core.models.utils;

import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

public class ViewUtils {

    /**
     * Both formatters fix the system default zone once, at class initialization, so they can
     * format an Instant directly; a later change of the default zone is not picked up.
     */
    public static DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    public static DateTimeFormatter DATE_HOUR_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH").withZone(ZoneId.systemDefault());

    /**
     * Tests units from smallest to largest, each truncated by Duration or by floor division, and
     * returns at the first match. Worked cases: 59 minutes gives the minutes phrase with 59, 90
     * minutes gives hour ago, 10 days gives week ago, 200 days gives 6 months, and 400 days gives
     * year ago.
     */
    @NotNull
    public static String getElapsedTimeUntilNow(Duration duration) {
        long durationMinutes = duration.toMinutes();
        if (durationMinutes == 0) {
            return Messages.getMessage("TimeElapsedNow");
        } else if (durationMinutes == 1) {
            return Messages.getMessage("TimeElapsedMinuteAgo");
        } else if (durationMinutes < 60) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedMinutesAgo"), durationMinutes);
        }

        long durationHours = duration.toHours();
        if (durationHours == 1) {
            return Messages.getMessage("TimeElapsedHourAgo");
        } else if (durationHours < 24) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedHoursAgo"), durationHours);
        }

        long durationDays = duration.toDays();
        if (durationDays == 1) {
            return Messages.getMessage("TimeElapsedDayAgo");
        } else if (durationDays < 7) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedDaysAgo"), durationDays);
        }

        long durationWeeks = Math.floorDiv(durationDays, 7);
        if (durationWeeks == 1) {
            return Messages.getMessage("TimeElapsedWeekAgo");
        } else if (durationWeeks < 4) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedWeeksAgo"), durationWeeks);
        }

        // Years are tested before months, so the months count never goes past 12 (364 days gives
        // 12). From 28 to 59 days the months count is 0 or 1, which fails the greater-than-one
        // test, so 45 days, for example, ends at the month-ago phrase.
        long durationYears = Math.floorDiv(durationDays, 365);
        if (durationYears == 1) {
            return Messages.getMessage("TimeElapsedYearAgo");
        } else if (durationYears > 1) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedYearsAgo"), durationYears);
        }

        long durationMonths = Math.floorDiv(durationDays, 30);
        if (durationMonths > 1) {
            return MessageFormat.format(Messages.getMessage("TimeElapsedMonthsAgo"), durationMonths);
        }

        return Messages.getMessage("TimeElapsedMonthAgo");
    }

}
