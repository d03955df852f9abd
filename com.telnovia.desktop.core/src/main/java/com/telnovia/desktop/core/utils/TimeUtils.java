package com.telnovia.desktop.core.utils;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import vendor.com.google.protobuf.Timestamp;

/**
 * Class to hold utility methods dealing with time
 */
public enum TimeUtils {
  ;

  /**
   * Helper method to translate a Timestamp proto to a LocalDateTime object.
   * Converts to the current local offset.
   *
   * @param timestamp the timestamp proto.
   * @return a LocalDateTime.
   */
  public static LocalDateTime timestampToLocalDateTime(Timestamp timestamp) {
    // Uses the offset in effect now, so timestamps on the other side of a daylight saving change
    // come out shifted by the difference.
    ZoneOffset offset = OffsetDateTime.now().getOffset();
    return LocalDateTime.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos(), offset);
  }

  /**
   * Converts a LocalDateTime to a ZonedDateTime.
   * @param localDateTime The LocalDateTime to convert
   * @param original The original timezone to pull the date from
   * @param convertTo The timezone which we want the date in
   * @return The ZonedDateTime object
   */
  public static ZonedDateTime localDateTimeToZonedDateTime(LocalDateTime localDateTime, ZoneId original, ZoneId convertTo) {
    return localDateTime.atZone(original).withZoneSameInstant(convertTo);
  }

  /**
   * Given two LocalDateTimes, return a human-readable string that describes the difference between the two.
   * Note that the value will always be positive for simplicity.
   *
   * @param date1 The first Date
   * @param date2 The second Date
   * @return The time between
   */
  public static String getTimeDifference(LocalDateTime date1, LocalDateTime date2) {
    // The abs makes argument order irrelevant; floor adds nothing to the long values.
    int monthsUntilExpiry = (int) Math.floor(Math.abs(ChronoUnit.MONTHS.between(date1, date2)));
    int minutesUntilExpiry = (int) Math.floor(Math.abs(ChronoUnit.MINUTES.between(date1, date2)));

    // less than an hour: use minutes
    if (minutesUntilExpiry < 60) {
      return minutesUntilExpiry == 1 ?
          Messages.getMessage("TimeUtilsMinute") :
          MessageFormat.format(Messages.getMessage("TimeUtilsMinutes"), minutesUntilExpiry);
    } else if (minutesUntilExpiry < 1440) {
      int hours = (int) Math.abs(ChronoUnit.HOURS.between(date1, date2));
      return hours == 1 ?
        Messages.getMessage("TimeUtilsHour") :
        MessageFormat.format(Messages.getMessage("TimeUtilsHours"), hours);
    } else {
      // A whole month between the dates switches to months, so 31 days may read as "1 month" or as
      // days depending on calendar months.
      if (monthsUntilExpiry == 0) {
        int daysUntilExpiry = (int) Math.abs(ChronoUnit.DAYS.between(date1, date2));
        return daysUntilExpiry == 1 ?
          Messages.getMessage("TimeUtilsDay") :
          MessageFormat.format(Messages.getMessage("TimeUtilsDays"), daysUntilExpiry);
      } else if (monthsUntilExpiry <= 11) {
        return monthsUntilExpiry == 1 ?
          Messages.getMessage("TimeUtilsMonth") :
          MessageFormat.format(Messages.getMessage("TimeUtilsMonths"), monthsUntilExpiry);
      } else {
        // Twelve months or more always reaches here, and years is at least 1.
        int years = (int) Math.floor(Math.abs(ChronoUnit.YEARS.between(date1, date2)));
        return years == 1
          ? Messages.getMessage("TimeUtilsYear") :
          MessageFormat.format(Messages.getMessage("TimeUtilsYears"), years);
      }
    }
  }
}
