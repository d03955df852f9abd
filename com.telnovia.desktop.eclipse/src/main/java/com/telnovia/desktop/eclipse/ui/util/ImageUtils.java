/*
 * Loads every icon and welcome image the plugin's SWT user interface shows and serves them by key
 * through getImage. Every image is built once, when the class is first initialized, by handing a
 * resource path to UIUtils.createImageFromCore, or to UIUtils.createImageFromEclipse for the
 * welcome pictures. Most icons come as a light and a dark variant. getImage reads the current
 * theme from ThemeUtils on each call and maps an ImageKey to the variant for that theme. Some
 * icons have one variant, which is returned whatever the theme.
 */
package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.swt.graphics.Image;

/**
 * Static holder with no instance state: all fields are static final, so the images are created
 * together during class initialization and shared by every caller for the life of the class. Under
 * Java rules, an exception thrown by one of the loader calls during that step would fail
 * initialization of the whole class, not just the one field.
 */
public class ImageUtils {
  /**
   * Edit and cancel icons are public, so code outside the package can use a variant directly. Such
   * code bypasses the theme check that getImage applies.
   */
  public static final Image EDIT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/edit_light_theme.png");
  public static final Image EDIT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/edit_dark_theme.png");
  public static final Image CANCEL_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/cancel_icon_light_theme.png");
  public static final Image CANCEL_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/cancel_icon_dark_theme.png");

  /**
   * Protected fields are visible to this package and to subclasses. getImage still picks between
   * the two hint variants by theme.
   */
  protected static final Image HINT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/hint_dark_theme.png");
  protected static final Image HINT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/hint_light_theme.png");

  /**
   * Open-folder pair, served through getImage's OPEN_FOLDER_ICON case, which returns the dark file
   * when the theme is DARK and the light file otherwise.
   */
  protected static final Image OPEN_FOLDER_ICON_DARK_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/open_folder_icon_dark_theme.png");
  protected static final Image OPEN_FOLDER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/open_folder_icon_light_theme.png");

  /**
   * The two sign-on icons have a single variant each, so their getImage cases return them
   * unchanged in both themes.
   */
  protected static final Image SSO_BLACK_DUCK_ICON = UIUtils.createImageFromCore("src/main/resources/icons/black_duck_sso_icon.png");
  protected static final Image SSO_POLARIS_ICON = UIUtils.createImageFromCore("src/main/resources/icons/polaris_light_theme.png");

  /**
   * From here on most fields are private, so getImage is the only way to reach them from outside
   * this class.
   */
  private static final Image SYNOPSYS_BRAND_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/synopsys_brand_icon_light_theme.png");
  private static final Image SYNOPSYS_BRAND_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/synopsys_brand_icon_dark_theme.png");
  /**
   * Larger brand variants sit beside the small ones. The SYNOPSYS_BRAND_ICON_LARGE key selects
   * these, and the SYNOPSYS_BRAND_ICON key selects the small ones.
   */
  private static final Image SYNOPSYS_BRAND_ICON_LARGE_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/synopsys_brand_icon_40x40_light_theme.png");
  private static final Image SYNOPSYS_BRAND_ICON_LARGE_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/synopsys_brand_icon_40x40_dark_theme.png");
  /**
   * Navigation icons for the status view, one theme pair per navigation entry.
   */
  private static final Image STATUS_VIEW_NAV_PRODUCTS_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_products_icon_light_theme.png");
  private static final Image STATUS_VIEW_NAV_PRODUCTS_ICON_DARK_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_products_icon_dark_theme.png");
  private static final Image STATUS_VIEW_NAV_NOTIFICATIONS_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_notifications_icon_light_theme.png");
  private static final Image STATUS_VIEW_NAV_NOTIFICATIONS_ICON_DARK_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_notifications_icon_dark_theme.png");
  /**
   * Product icons, one light and dark pair per product, each mapped by its own ImageKey in
   * getImage.
   */
  private static final Image CODE_SIGHT_PRODUCT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_csse_light_theme.png");
  private static final Image CODE_SIGHT_PRODUCT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_csse_dark_theme.png");
  private static final Image COVERITY_PRODUCT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_coverity_light_theme.png");
  private static final Image COVERITY_PRODUCT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_coverity_dark_theme.png");
  private static final Image BLACK_DUCK_PRODUCT_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/product_icon_black_duck_light_theme.png");
  private static final Image BLACK_DUCK_PRODUCT_ICON_DARK_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/product_icon_black_duck_dark_theme.png");
  /**
   * Refresh, server configuration and download icons. The download pair is served under the
   * DOWNLOAD_ICON key even though the field names lack the ICON suffix.
   */
  private static final Image REFRESH_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/refresh_light_theme.png");
  private static final Image REFRESH_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/refresh_dark_theme.png");
  private static final Image CONFIGURE_SERVER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/server_light_theme.png");
  private static final Image CONFIGURE_SERVER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/server_dark_theme.png");
  private static final Image DOWNLOAD_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/download_light_theme.png");
  private static final Image DOWNLOAD_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/download_dark_theme.png");

  // Alert icons
  private static final Image ERROR_ALERT_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_error_icon.png");
  /**
   * Like the error icon above it, the warning icon has one variant. getImage serves the pair under
   * the ERROR_MESSAGE_ICON and WARNING_MESSAGE_ICON keys, so key and field names differ.
   */
  private static final Image WARNING_ALERT_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_warn_icon.png");

  /**
   * Two sizes of check mark, each with a theme pair: CHECK_ICON_SMALL selects the 12x12 pair and
   * CHECK_ICON_LARGE the 25x25 pair.
   */
  private static final Image CHECK_ICON_SMALL_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/check_12x12_light_theme.png");
  private static final Image CHECK_ICON_SMALL_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/check_12x12_dark_theme.png");
  private static final Image CHECK_ICON_LIGHT_THEME_25x25 = UIUtils.createImageFromCore("src/main/resources/icons/confirmed_check_light_25x25.png");
  private static final Image CHECK_ICON_DARK_THEME_25x25 = UIUtils.createImageFromCore("src/main/resources/icons/confirmed_check_dark_25x25.png");

  // Scan Source
  private static final Image SCAN_SOURCE_NO_SERVER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_no_server_icon_light_theme.png");
  private static final Image SCAN_SOURCE_NO_SERVER_ICON_DARK_THEME = UIUtils.createImageFromCore("/icons/scan_source_no_server_icon_dark_theme.png");
  /**
   * Full-scan source icons, selected by FULL_SCAN_SOURCE_CENTRAL_ICON with the usual theme check.
   */
  private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_light_theme.png");
  private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_dark_theme.png");

  // Scan modes and results
  private static final Image SCAN_STATUS_AUTO_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_auto_dark_theme.png");
  /**
   * Auto scan status icon pair, served by the SCAN_STATUS_AUTO_ICON key.
   */
  private static final Image SCAN_STATUS_AUTO_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_auto_light_theme.png");
  /**
   * Succeeded result icons come in a theme pair, unlike the failed icons below.
   */
  private static final Image SCAN_RESULT_SUCCEEDED_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/scan_result_succeeded_light_theme.png");
  private static final Image SCAN_RESULT_SUCCEEDED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_result_succeeded_dark_theme.png");
  /**
   * The failed icons have one variant per size. The 16x16 one is returned for
   * SCAN_RESULT_FAILED_ICON and the 32x32 one for SCAN_STATUS_FAILED_ICON, in both themes.
   */
  private static final Image SCAN_RESULT_FAILED_ICON_16x16 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_failed_16x16.png");
  /**
   * Public, unlike its 16x16 counterpart, so it can also be read directly without going through
   * getImage.
   */
  public static final Image SCAN_STATUS_FAILED_32x32 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_failed_32x32.png");
  /**
   * Cancelled icons exist in two sizes and two themes, four images in all. The SCAN_RESULT key
   * picks from the 16x16 pair and the SCAN_STATUS key from the 32x32 pair.
   */
  private static final Image SCAN_RESULT_CANCELLED_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_light_theme_16x16.png");
  private static final Image SCAN_RESULT_CANCELLED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_dark_theme_16x16.png");
  private static final Image SCAN_STATUS_CANCELLED_DARK_THEME_32x32 =
      UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_dark_theme_32x32.png");
  private static final Image SCAN_STATUS_CANCELLED_LIGHT_THEME_32x32 =
      UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_light_theme_32x32.png");

  // Check and scan icons
  private static final Image INSTALL_CHECK_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/installed_check_light_theme.png");
  /**
   * Installed-check pair, served under INSTALLED_CHECK_ICON; note the field prefix is INSTALL, not
   * INSTALLED.
   */
  private static final Image INSTALL_CHECK_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/installed_check_dark_theme.png");
  /**
   * Start-scan icons have an enabled and a disabled image with no theme variant. The caller picks
   * the key that matches the control's state.
   */
  private static final Image START_SCAN_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_go_icon.png");
  private static final Image START_SCAN_DISABLED_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_go_disabled_icon.png");

  /**
   * Search icon theme pair, selected by SEARCH_ICON.
   */
  private static final Image SEARCH_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/search_icon_light_theme.png");
  private static final Image SEARCH_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/search_icon_dark_theme.png");

  /**
   * Filter icons are public. The disabled filter image has one variant and is returned under
   * FILTER_ICON_DISABLED whatever the theme.
   */
  public static final Image FILTER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_light_theme.png");
  public static final Image FILTER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_dark_theme.png");
  public static final Image FILTER_ICON_DISABLED = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_disabled.png");
  /**
   * Scope icons for all scanned files, a single file and dismissed items, each a public theme
   * pair.
   */
  public static final Image SCOPE_ALL_SCANNED_FILES_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/scope_all_scanned_files_light_theme.png");
  public static final Image SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/scope_all_scanned_files_dark_theme.png");
  /**
   * getImage serves this pair under SCOPE_SINGLE_FILE_SCAN_ICON, a key name that differs from the
   * field names.
   */
  public static final Image SCOPE_SINGLE_FILE_ICON_LIGHT_THEME =
      UIUtils.createImageFromCore("src/main/resources/icons/scope_single_file_light_theme.png");
  public static final Image SCOPE_SINGLE_FILE_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_single_file_dark_theme.png");
  public static final Image SCOPE_DISMISSED_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_dismissed_light_theme.png");
  public static final Image SCOPE_DISMISSED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_dismissed_dark_theme.png");

  /**
   * Stop icon with one variant, returned for CANCEL_SCAN_ICON. It is separate from the themed
   * CANCEL_ICON pair declared at the top.
   */
  private static final Image CANCEL_SCAN_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_stop_icon.png");

  // Empty icon
  private static final Image EMPTY_ICON = UIUtils.createImageFromCore("src/main/resources/icons/empty_icon_16x16.png");

  /**
   * Close-button pair, selected by CLOSE_BUTTON_ICON.
   */
  private static final Image CLOSE_BUTTON_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/close_icon_light_theme.png");
  private static final Image CLOSE_BUTTON_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/close_icon_dark_theme.png");

  /**
   * Info icon in a 25x25 size and a default size, neither with a theme variant.
   */
  private static final Image INFO_ICON_LARGE = UIUtils.createImageFromCore("src/main/resources/icons/message_info_icon_25x25.png");
  private static final Image INFO_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_info_icon.png");

  /**
   * Copy icons are public and served under COPY_BUTTON_ICON, not a COPY_ICON key.
   */
  public static final Image COPY_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/copy_light_theme.png");
  public static final Image COPY_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/copy_dark_theme.png");
  /**
   * Thumbs-up icon has one variant for both themes.
   */
  private static final Image THUMBS_UP_ICON = UIUtils.createImageFromCore("src/main/resources/icons/thumbs_up_icon.png");
  /**
   * External-link pair, chosen by theme in the EXTERNAL_LINK_ICON case.
   */
  private static final Image EXTERNAL_LINK_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/external_link_icon_light_theme.png");
  private static final Image EXTERNAL_LINK_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/external_link_icon_dark_theme.png");

  // Welcome messages
  private static final Image WELCOME_MESSAGE_GETTING_STARTED_IMAGE =
      UIUtils.createImageFromEclipse("src/main/resources/welcome/Welcome-Getting-Started.png");
  /**
   * The welcome images come from a resources/welcome folder and are loaded through
   * createImageFromEclipse, where every other image here uses createImageFromCore.
   */
  private static final Image WELCOME_MESSAGE_SCAN_MODES_IMAGE = UIUtils.createImageFromEclipse("src/main/resources/welcome/Welcome-Scan-Modes.png");

  /**
   * Maps a key to one of the preloaded images; it never creates or disposes an image. Because the
   * same instance is returned on every call, callers share it and should not dispose it. A null
   * key makes the enum switch throw NullPointerException before any case runs.
   */
  public static Image getImage(ImageKey key) {
    // The theme is read on each call, not cached. An image a caller already holds stays on the old
    // variant after a theme change until the caller asks again.
    var isDarkTheme = ThemeUtils.getCurrentTheme().equals(ThemeUtils.Theme.DARK);
    switch (key) {
      // Worked case: with the theme DARK, HINT_ICON gives isDarkTheme true and returns
      // HINT_ICON_DARK_THEME. Under any other theme value it returns HINT_ICON_LIGHT_THEME, so
      // light is the fallback for every non-dark theme.
      case HINT_ICON:
        return isDarkTheme ? HINT_ICON_DARK_THEME : HINT_ICON_LIGHT_THEME;

      case OPEN_FOLDER_ICON:
        return isDarkTheme ? OPEN_FOLDER_ICON_DARK_THEME : OPEN_FOLDER_ICON_LIGHT_THEME;

      // Single-variant keys return their field directly, and isDarkTheme is ignored.
      case SSO_BLACK_DUCK_ICON:
        return SSO_BLACK_DUCK_ICON;

      case SSO_POLARIS_ICON:
        return SSO_POLARIS_ICON;

      case STATUS_VIEW_NAV_PRODUCTS_ICON:
        return isDarkTheme ? STATUS_VIEW_NAV_PRODUCTS_ICON_DARK_THEME : STATUS_VIEW_NAV_PRODUCTS_ICON_LIGHT_THEME;
      case STATUS_VIEW_NAV_NOTIFICATIONS_ICON:
        return isDarkTheme ? STATUS_VIEW_NAV_NOTIFICATIONS_ICON_DARK_THEME : STATUS_VIEW_NAV_NOTIFICATIONS_ICON_LIGHT_THEME;
      // The small and large brand keys select separate image pairs, so a size change needs a
      // different key, not a different theme.
      case SYNOPSYS_BRAND_ICON:
        return isDarkTheme ? SYNOPSYS_BRAND_ICON_DARK_THEME : SYNOPSYS_BRAND_ICON_LIGHT_THEME;
      case SYNOPSYS_BRAND_ICON_LARGE:
        return isDarkTheme ? SYNOPSYS_BRAND_ICON_LARGE_DARK_THEME : SYNOPSYS_BRAND_ICON_LARGE_LIGHT_THEME;
      case CONFIGURE_SERVER_ICON:
        return isDarkTheme ? CONFIGURE_SERVER_ICON_DARK_THEME : CONFIGURE_SERVER_ICON_LIGHT_THEME;
      case REFRESH_ICON:
        return isDarkTheme ? REFRESH_ICON_DARK_THEME : REFRESH_ICON_LIGHT_THEME;
      case DOWNLOAD_ICON:
        return isDarkTheme ? DOWNLOAD_DARK_THEME : DOWNLOAD_LIGHT_THEME;
      case EDIT_ICON:
        return isDarkTheme ? EDIT_ICON_DARK_THEME : EDIT_ICON_LIGHT_THEME;
      case CODE_SIGHT_PRODUCT_ICON:
        return isDarkTheme ? CODE_SIGHT_PRODUCT_ICON_DARK_THEME : CODE_SIGHT_PRODUCT_ICON_LIGHT_THEME;
      case COVERITY_PRODUCT_ICON:
        return isDarkTheme ? COVERITY_PRODUCT_ICON_DARK_THEME : COVERITY_PRODUCT_ICON_LIGHT_THEME;
      case BLACK_DUCK_PRODUCT_ICON:
        return isDarkTheme ? BLACK_DUCK_PRODUCT_ICON_DARK_THEME : BLACK_DUCK_PRODUCT_ICON_LIGHT_THEME;

      // Scan modes and results
      case SCAN_STATUS_AUTO_ICON:
        return isDarkTheme ? SCAN_STATUS_AUTO_ICON_DARK_THEME : SCAN_STATUS_AUTO_ICON_LIGHT_THEME;
      case SCAN_RESULT_SUCCEEDED_ICON:
        return isDarkTheme ? SCAN_RESULT_SUCCEEDED_ICON_DARK_THEME : SCAN_RESULT_SUCCEEDED_ICON_LIGHT_THEME;
      // The failed-result key ignores the theme because only one 16x16 file exists.
      case SCAN_RESULT_FAILED_ICON:
        return SCAN_RESULT_FAILED_ICON_16x16;
      case SCAN_STATUS_FAILED_ICON:
        return SCAN_STATUS_FAILED_32x32;
      case SCAN_RESULT_CANCELLED_ICON:
        return isDarkTheme ? SCAN_RESULT_CANCELLED_ICON_DARK_THEME : SCAN_RESULT_CANCELLED_ICON_LIGHT_THEME;
      // The STATUS key returns the 32x32 images, while SCAN_RESULT_CANCELLED_ICON above returns
      // the 16x16 ones.
      case SCAN_STATUS_CANCELLED_ICON:
        return isDarkTheme ? SCAN_STATUS_CANCELLED_DARK_THEME_32x32 : SCAN_STATUS_CANCELLED_LIGHT_THEME_32x32;

      case INSTALLED_CHECK_ICON:
        return isDarkTheme ? INSTALL_CHECK_ICON_DARK_THEME : INSTALL_CHECK_ICON_LIGHT_THEME;
      case SEARCH_ICON:
        return isDarkTheme ? SEARCH_ICON_DARK_THEME : SEARCH_ICON_LIGHT_THEME;
      case FILTER_ICON:
        return isDarkTheme ? FILTER_ICON_DARK_THEME : FILTER_ICON_LIGHT_THEME;
      // The disabled filter shares its name with the field, and the same image is returned for
      // light and dark.
      case FILTER_ICON_DISABLED:
        return FILTER_ICON_DISABLED;
      case SCOPE_ALL_SCANNED_FILES_ICON:
        return isDarkTheme ? SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME : SCOPE_ALL_SCANNED_FILES_ICON_LIGHT_THEME;
      case SCOPE_SINGLE_FILE_SCAN_ICON:
        return isDarkTheme ? SCOPE_SINGLE_FILE_ICON_DARK_THEME : SCOPE_SINGLE_FILE_ICON_LIGHT_THEME;
      case SCOPE_DISMISSED_ICON:
        return isDarkTheme ? SCOPE_DISMISSED_ICON_DARK_THEME : SCOPE_DISMISSED_ICON_LIGHT_THEME;
      case START_SCAN_ICON:
        return START_SCAN_ICON;
      case START_SCAN_DISABLED_ICON:
        return START_SCAN_DISABLED_ICON;
      case CANCEL_SCAN_ICON:
        return CANCEL_SCAN_ICON;
      // Message keys map to the alert fields, so an error or warning key always yields the same
      // image in any theme.
      case ERROR_MESSAGE_ICON:
        return ERROR_ALERT_ICON;
      case WARNING_MESSAGE_ICON:
        return WARNING_ALERT_ICON;
      case CHECK_ICON_SMALL:
        return isDarkTheme ? CHECK_ICON_SMALL_DARK_THEME : CHECK_ICON_SMALL_LIGHT_THEME;
      case CHECK_ICON_LARGE:
        return isDarkTheme ? CHECK_ICON_DARK_THEME_25x25 : CHECK_ICON_LIGHT_THEME_25x25;
      case SCAN_SOURCE_NO_SERVER_ICON:
        return isDarkTheme ? SCAN_SOURCE_NO_SERVER_ICON_DARK_THEME : SCAN_SOURCE_NO_SERVER_ICON_LIGHT_THEME;
      case FULL_SCAN_SOURCE_CENTRAL_ICON:
        return isDarkTheme ? FULL_SCAN_SOURCE_CENTRAL_ICON_DARK_THEME : FULL_SCAN_SOURCE_CENTRAL_ICON_LIGHT_THEME;
      // CANCEL_ICON returns the public themed cancel pair, not the CANCEL_SCAN_ICON stop image.
      case CANCEL_ICON:
        return isDarkTheme ? CANCEL_ICON_DARK_THEME : CANCEL_ICON_LIGHT_THEME;

      case EMPTY_ICON:
        return EMPTY_ICON;

      case CLOSE_BUTTON_ICON:
        return isDarkTheme ? CLOSE_BUTTON_ICON_DARK_THEME : CLOSE_BUTTON_ICON_LIGHT_THEME;
      case COPY_BUTTON_ICON:
        return isDarkTheme ? COPY_ICON_DARK_THEME : COPY_ICON_LIGHT_THEME;
      case INFO_ICON:
        return INFO_ICON;
      case INFO_ICON_LARGE:
        return INFO_ICON_LARGE;
      case THUMBS_UP_ICON:
        return THUMBS_UP_ICON;
      case EXTERNAL_LINK_ICON:
        return isDarkTheme ? EXTERNAL_LINK_ICON_DARK_THEME : EXTERNAL_LINK_ICON_LIGHT_THEME;
      // Welcome images have no theme variant and are returned as loaded.
      case WELCOME_SCAN_MODES:
        return WELCOME_MESSAGE_SCAN_MODES_IMAGE;
      case WELCOME_GETTING_STARTED:
        return WELCOME_MESSAGE_GETTING_STARTED_IMAGE;
      // Keys without a case, including any constant added to ImageKey later without a matching
      // case, fall out of the switch here.
      default:
    }
    // Reached only for a key with no case above. Callers then get null, not an exception, and must
    // handle it before drawing.
    return null;
  }
}
