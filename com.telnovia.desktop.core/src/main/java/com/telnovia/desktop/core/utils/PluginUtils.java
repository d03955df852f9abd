package com.telnovia.desktop.core.utils;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class PluginUtils {

  /**
   * Extract the actual version number from the full jar name.
   *
   * @param fullVersionString name of the jar.
   * @return just the version number.
   */
  public static String extractVersionNumber(String fullVersionString) {
    String version = fullVersionString;

    if (version == null) {
      return "";
    }

    // if there is a '-' then remove it and everything after it
    if (version.indexOf('-') > 0) {
      version = fullVersionString.substring(0, fullVersionString.indexOf("-"));
    }

    // More than two dots means extra segments, e.g. "1.5.0.10.0955" becomes "1.5.0".
    if (StringUtils.countMatches(version, ".") > 2) {
      // this will remove any other version details appearing after the third '.', so for example with 1.5.0.10.0955
      String[] splitString = StringUtils.split(fullVersionString, ".");
      version = splitString[0] + '.' + splitString[1] + '.' + splitString[2];
    }

    return version;
  }

  /**
   * Takes in a string and returns "..." followed by the end of the string if the string size is more than the desired size
   *
   * @param fullString the full string
   * @param desiredFullStringLength the desired size of the string (including ellipses)
   * @param getStringSize a function to determine the size of a String.
   * @return the modified string
   */
  @Deprecated
  public static String leftDotShortenString(String fullString, final int desiredFullStringLength, Function<String, Integer> getStringSize) {
    // getStringSize measures in caller units, so desiredFullStringLength uses those same units
    // rather than characters.
    if (StringUtils.isEmpty(fullString) || desiredFullStringLength <= 0) {
      return "";
    }

    if (getStringSize.apply(fullString) <= desiredFullStringLength) {
      return fullString;
    }

    // too small for any characters besides the dots
    if (desiredFullStringLength <= 3) {
      return StringUtils.repeat(".", desiredFullStringLength);
    }

    StringBuilder shortened = new StringBuilder();
    String appendedString = "...";

    // add characters from the end of the string while the result still fits
    for (int i = 0; i < fullString.length(); i++) {
      if (getStringSize.apply(appendedString + shortened + fullString.charAt(fullString.length() - i - 1)) > desiredFullStringLength) {
        break;
      }
      shortened.insert(0, fullString.charAt(fullString.length() - i - 1));
    }

    return appendedString + shortened;
  }
}
