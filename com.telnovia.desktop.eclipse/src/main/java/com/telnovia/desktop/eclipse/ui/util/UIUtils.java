/*
 * Static helpers for the SWT user interface of an Eclipse plugin. They hold icons loaded once when
 * the class initializes, from two bundles, and lookup methods that map analysis enums and severity
 * strings to those icons. They also build fonts and colours tied to widget disposal, plus small
 * labels and grid composites. Every icon load goes through createImage, which asks
 * ImageCreatorFactory for the bundle's creator, and some icons are then copied with transparent
 * left padding for table columns. Fonts and colours made here get a dispose listener on the
 * control or composite passed in, so they live as long as that widget, and the copy-listener
 * helpers match key events against the workbench's bindings for the copy command.
 */
package com.telnovia.desktop.eclipse.ui.util;

import com.telnovia.desktop.core.models.view.ContextMenuFactory;
import com.telnovia.desktop.core.models.view.OverviewPaneEnum;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.Issue;
import com.telnovia.sig.desktop.controller.services.analysis.ScanState;


import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * All members are static, and the icon fields below initialize in textual order, so the first use
 * of any member loads every one of these images.
 */
public class UIUtils {

    /**
     * Bundle id that createImageFromCore and createLeftPaddedImageFromCore pass to createImage;
     * Eclipse-bundle loads write their own bundle id out as a literal instead.
     */
    public static final String CORE_BUNDLE_SYMBOLIC_NAME = "com.telnovia.desktop.core";
    /**
     * Left padding in pixels for the severity icons; for example, a 16-pixel-wide icon becomes 20
     * wide, with the icon drawn from column 4.
     */
    private static final int ISSUES_VIEW_IMPACT_COLUMN_PADDING = 4;
    /**
     * Left padding for the three padded scan-source icons; unpadded copies of two of the same
     * files are kept in separate fields for other uses.
     */
    private static final int ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING = 10;
    /**
     * Severity icons come from the Eclipse plugin bundle through createLeftPaddedImage; they are
     * static and shared, so a caller disposing one breaks every later use of it.
     */
    private static final Image SEVERITY_CRITICAL = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/critical.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_HIGH = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/high.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_MEDIUM = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/medium.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_LOW = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/low.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_AUDIT = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/audit.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_INFO = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/info.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_UNSPECIFIED = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/unspecified.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    /**
     * The icons from here on load unchanged from the core bundle; if createImage yields null the
     * field stays null, and the getters below return it as is.
     */
    private static final Image SCAN_CURRENT_STATUS_QUEUED_ICON = createImageFromCore("src/main/resources/icons/scan_current_status_queued_light_theme.png");
    public static final Image CANCEL_ICON = createImageFromCore("src/main/resources/icons/cancel_icon_light_theme.png");
    public static final Image CANCEL_ICON_DISABLED = createImageFromCore("src/main/resources/icons/cancel_icon_disabled.png");
    public static final Image RETRY_ICON = createImageFromCore("src/main/resources/icons/retry_icon_light_theme.png");
    public static final Image RETRY_ICON_DISABLED = createImageFromCore("src/main/resources/icons/retry_icon_disabled.png");
    private static final Image CANCELLED_ICON = createImageFromCore("src/main/resources/icons/cancelled_icon_light_theme.png");
    /**
     * Same files as SCAN_SOURCE_SINGLE_FILE_ICON and SCAN_SOURCE_FULL_ICON below, but copied with
     * ten transparent columns on the left.
     */
    private static final Image SCAN_SOURCE_SINGLE_FILE_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_single_file_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_FULL_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_full_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_BOTH_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_both_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_SINGLE_FILE_ICON = createImageFromCore("src/main/resources/icons/scan_source_single_file_icon_light_theme.png");
    private static final Image SCAN_SOURCE_FULL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_icon_light_theme.png");
    private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_light_theme.png");
    private static final Image FULL_SCAN_SOURCE_LOCAL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_local_icon_light_theme.png");
    private static final Image SELECTED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/selected_issue_icon_light_theme.png");
    private static final Image UNSELECTED_DISMISSED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/unselected_dismissed_issue_icon.png");
    private static final Image UNSELECTED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/unselected_issue_icon_light_theme.png");
    public static final Image CONTACT_SUPPORT_ICON = createImageFromCore("src/main/resources/icons/contact_support_light_theme.png");
    public static final Image COMMUNITY_PORTAL_ICON = createImageFromCore("src/main/resources/icons/community_portal_light_theme.png");
    private static final Image EXTERNAL_LINK_ICON = createImageFromCore("src/main/resources/icons/external_link_icon_light_theme.png");
    private static final Image FILE_ICON = createImageFromCore("src/main/resources/icons/file_icon.png");
    private static final Image SELECTED_DISMISSED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/selected_dismissed_issue_icon.png");
    private static final Image DISMISSED_EVENT_ICON = createImageFromCore("src/main/resources/icons/dismissed_event_icon.png");
    private static final Image PATH_ICON = createImageFromCore("src/main/resources/icons/path_icon.png");
    private static final Image REMEDIATION_ICON = createImageFromCore("src/main/resources/icons/remediation_icon.png");
    private static final Image EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/event_icon_light_theme.png");
    private static final Image SYNOPSYS_BRAND_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/synopsys_brand_icon_light_theme.png");
    private static final Image SYNOPSYS_BRAND_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/synopsys_brand_icon_dark_theme.png");
    private static final Image PREVIOUS_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/previous_icon_light_theme.png");
    private static final Image NEXT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/next_icon_light_theme.png");
    private static final Image PREVIOUS_EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/previous_event_icon_light_theme.png");
    private static final Image PREVIOUS_EVENT_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/previous_event_icon_dark_theme.png");
    private static final Image NEXT_EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/next_event_icon_light_theme.png");
    private static final Image NEXT_EVENT_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/next_event_icon_dark_theme.png");
    private static final Image THUMBS_UP_ICON = createImageFromCore("src/main/resources/icons/thumbs_up_icon.png");
    public static final Image EDIT_ICON_DISABLED = createImageFromCore("src/main/resources/icons/edit_disabled.png");
    public static final Image INFO_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_info_icon.png");
    public static final Image WARN_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_warn_icon.png");
    public static final Image ERROR_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_error_icon.png");
    public static final Image INFO_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_info_icon_25x25.png");
    public static final Image WARN_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_warn_icon_25x25.png");
    public static final Image ERROR_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_error_icon_25x25.png");
    /**
     * Loaded from the Eclipse plugin bundle through createImage directly, unlike its neighbours,
     * which come from the core bundle.
     */
    public static final Image ERROR_ALERT_ICON_SMALL = createImage("src/main/resources/icons/message_error_icon_12x12.png", "com.telnovia.desktop.eclipse");
    private static final Image OPEN_FOLDER_ICON = createImageFromCore("src/main/resources/icons/open_folder_icon_light_theme.png");
    private static final Image CLOSE_BUTTON_ICON = createImageFromCore("src/main/resources/icons/close_icon_light_theme.png");
    private static final Image FULL_LOGO_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/synopsys_color_full_light_theme.png");
    private static final Image INSTALL_CHECK_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/installed_check_light_theme.png");
    public static final Image CHECK_ICON_SMALL_LIGHT_THEME = createImageFromCore("src/main/resources/icons/check_12x12_light_theme.png");
    public static final Image AUTOMATIC_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/automatic_light_theme.png");
    public static final Image USER_ACTIVITY_ORANGE_ICON = createImageFromCore("src/main/resources/icons/user_activity_orange.png");
    public static final Image BLACK_DUCK_DIRECT_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/direct.png");
    public static final Image BLACK_DUCK_MAIN_DIRECT_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/direct_main.png");
    public static final Image BLACK_DUCK_TRANSITIVE_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/transitive.png");
    public static final Image BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/transitive_main.png");
    public static final Image PASSWORD_ICON = createImageFromCore("src/main/resources/icons/password_icon.png");
    public static final Image SERVER_URL_ICON = createImageFromCore("src/main/resources/icons/link_icon.png");
    public static final Image POLARIS_LOGO_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/polaris_light_theme.png");
    public static final Image BLACK_DUCK_ACCESS_TOKEN_IMAGE = createImageFromCore("src/main/resources/icons/black_duck_access_token_image.png");
    public static final Image EXPANDER_COLLAPSED_ICON = createImageFromCore("src/main/resources/icons/expander_collapsed_light_theme.png");
    public static final Image EXPANDER_EXPANDED_ICON = createImageFromCore("src/main/resources/icons/expander_expanded_light_theme.png");
    public static final int CELL_TEXT_MARGIN = 3;

    /**
     * Welcome images, resolved from the Eclipse plugin bundle rather than the core bundle.
     */
    public static final Image WELCOME_MESSAGE_BACKGROUND_PROCESS = createImageFromEclipse("src/main/resources/welcome/Welcome-Background-Processes.png");
    public static final Image WELCOME_MESSAGE_EDITOR_EXAMPLE = createImageFromEclipse("src/main/resources/welcome/Welcome-Editor-Example.png");
    public static final Image WELCOME_MESSAGE_SI_VIEW = createImageFromEclipse("src/main/resources/welcome/Welcome-Issues-View.png");

    @Deprecated
    public static final String SYNOPSYS_PURPLE_COLOR_NAME = "synopsys_purple";
    @Deprecated
    public static final String SYNOPSYS_LIGHT_PURPLE_COLOR_NAME = "synopsys_light_purple";
    /**
     * Fixed colour values read only by the deprecated colour and RGB getters below; each Color
     * getter wraps one in a new instance per call.
     */
    private static final RGB COLOR_SUCCESS = new RGB(59, 125, 60);
    private static final RGB COLOR_ALERT = new RGB(214, 20, 37);
    private static final RGB COLOR_WARNING = new RGB(255, 184, 25);
    private static final RGB COLOR_PURPLE = new RGB(128, 0, 128);
    private static final RGB COLOR_SELECTED_PURPLE = new RGB(213, 172, 213);

    /**
     * Makes a new light grey Color on every call and disposes it when the given composite is
     * disposed, so it must not be used on widgets that outlive that composite.
     */
    @Deprecated
    public static Color getDisabledBackgroundColor(final Composite composite) {
        final Color disabledBackgroundColor = new Color(Display.getCurrent(), 238, 238, 238);
        composite.addDisposeListener(e -> disabledBackgroundColor.dispose());
        return disabledBackgroundColor;
    }

    /**
     * Creates an SWT Image from the icon path supplied, resolved from the
     * Eclipse plugin bundle.
     */
    public static Image createImageFromEclipse(String path) {
        // Same bundle id literal as createLeftPaddedImageFromEclipse and ERROR_ALERT_ICON_SMALL
        // use.
        return createImage(path, "com.telnovia.desktop.eclipse");
    }

    /**
     * Resolves the path inside the core bundle rather than the Eclipse plugin bundle.
     */
    public static Image createImageFromCore(String path) {
        return createImage(path, CORE_BUNDLE_SYMBOLIC_NAME);
    }

    /**
     * Returns a copy scaled to exactly width by height pixels, stretching the icon if the aspect
     * ratio differs; the copy is a new Image that the caller owns and must dispose.
     */
    public static Image createImageFromCore(String path, int width, int height) {
        Image image = createImageFromCore(path);

        // A failed load yields null here, so the scaling step is skipped instead of calling
        // getImageData on null.
        if (image == null) {
            return null;
        }

        return new Image(Display.getCurrent(), image.getImageData().scaledTo(width, height));
    }

    /**
     * Every image load in this class ends here: the factory returns the image creator for the
     * given bundle id, and that creator resolves the relative path.
     */
    private static Image createImage(String path, String pluginId) {
        return ImageCreatorFactory.imageCreatorForPlugin(pluginId).image(path);
    }

    /**
     * Factory method for a Label control which acts as a hint with the provided
     * tool tip message.
     *
     * @param parent
     *            The Composite parent
     * @param toolTip
     *            The tool-tip message
     * @return Label The label control
     */
    public static Label createHintIcon(Composite parent, String toolTip) {
        // Style 0 is SWT.NONE.
        return UIUtils.createHintIcon(parent, 0, toolTip);
    }

    /**
     * Factory method for a Label control which acts as a hint with the provided
     * tool tip message.
     *
     * @param parent
     *            The Composite parent
     * @param style
     *            The style type of the icon
     * @param toolTip
     *            The tool-tip message
     * @return Label The label control
     */
    public static Label createHintIcon(Composite parent, int style, String toolTip) {
        Label label = new Label(parent, style);
        label.setToolTipText(toolTip);
        label.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));
        // Sets the image again on each theme change, so the label shows whatever ImageUtils
        // returns for HINT_ICON at that moment.
        ThemeUtils.addListenerForControl(label, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                label.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));
            }
        });
        return label;
    }

    /**
     * Matches regardless of case, so "HIGH" and "High" both give the high icon; unknown names give
     * null, and a null severity throws NullPointerException from toLowerCase.
     */
    public static Image getSeverityIcon(String severity) {

        switch (severity.toLowerCase()) {
        case "critical":
            return SEVERITY_CRITICAL;
        case "high":
            return SEVERITY_HIGH;
        case "medium":
            return SEVERITY_MEDIUM;
        case "low":
            return SEVERITY_LOW;
        case "unspecified":
            return SEVERITY_UNSPECIFIED;
        case "audit":
            return SEVERITY_AUDIT;
        case "info":
            return SEVERITY_INFO;
        default:
            return null;
        }
    }

    /**
     * Both full-scan sources share the full icon, and both single-file-plus-full sources share the
     * combined icon; every other source value falls to the single-file icon.
     */
    public static Image getScanSourceIconPadded(Issue.Source scanSource) {
        switch (scanSource) {
        case LocalFull:
        case CentralFull:
            return SCAN_SOURCE_FULL_ICON_PADDED;
        case SingleFileLocalFull:
        case SingleFileCentralFull:
            return SCAN_SOURCE_BOTH_ICON_PADDED;
        default:
            return SCAN_SOURCE_SINGLE_FILE_ICON_PADDED;
        }
    }

    /**
     * Splits by where the full scan ran, local or central, whether or not a single-file result is
     * also present; sources without a full scan give null.
     */
    public static Image getScanSourceFullScanIcon(Issue.Source scanSource) {
        switch (scanSource) {
        case LocalFull:
        case SingleFileLocalFull:
            return FULL_SCAN_SOURCE_LOCAL_ICON;
        case CentralFull:
        case SingleFileCentralFull:
            return FULL_SCAN_SOURCE_CENTRAL_ICON;
        default:
            return null;
        }
    }

    /**
     * Only the File and Full types have icons; these are the unpadded forms of the scan-source
     * images, and any other type gives null.
     */
    public static Image getScanTypeIcons(FileScanInfo.Type scanType) {
        switch (scanType) {
        case File:
            return SCAN_SOURCE_SINGLE_FILE_ICON;
        case Full:
            return SCAN_SOURCE_FULL_ICON;
        default:
            return null;
        }
    }

    /**
     * Same local and central icons as getScanSourceFullScanIcon, but keyed by FileScanInfo.Source
     * instead of Issue.Source.
     */
    public static Image getFullScanSourceIcons(FileScanInfo.Source scanSource) {
        switch (scanSource) {
        case Local:
            return FULL_SCAN_SOURCE_LOCAL_ICON;
        case Central:
            return FULL_SCAN_SOURCE_CENTRAL_ICON;
        default:
            return null;
        }
    }

    /**
     * Only the Queued state has an icon; every other state gives null.
     */
    public static Image getScansTableCurrentStatusIcon(ScanState.State currentState) {
        switch (currentState) {
        case Queued:
            return SCAN_CURRENT_STATUS_QUEUED_ICON;
        default:
            return null;
        }
    }

    /**
     * A dismissed item gets the unselected dismissed icon; any other item gets the selected issue
     * icon, the same image getEventIcon returns for a live main event.
     */
    public static Image getEventsButtonIcon(boolean isDismissed) {
        if (isDismissed) {
            return UNSELECTED_DISMISSED_ISSUE_ICON;
        } else {
            return SELECTED_ISSUE_ICON;
        }
    }

    public static Image getExternalLinkIcon() {
        return EXTERNAL_LINK_ICON;
    }

    public static Image getFileIcon() {
        return FILE_ICON;
    }

    public static Image getSearchIcon() {
        return ImageUtils.getImage(ImageKey.SEARCH_ICON);
    }

    /**
     * Icons of the Overview view's navigation toggles.
     */
    public static Image getOverviewIcons(OverviewPaneEnum pane) {
        // Panes other than PLUGIN and SCAN_LOG give null.
        switch (pane) {
        case PLUGIN:
            return ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_PRODUCTS_ICON);
        case SCAN_LOG:
            return ImageUtils.getImage(ImageKey.SCAN_STATUS_AUTO_ICON);
        default:
            return null;
        }
    }

    public static Image getInstallCheck() {
        return INSTALL_CHECK_ICON_LIGHT_THEME;
    }

    public static Image getCancelledIcon() {
        return CANCELLED_ICON;
    }

    /**
     * Dismissal is checked before type: a dismissed main event gets the selected dismissed icon,
     * and every other dismissed type gets the dismissed event icon. For live events, types other
     * than path, main and remediation fall to the generic event icon. A null type is accepted when
     * dismissed, because that branch compares with ==, but it throws NullPointerException in the
     * switch otherwise.
     */
    public static Image getEventIcon(final Event.Type eventType, boolean isDismissed) {
        if (isDismissed) {
            if (eventType == Event.Type.MainEvent) {
                return SELECTED_DISMISSED_ISSUE_ICON;
            } else {
                return DISMISSED_EVENT_ICON;
            }
        } else {
            switch (eventType) {
            case PathEvent:
                return PATH_ICON;
            case MainEvent:
                return SELECTED_ISSUE_ICON;
            case RemediationAdvice:
                return REMEDIATION_ICON;
            default:
                return EVENT_ICON_LIGHT_THEME;
            }
        }

    }

    /**
     * Returns the workbench's shared copy tool image.
     *
     * @return an image of the copy icon
     */
    public static Image getCopyIcon() {
        // The image belongs to the workbench's shared images, so callers must not dispose it.
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY);
    }

    /**
     * Chooses by operating system, not by the active theme: the dark variant on any Linux system,
     * the light one everywhere else.
     */
    public static Image getSynopsysBrandIcon() {

        if (SystemUtils.IS_OS_LINUX) {
            return SYNOPSYS_BRAND_ICON_DARK_THEME;
        }
        return SYNOPSYS_BRAND_ICON_LIGHT_THEME;
    }

    public static Image getPreviousIcon() {
        return PREVIOUS_ICON_LIGHT_THEME;
    }

    public static Image getNextIcon() {
        return NEXT_ICON_LIGHT_THEME;
    }

    /**
     * Same Linux-based choice as the brand icon getter above.
     */
    public static Image getPreviousEventIcon() {

        if (SystemUtils.IS_OS_LINUX) {
            return PREVIOUS_EVENT_ICON_DARK_THEME;
        }
        return PREVIOUS_EVENT_ICON_LIGHT_THEME;
    }

    /**
     * Same Linux-based choice as the brand icon getter above.
     */
    public static Image getNextEventIcon() {

        if (SystemUtils.IS_OS_LINUX) {
            return NEXT_EVENT_ICON_DARK_THEME;
        }
        return NEXT_EVENT_ICON_LIGHT_THEME;
    }

    /**
     * Uses the small icon set.
     */
    public static Image getAlertSeverityIcon(final Message.Severity type) {
        return getAlertSeverityIcon(type, false);
    }

    /**
     * Info and any severity outside Info, Warning and Error give the same image.
     * getMessageInfoIcon and getInfoAlertIcon both return INFO_ALERT_ICON, and their large forms
     * both return INFO_ALERT_ICON_LARGE.
     */
    public static Image getAlertSeverityIcon(final Message.Severity type, boolean larger) {
        switch (type) {
        case Info:
            return larger ? UIUtils.getMessageInfoLargeIcon() : UIUtils.getMessageInfoIcon();
        case Warning:
            return larger ? UIUtils.getWarnAlertLargeIcon() : UIUtils.getWarnAlertIcon();
        case Error:
            return larger ? UIUtils.getErrorAlertLargeIcon() : UIUtils.getErrorAlertIcon();
        default:
            return larger ? UIUtils.getInfoAlertLargeIcon() : UIUtils.getInfoAlertIcon();
        }

    }

    /**
     * An easy way to add copy to clip board functionality to your
     * Widget/Control/Composite, just listen to the CTRL + C or CMD + C and copy
     * the text or something to the clipboard
     */
    public static void addCopyListenerToControl(Control control, Runnable copyAction) {
        // Runs the action on key press rather than key release.
        addCopyListenerToControl(control, copyAction, false);
    }

    /**
     * An easy way to add copy to clip board functionality to your
     * Widget/Control/Composite, just listen to the CTRL + C or CMD + C and copy
     * the text or something to the clipboard. Unlike
     * UIUtils.addCopyListenerToControl this reacts on key release, and is
     * meant for Text Areas: i.e StyledText, Text, etc...
     */
    public static void addCopyListenerToControlToKeyReleased(Control control, Runnable copyAction) {
        addCopyListenerToControl(control, copyAction, true);
    }

    /**
     * Reads the key bindings once, at call time, so a later change to the copy binding does not
     * reach controls already wired. It needs an active workbench window; without one, the service
     * lookup throws NullPointerException. One key listener is added for each binding that
     * qualifies, so a control can end up with several listeners, each checking its own stroke.
     */
    public static void addCopyListenerToControl(Control control, Runnable copyAction, boolean isTextArea) {
        IBindingService service = (IBindingService) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IBindingService.class);
        Binding[] bindings = service.getBindings();

        // With no bindings, no listener is added and the copy action never fires.
        if (bindings == null)
            return;

        for (Binding binding : bindings) {
            ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();

            // Uses contains, not equals, so any command id that includes the copy command id also
            // qualifies.
            if (parameterizedCommand != null && parameterizedCommand.getCommand() != null && parameterizedCommand.getCommand().getId() != null
                    && parameterizedCommand.getCommand().getId().contains("org.eclipse.ui.edit.copy")) {

                Trigger[] triggers = binding.getTriggerSequence().getTriggers();

                // Only the first stroke of the sequence is read, so a multi-stroke binding is
                // matched on its first stroke alone; bindings whose first trigger is not a
                // keystroke are skipped.
                if (triggers.length > 0 && triggers[0] instanceof KeyStroke) {
                    KeyStroke stroke = (KeyStroke) triggers[0];
                    // Captured for each binding, so every listener compares against its own
                    // stroke.
                    int modifierKeys = stroke.getModifierKeys();
                    int naturalKey = stroke.getNaturalKey();

                    control.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            // isTextArea turns on exactly one of the two handlers, so the action
                            // runs once per key press or once per key release, never both.
                            if (isTextArea)
                                return;
                            if (isCopyKeyEvent(e)) {
                                copyAction.run();
                            }
                        }

                        @Override
                        public void keyReleased(KeyEvent e) {
                            if (!isTextArea)
                                return;
                            if (isCopyKeyEvent(e)) {
                                copyAction.run();
                            }
                        }

                        // The modifier state must equal the binding's modifiers exactly, so
                        // Ctrl+Shift+C does not match a Ctrl+C binding.
                        boolean isCopyKeyEvent(KeyEvent e) {
                            if (modifierKeys == e.stateMask) {
                                // For a natural key of 'C' (67), this accepts keyCode 67 or 99
                                // ('c'); the offset of 32 lines up only for ASCII letters.
                                if (naturalKey == e.keyCode || (naturalKey + 32) == e.keyCode) { // To compare between 'c' and 'C'
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }

            }
        }

    }

    public static Image getThumbsUpIcon() {
        return THUMBS_UP_ICON;
    }

    public static Image getErrorAlertIcon() {
        return ERROR_ALERT_ICON;
    }

    @Deprecated
    public static Image getOpenFolderIcon() {
        return OPEN_FOLDER_ICON;
    }

    public static Image getCloseButtonIcon() {
        return CLOSE_BUTTON_ICON;
    }

    public static Image getFullLogoIcon() {
        return FULL_LOGO_ICON_LIGHT_THEME;
    }

    public static Image getPasswordIcon() {
        return PASSWORD_ICON;
    }

    public static Image getServerUrlIcon() {
        return SERVER_URL_ICON;
    }

    @Deprecated
    public static Image getPolarisLogoIcon() {
        return POLARIS_LOGO_ICON_LIGHT_THEME;
    }

    /**
     * Padded variant that resolves from the core bundle.
     */
    private static Image createLeftPaddedImageFromCore(String path, int pad) {
        return createLeftPaddedImage(path, CORE_BUNDLE_SYMBOLIC_NAME, pad);
    }

    /**
     * Padded variant that resolves from the Eclipse plugin bundle.
     */
    private static Image createLeftPaddedImageFromEclipse(String path, int pad) {
        return createLeftPaddedImage(path, "com.telnovia.desktop.eclipse", pad);
    }

    /**
     * Returns the loaded image unchanged when it is null or pad is zero. Otherwise it copies the
     * pixels into new ImageData pad pixels wider, disposes the loaded image and returns a new
     * Image, so the unpadded original is not kept. Example: a 16x16 icon with pad 4 becomes 20x16,
     * with columns 0 to 3 fully transparent.
     */
    private static Image createLeftPaddedImage(String path, String pluginId, int pad) {
        Image image = createImage(path, pluginId);
        if (image == null || pad == 0) {
            return image;
        }

        ImageData imageData = image.getImageData();
        // Keeping the source depth and palette means the copied pixel values stay valid without
        // any conversion.
        ImageData imageDataPadded = new ImageData(imageData.width + pad, imageData.height, imageData.depth, imageData.palette);
        // Only its length is used, as the pad width; the zero-filled transparentAlphas array
        // supplies alpha 0 for the pad columns.
        int[] backgroundPixelData = new int[pad];
        byte[] transparentAlphas = new byte[pad];
        // One-row buffers, sized to the source width and reused for every row.
        int[] imagePixelData = new int[imageData.width];
        byte[] imageAlphas = new byte[imageData.width];
        // Read before the loop; Display.getCurrent() returns a display only when called on a UI
        // thread.
        Display display = Display.getCurrent();

        // Works one row at a time. Each row sets the pad alphas, reads the source row, writes it
        // shifted right by pad, then sets those columns' alphas from the source: the icon's own
        // per-pixel alpha, with its transparent pixel, if any, at alpha 0.
        for (int i = 0; i < imageData.height; i++) {
            imageDataPadded.setAlphas(0, i, backgroundPixelData.length, transparentAlphas, 0);
            imageData.getPixels(0, i, imageData.width, imagePixelData, 0);
            // Pixels start at column pad; the pad columns keep the zero pixel values of the
            // freshly allocated ImageData.
            imageDataPadded.setPixels(pad, i, imageData.width, imagePixelData, 0);
            for (int j = 0; j < imageData.width; j++) {
                // getAlpha gives 255 where the source has no alpha data, so an opaque icon stays
                // opaque except for its transparent pixel.
                imageAlphas[j] = imagePixelData[j] == imageData.transparentPixel ? 0 : (byte) imageData.getAlpha(j, i);
            }
            imageDataPadded.setAlphas(pad, i, imageData.width, imageAlphas, 0);
        }

        // The source is disposed only after its pixels and alphas have been copied out; the
        // returned Image is built from the padded data alone.
        image.dispose();
        return new Image(display, imageDataPadded);
    }

    /**
     * Return a font for title 1 default size is height.getHeight()*1.75 by
     * default
     */
    public static Font getFontTitle1(Control control) {
        return getFontWithSizeAndStyle(control, SWT.NONE, 1.75);
    }

    public static Font getFontTitle1WithStyle(Control control, int style) {
        return getFontWithSizeAndStyle(control, style, 1.75);
    }

    /**
     * Return a font for title 2 default size is height.getHeight()*1.55 by
     * default
     */
    public static Font getFontTitle2(Control control) {
        return getFontWithSizeAndStyle(control, SWT.NONE, 1.55);
    }

    public static Font getFontTitle2WithStyle(Control control, int style) {
        return getFontWithSizeAndStyle(control, style, 1.55);
    }

    /**
     * A scale of 1.22, between the 1.55 of title 2 and the 1.1 of the header font.
     */
    public static Font getFontTitle3WithStyle(Control control, int style) {
        return getFontWithSizeAndStyle(control, style, 1.22);
    }

    public static Font getFontHeaderWithStyle(Control control, int style) {
        return getFontWithSizeAndStyle(control, style, 1.1);
    }

    public static Font getFontWithStyle(Control control, int style) {
        return getFontWithSizeAndStyle(control, style, 1.0);
    }

    /**
     * Scales only the first FontData entry's height and rounds to whole points: a 9-point base
     * gives 16 at 1.75 (15.75 rounded) and 14 at 1.55 (13.95). The style is ORed with the current
     * one, so a style can be added but not removed. Each call makes a new Font that is disposed
     * with the control, so it must not be given to widgets that outlive it.
     */
    public static Font getFontWithSizeAndStyle(Control control, int style, double sizeScale) {
        FontData data = control.getFont().getFontData()[0];
        int newFontSize = (int) Math.round(data.getHeight() * sizeScale);
        Font font = new Font(control.getDisplay(), new FontData(data.getName(), newFontSize, style | data.getStyle()));
        control.addDisposeListener(e -> font.dispose());
        return font;
    }

    /**
     * Factory method for a Label control which acts as a close button on your
     * dialog. It will respond to mouseUp and call the close action at your
     * attached callback. The parent passed in to this method will be the same
     * parent we pass to Label..
     *
     * @return Label The configured Close Button
     */
    public static Label createCloseButtonLabel(final Composite parent, Runnable closeAction) {
        // Right-aligned and grabbing spare horizontal space, which pushes the label to the right
        // end of its grid row.
        GridData data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        return createCloseButtonLabel(parent, data, closeAction);
    }

    /**
     * Copies the parent's background only once, at creation; mouseUp runs the action for any mouse
     * button.
     */
    public static Label createCloseButtonLabel(final Composite parent, GridData gridData, Runnable closeAction) {
        Label closeButton = new Label(parent, SWT.NONE);
        closeButton.setLayoutData(gridData);
        closeButton.setBackground(parent.getBackground());
        closeButton.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON));
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                closeAction.run();
            }
        });

        return closeButton;
    }

    /**
     * Factory method for a Label control which acts as a button.
     *
     * @param parent
     *            The Composite parent
     * @param imageKey
     *            The imageKey
     * @param toolTipMessageKey
     *            The toolTipMessageKey
     * @param cssClass
     *            The cssClass
     * @return Label The label control
     */
    public static Label createButtonLabel(final Composite parent, ImageKey imageKey, String toolTipMessageKey, String cssClass) {
        // The given cssClass is applied only on mouse exit, not at creation, so the caller sets
        // the starting class. Hover switches the label to the hover class. The hand cursor goes on
        // the parent, and exit resets the parent to the default cursor, replacing any cursor it
        // had set.
        Label button = new Label(parent, SWT.NONE);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        button.setImage(ImageUtils.getImage(imageKey));
        button.setToolTipText(Messages.getMessage(toolTipMessageKey));

        button.addListener(SWT.MouseEnter, event -> {
            parent.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            ThemeUtils.changeCssClass(button, "preferences__button_hover");
        });

        button.addListener(SWT.MouseExit, event -> {
            parent.setCursor(null);
            ThemeUtils.changeCssClass(button, cssClass);
        });

        return button;
    }

    /**
     * Indexed placeholders: {0} fills the href and {1} becomes the link text.
     */
    public static String getLinkPattern() {
        return "<a href=\"{0}\">{1}</a>";
    }

    /**
     * Replaces an anchor's href value with '#' only when whitespace follows that value, and drops
     * any attributes before href as well. For <a class="c" href="u" id="k"> the result is <a
     * href='#' id="k">. <a href="u"> has no whitespace after the value, so it stays unchanged, as
     * does the getLinkPattern string. A null message throws NullPointerException.
     */
    public static String replaceAllLinksWithPlaceholders(String message) {
        // Placeholder for links
        return message.replaceAll("<a\\s+(?:[^>]*?\\s+)?href=([^>]*?)\\s", "<a href='#' ");
    }

    public static Image getUnSelectedIssueIcon() {
        return UNSELECTED_ISSUE_ICON;
    }

    public static Image getPathIcon() {
        return PATH_ICON;
    }

    public static Image getEventIcon() {
        return EVENT_ICON_LIGHT_THEME;
    }

    public static Image getUnselectedDismissIcon() {
        return UNSELECTED_DISMISSED_ISSUE_ICON;
    }

    /**
     * Most cases go through the getters above, so the brand and event-arrow images follow their
     * Linux rule; DISMISSED_EVENT_ICON is returned directly, and unlisted values give null.
     */
    public static Image getContextMenuImage(ContextMenuFactory.ContextMenuImages contextMenuImageType) {
        switch (contextMenuImageType) {
        case PREVIOUS_ISSUE_ICON:
            return getPreviousIcon();
        case NEXT_ISSUE_ICON:
            return getNextIcon();
        case PREVIOUS_EVENT_ICON:
            return getPreviousEventIcon();
        case NEXT_EVENT_ICON:
            return getNextEventIcon();
        case SYNOPSYS_BRAND_ICON:
            return getSynopsysBrandIcon();
        case SELECT_ISSUE_ICON:
            return getUnSelectedIssueIcon();
        case PATH_EVENT_ICON:
            return getPathIcon();
        case EVENT_ICON:
            return getEventIcon();
        case DISMISSED_EVENT_ICON:
            return DISMISSED_EVENT_ICON;
        case DISMISS_ICON:
            return getUnselectedDismissIcon();
        default:
            return null;
        }
    }

    /**
     * A two-column grid: the label takes its natural width and the separator line fills the rest
     * of the row.
     */
    public static Composite createSeparatorWithLabel(Composite parent, String text) {
        Composite separatorComposite = new Composite(parent, SWT.NONE);
        separatorComposite.setLayout(new GridLayout(2, false));
        separatorComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label label = new Label(separatorComposite, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Label separator = new Label(separatorComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The class goes on the wrapping composite only; the label and separator get no class
        // here.
        ThemeUtils.setCssClass(separatorComposite, "preferences__background");
        return separatorComposite;

    }

    /**
     * Fixes the minimum width to the scrolled composite's client width at the moment of this call;
     * later resizes do not change it.
     */
    public static void addScrollPaintListener(ScrolledComposite scrolledComposite, Composite contentComposite) {
        addScrollPaintListener(scrolledComposite, contentComposite, scrolledComposite.getClientArea().width);
    }

    public static void addScrollPaintListener(ScrolledComposite scrolledComposite, Composite contentComposite,
            int width) {
        // Recomputes the minimum height on every paint of the content, from the topmost child's
        // top edge to the bottommost child's bottom edge. Example: children at y 5 with height 20
        // and at y 30 with height 40 give 70 minus 5, a height of 65. With no children,
        // Integer.MIN_VALUE minus Integer.MAX_VALUE wraps around to 1.
        contentComposite.addListener(SWT.Paint, event -> {
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (Control control : contentComposite.getChildren()) {
                int controlY = control.getLocation().y;
                int controlHeight = control.getSize().y;
                if (controlY + controlHeight > maxY) {
                    maxY = controlY + controlHeight;
                }
                if (controlY < minY) {
                    minY = controlY;
                }
            }
            scrolledComposite.setMinSize(width, maxY - minY);
        });
    }

    /**
     * Gets the error text color for the current theme.
     *
     * @return The error text color for the current theme
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getErrorTextColor() {
        // The colour comes from the JFace colour registry, which owns it, so unlike the getters
        // below it is neither created nor disposed here.
        return JFaceResources.getColorRegistry().get(JFacePreferences.ERROR_COLOR);
    }

    /**
     * Gets the success color.
     *
     * @return The success color
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getSuccessColor(final Composite composite) {
        // Allocates a new Color on each call, freed when the composite is disposed; repeated calls
        // for the same composite each hold their own instance until then.
        final Color green = new Color(Display.getCurrent(), COLOR_SUCCESS);
        composite.addDisposeListener(e -> green.dispose());
        return green;
    }

    /**
     * Gets the alert/error color.
     *
     * @return The alert/error color
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getAlertColor(Composite composite) {
        final Color red = new Color(Display.getCurrent(), COLOR_ALERT);
        composite.addDisposeListener(e -> red.dispose());
        return red;
    }

    /**
     * Gets the warning color.
     *
     * @return The warning color
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getWarningColor(Composite composite) {
        final Color orange = new Color(Display.getCurrent(), COLOR_WARNING);
        composite.addDisposeListener(e -> orange.dispose());
        return orange;
    }

    /**
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getPurpleTextColour(Composite composite) {
        // Same allocation and disposal rule as getSuccessColor.
        final Color purple = new Color(Display.getCurrent(), COLOR_PURPLE);
        composite.addDisposeListener(e -> purple.dispose());
        return purple;
    }

    /**
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getSelectedPurpleTextColour(Composite composite) {
        final Color lightPurple = new Color(Display.getCurrent(), COLOR_SELECTED_PURPLE);
        composite.addDisposeListener(e -> lightPurple.dispose());
        return lightPurple;
    }

    /**
     * @deprecated Use {@link ThemeUtils#getThemedColorFactory} instead.
     */
    @Deprecated
    public static Color getDisabledTextGrey(Composite composite) {
        final Color disabledTextGrey = new Color(Display.getCurrent(), 128, 127, 126);
        composite.addDisposeListener(e -> disabledTextGrey.dispose());
        return disabledTextGrey;
    }

    public static Image getMessageInfoIcon() {
        return INFO_ALERT_ICON;
    }

    public static Image getMessageInfoLargeIcon() {
        return INFO_ALERT_ICON_LARGE;
    }

    /**
     * Same shared severity images that getSeverityIcon returns.
     */
    public static Image getCriticalImpactIcon() {
        return UIUtils.SEVERITY_CRITICAL;
    }

    public static Image getLowImpactIcon() {
        return UIUtils.SEVERITY_LOW;
    }

    public static Image getMediumImpactIcon() {
        return UIUtils.SEVERITY_MEDIUM;
    }

    public static Image getHighImpactIcon() {
        return UIUtils.SEVERITY_HIGH;
    }

    public static Image getAuditImpactIcon() {
        return UIUtils.SEVERITY_AUDIT;
    }

    /**
     * Returns the shared RGB instance itself, and RGB fields are public and mutable, so a caller
     * changing it alters every colour built from it later.
     */
    @Deprecated
    public static RGB getSuccessRGB() {
        return COLOR_SUCCESS;
    }

    @Deprecated
    public static RGB getAlertRGB() {
        return COLOR_ALERT;
    }

    @Deprecated
    public static RGB getWarningRGB() {
        return COLOR_WARNING;
    }

    @Deprecated
    public static RGB getPurpleRGB() {
        return COLOR_PURPLE;
    }

    @Deprecated
    public static RGB getSelectedPurpleRGB() {
        return COLOR_SELECTED_PURPLE;
    }

    public static Image getInfoAlertLargeIcon() {
        return INFO_ALERT_ICON_LARGE;
    }

    public static Image getInfoAlertIcon() {
        return INFO_ALERT_ICON;
    }

    public static Image getWarnAlertLargeIcon() {
        return WARN_ALERT_ICON_LARGE;
    }

    public static Image getWarnAlertIcon() {
        return WARN_ALERT_ICON;
    }

    public static Image getErrorAlertLargeIcon() {
        return ERROR_ALERT_ICON_LARGE;
    }

    /**
     * Valid gives the check icon, EmailVerificationRequired the warning icon, and every other
     * state the error icon; a null state throws NullPointerException in the switch.
     */
    public static Image getLicenseStatusIcon(CheckLicenseResponse.LicenseState licenseState) {
        switch (licenseState) {
        case Valid:
            return ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL);
        case EmailVerificationRequired:
            return ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON);
        default:
            return ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON);
        }
    }

    /**
     * Indents 10 pixels beyond the parent's own horizontal indent, so nesting adds up: under a
     * parent indented 10, the composite sits at 20. The parent's layout data must be a GridData;
     * another type throws ClassCastException, and none throws NullPointerException. Zero top and
     * bottom margins keep nested rows tight.
     */
    public static Composite createIndentedComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(columns, false);
        gridLayout.marginHeight = 0;
        composite.setLayout(gridLayout);

        int INDENT = 10;
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalIndent = INDENT + ((GridData) parent.getLayoutData()).horizontalIndent;
        composite.setLayoutData(gridData);

        return composite;
    }

    /**
     * Measures with a GC on the text widget, so truncation uses the widget's current font, and the
     * GC is disposed at the end. The full input becomes the tooltip only when the helper returns a
     * different String object; otherwise the tooltip is cleared.
     */
    public static void setAndTrimIfNecessary(StyledText text, String input, int maxWidth) {
        GC gc = new GC(text);
        String trimmedString = TextUtils.rightTruncateString(input, gc, maxWidth);
        text.setText(trimmedString);
        if (input != trimmedString) {
            text.setToolTipText(input);
        } else {
            text.setToolTipText(null);
        }
        gc.dispose();
    }

    /**
     * Fills its cell in both directions but grabs only spare horizontal space.
     */
    public static Composite createCompositeWithColumnsAndHorizontalIndent(Composite parent, int numColumns, int horizontalIndent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(numColumns, false);
        composite.setLayout(gridLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalIndent = horizontalIndent;
        composite.setLayoutData(gridData);

        return composite;
    }

    /**
     * Same layout with a horizontal indent of zero.
     */
    public static Composite createCompositeWithColumns(Composite parent, int numColumns) {
        return createCompositeWithColumnsAndHorizontalIndent(parent, numColumns, 0);
    }
}
