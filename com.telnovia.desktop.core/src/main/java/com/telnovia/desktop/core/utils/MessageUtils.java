/*
 * Turns file paths and license states into display text, looking up each pattern or message by key
 * through Messages.getMessage and filling its placeholders with MessageFormat. Both file-name
 * helpers share one formatter that passes the parent folder name as {0} and the file name as {1}.
 * The two license methods map the same LicenseState enum: one to a status line and one to a
 * details line.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.io.File;
import java.text.MessageFormat;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The enum declares no constants, so it has no instances and serves only as a holder for static
 * methods.
 */
public enum MessageUtils {
  ;

  /**
   * Null is passed through unchanged. Longer text is cut and ends in "..." so that the whole
   * result, ellipsis included, fits lengthLimit.
   */
  public static String shortenText(String text, int lengthLimit) {
    return StringUtils.abbreviate(text, lengthLimit);
  }

  /**
   * fullText picks the issue-details pattern; otherwise it uses the same pattern as the Black Duck
   * variant.
   */
  public static String getSASTIssueFileNameText(String filepath, boolean fullText) {
    String pattern;
    if (fullText) {
      pattern = Messages.getMessage("IssueDetailsComponentFilenameLabelPattern");
    } else {
      pattern = Messages.getMessage("DependencyTreeFilenameLabelPattern");
    }
    return getIssueFileNameLabelText(filepath, pattern);
  }

  public static String getBlackduckIssueFileNameText(String filepath) {
    return getIssueFileNameLabelText(filepath, Messages.getMessage("DependencyTreeFilenameLabelPattern"));
  }

  /**
   * For example, "/src/app/Main.java" yields {0}="app" and {1}="Main.java". A null or empty path
   * returns "" without touching the pattern.
   */
  private static String getIssueFileNameLabelText(String filepath, String pattern) {
    if (StringUtils.isEmpty(filepath)) {
      return "";
    }
    String issueFileParentName = "";
    File file = new File(filepath);
    // A bare name such as "Main.java" has no parent, so {0} stays "".
    if (file.getParentFile() != null) {
      issueFileParentName = file.getParentFile().getName();
    }
    String issueFileName = FilenameUtils.getName(filepath);
    return MessageFormat.format(pattern, issueFileParentName, issueFileName);
  }

  /**
   * Unknown, UNRECOGNIZED and any state not listed all share the generic error message.
   */
  public static String getLicenseStatusMessage(CheckLicenseResponse.LicenseState licenseState) {
    switch (licenseState) {
      case Valid:
        return Messages.getMessage("LicenceStatusLicenseVerified");
      case Expired:
        return Messages.getMessage("LicenceStatusExpired");
      case InvalidKey:
        return Messages.getMessage("LicenceStatusInvalidKey");
      case InvalidFile:
        return Messages.getMessage("LicenceStatusInvalidFile");
      case CouldNotVerify:
        return Messages.getMessage("LicenceStatusCouldNotVerify");
      case EmailVerificationRequired:
        return Messages.getMessage("LicenceStatusEmailVerificationRequired");
      case NoLicense:
        return Messages.getMessage("LicenceStatusNoLicense");
      case Unknown:
      case UNRECOGNIZED:
      default:
        return Messages.getMessage("LicenceStatusUnknownError");
    }
  }

  /**
   * InvalidKey, InvalidFile and CouldNotVerify reach the default branch, which puts the state's
   * numeric protobuf value into the generic details text. Valid and EmailVerificationRequired
   * return "".
   */
  public static String getLicenseDetailsMessage(CheckLicenseResponse.LicenseState licenseState) {
    switch (licenseState) {
      case Valid:
        // verified license does not have a details message
        return "";
      case Expired:
        return Messages.getMessage("LicenceStatusExpiredDetails");
      case NoLicense:
        return Messages.getMessage("LicenceStatusNoLicenseDetails");
      case EmailVerificationRequired:
        return "";
      default:
        return MessageFormat.format(Messages.getMessage("LicenceStatusUnknownErrorDetails"), licenseState.getNumber());
    }
  }
}
