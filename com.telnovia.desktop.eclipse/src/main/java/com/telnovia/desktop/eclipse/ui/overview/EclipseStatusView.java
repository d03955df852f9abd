/*
 * Builds the status panel as two nested stacks. The outer StackLayout on this composite shows
 * either the warning pane or a sash holding a toggle column and a content area. The inner
 * StackLayout on the content area shows either the products pane or the notifications pane. A
 * toggle click only reports the tab to the registered callback and recolours the toggles. The top
 * controls change only in the show, hide and tab methods, which all run their widget work through
 * Threading.runOnMainThread. The warning text is rebuilt on each update, with an inline icon and a
 * bold header.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.NotificationsTabView;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public class EclipseStatusView extends Composite implements StatusView {
    private static final CSLogger logger = Logger.getLogger(EclipseStatusView.class.getName());

    /**
     * Starts as a no-op consumer so a toggle click before setOnNavigationPanelSelectionAction is
     * called does nothing instead of throwing.
     */
    @NotNull
    private Consumer<StatusViewTabEnum> onNavigationPanelSelection = new EmptyConsumer();

    // Navigation Panel Elements
    private CLabel productsAndLicensesNavigationToggle;
    private CLabel notificationsNavigationToggle;

    // View Area Elements
    private Composite productsAndLicensesPaneViewArea;
    private Composite notificationsPaneViewArea;


    // Warnings
    private Composite warningMessageComposite;
    private StyledText warningText;

    private EclipseProductsTabView productsAndLicensesTabView;
    private EclipseNotificationsTabView notificationsTabView;

    /**
     * The outer stack. Its top control stays null, so neither child is shown, until
     * showWarningMessage or hideWarningMessage sets it.
     */
    private StackLayout statusViewLayout = new StackLayout();
    private SashForm sashForm;
    private StackLayout viewAreaLayout;
    private Composite viewArea;

    // keep track of the current selection
    private CLabel selectedToggle;

    private Font navFont;

    /**
     * The warning composite is created before the sash, so it is this composite's first child.
     * Both toggles must exist before the font and the default tab selection are applied to them.
     */
    public EclipseStatusView(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(statusViewLayout);
        createWarningMessageComposite();

        this.sashForm = new SashForm(this, SWT.HORIZONTAL);
        sashForm.setLayout(new GridLayout(1, false));
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite navigationPane = new Composite(sashForm, SWT.NONE);
        navigationPane.setLayout(new GridLayout(1, false));
        navigationPane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        viewArea = new Composite(sashForm, SWT.NONE);
        this.viewAreaLayout = new StackLayout();
        viewArea.setLayout(viewAreaLayout);

        setupProductsAndLicensesTab(navigationPane);
        setupNotificationsTab(navigationPane);

        FontData fontData = this.getFont().getFontData()[0];
        // The navigation font is two points larger than this composite's font, so a 9-point base
        // gives 11 points. It is created here, so it has to be disposed here.
        navFont = new Font(getDisplay(), new FontData( fontData.getName(), fontData.getHeight() + 2, SWT.NORMAL));
        notificationsNavigationToggle.setFont(navFont);
        productsAndLicensesNavigationToggle.setFont(navFont);

        // Splits the sash 1:5, so the toggle column gets one sixth of the width.
        sashForm.setWeights(new int[] {1, 5});

        showProductsTabView(); // selects the products tab by default

        // Fetches both toggle icons again after a theme change so they follow the new theme's
        // images.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                productsAndLicensesNavigationToggle.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_PRODUCTS_ICON));
                notificationsNavigationToggle.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_NOTIFICATIONS_ICON));
            }
        });

        // Releases the font created above when this view is disposed. SWT fonts created with new
        // are not freed automatically.
        addDisposeListener(e -> {
            navFont.dispose();
        });
    }

    /**
     * Creating the pane calls updateWarningMessage, so the warning text already holds the
     * no-project message before the sash exists.
     */
    private Composite createWarningMessageComposite() {
        warningMessageComposite = new Composite(this, SWT.NONE);
        warningMessageComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        warningMessageComposite.setLayout(new GridLayout(1, false));

        warningText = new StyledText(warningMessageComposite, SWT.READ_ONLY | SWT.WRAP);
        warningText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        // Removes the caret, so the read-only text shows no blinking cursor.
        warningText.setCaret(null);
        // Draws the icon kept in each style's data field at the position of its placeholder
        // character. The y offset places the image's bottom on the text baseline. For example,
        // with a line ascent of 20 and an icon ascent of 16, the icon is drawn 4 pixels below the
        // line top. A disposed image is skipped.
        warningText.addPaintObjectListener(event -> {
            StyleRange style = event.style;
            org.eclipse.swt.graphics.Image image = (org.eclipse.swt.graphics.Image)style.data;
            if (!image.isDisposed()) {
                int x = event.x;
                int y = event.y + event.ascent - style.metrics.ascent;
                event.gc.drawImage(image, x, y);
            }
        });

        // set the size of the message composite
        warningText.setSize(warningMessageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, false));

        // default to initial
        this.updateWarningMessage(ErrorStateEnum.NoProjectOpen);

        return warningMessageComposite;
    }

    private void setupProductsAndLicensesTab(Composite navigationPane) {
        this.productsAndLicensesNavigationToggle = new CLabel(navigationPane, SWT.NONE);
        this.productsAndLicensesNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Margins are left 5, top 13, right 0, bottom 13.
        this.productsAndLicensesNavigationToggle.setMargins(5, 13, 0, 13);
        MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
        // This label comes from MessageService, while the notifications label uses the enum's
        // component name.
        this.productsAndLicensesNavigationToggle.setText(messageService.getMessage("StatusViewTabEnumProducts"));
        this.productsAndLicensesNavigationToggle.setImage(
                ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_PRODUCTS_ICON));

        productsAndLicensesNavigationToggle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // The callback runs before the recolouring. The click itself does not change which
                // pane is on top.
                onNavigationPanelSelection.accept(StatusViewTabEnum.PRODUCTS);
                selectProductsAndLicensesTab();
            }
        });

        // Create the products and licenses view area
        this.productsAndLicensesPaneViewArea = new Composite(viewArea, SWT.NONE);
        this.productsAndLicensesPaneViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Zero margins let the tab view fill its pane from edge to edge.
        GridLayout gl_productsAndLicensesPaneViewArea = new GridLayout(1, false);
        gl_productsAndLicensesPaneViewArea.marginHeight = 0;
        gl_productsAndLicensesPaneViewArea.marginWidth = 0;
        this.productsAndLicensesPaneViewArea.setLayout(gl_productsAndLicensesPaneViewArea);

        productsAndLicensesTabView = new EclipseProductsTabView(productsAndLicensesPaneViewArea);
    }

    private void setupNotificationsTab(Composite navigationPane) {
        this.notificationsNavigationToggle = new CLabel(navigationPane, SWT.NONE);
        this.notificationsNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        this.notificationsNavigationToggle.setMargins(5, 13, 0, 13);
        this.notificationsNavigationToggle.setText(StatusViewTabEnum.NOTIFICATIONS.getComponentName());
        this.notificationsNavigationToggle.setImage(
                ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_NOTIFICATIONS_ICON));

        notificationsNavigationToggle.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                onNavigationPanelSelection.accept(StatusViewTabEnum.NOTIFICATIONS);
                selectNotificationsTab();
            }
        });

        // Create the notifications view area
        this.notificationsPaneViewArea = new Composite(viewArea, SWT.NONE);
        this.notificationsPaneViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gl_notificationsPaneViewArea = new GridLayout(1, false);
        gl_notificationsPaneViewArea.marginHeight = 0;
        gl_notificationsPaneViewArea.marginWidth = 0;
        this.notificationsPaneViewArea.setLayout(gl_notificationsPaneViewArea);

        notificationsTabView = new EclipseNotificationsTabView(notificationsPaneViewArea);
    }

    /**
     * Highlights the products toggle with white text on the list-selection colour and resets the
     * other toggle to the widget defaults. It also records selectedToggle, which TestAccessor
     * reads. It does not touch the inner stack.
     */
    private void selectProductsAndLicensesTab() {
        selectedToggle = productsAndLicensesNavigationToggle;
        productsAndLicensesNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        productsAndLicensesNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        notificationsNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        notificationsNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /**
     * Mirror of selectProductsAndLicensesTab for the notifications toggle.
     */
    private void selectNotificationsTab() {
        selectedToggle = notificationsNavigationToggle;
        notificationsNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        notificationsNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        productsAndLicensesNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        productsAndLicensesNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }

    /**
     * The view keeps no model; the tab views are reached through the getters below.
     */
    @Override
    public void setModel(Model model) {
        // nothing
    }

    @Override
    public void showProductsTabView() {
        // Recolours the toggles and raises the products pane in one main-thread task. A failure
        // surfacing as ExecutionException is only logged.
        try {
            Threading.runOnMainThread(unused -> {
                selectProductsAndLicensesTab();
                viewAreaLayout.topControl = productsAndLicensesPaneViewArea;
                viewArea.layout();

                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open Notifications tab", e);
        }
    }

    @Override
    public ProductsTabView getProductsTabView() {
        return productsAndLicensesTabView;
    }

    @Override
    public NotificationsTabView getNotificationsTabView() {
        return notificationsTabView;
    }

    @Override
    public void showNotificationsTabView() {
        try {
            Threading.runOnMainThread(unused -> {
                selectNotificationsTab();
                viewAreaLayout.topControl = notificationsPaneViewArea;
                viewArea.layout();

                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open Notifications tab", e);
        }
    }

    @Override
    public void setOnNavigationPanelSelectionAction(@NotNull Consumer<StatusViewTabEnum> callback) {
        // Replaces the current callback; both toggle listeners read this field on each click.
        this.onNavigationPanelSelection = callback;
    }

    /**
     * @return A {@link TestAccessor} object to test with.
     */
    public TestAccessor getTestAccessor() {
        // Each call returns a new accessor; they all read the same live fields.
        return new TestAccessor();
    }

    @Override
    public void showWarningMessage() {
        try {
            Threading.runOnMainThread(unused -> {
                // Returns early when the warning pane is already on top, which avoids a needless
                // relayout.
                if (statusViewLayout.topControl == warningMessageComposite) {
                    return null;
                }
                statusViewLayout.topControl = warningMessageComposite;
                this.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to show warning message", e);
        }
    }

    @Override
    public void hideWarningMessage() {
        try {
            Threading.runOnMainThread(unused -> {
                // Returns early when the sash is already on top.
                if (statusViewLayout.topControl == sashForm) {
                    return null;
                }
                statusViewLayout.topControl = sashForm;
                this.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to show sashForm message", e);
        }
    }

    /**
     * Looks up the header and body text on the calling thread, and edits the widgets only inside
     * the main-thread task. A null state throws NullPointerException at the switch.
     */
    @Override
    public void updateWarningMessage(ErrorStateEnum errorStateEnum) {
        MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);

        String header;
        String body;
        switch (errorStateEnum) {
            case RestartRequired:
                header = messageService.getMessage("StatusViewRestartRequiredWarningHeader");
                body = messageService.getMessage("StatusViewRestartRequiredWarningBody");
                break;
            case NoProjectOpen:
            // Any state other than RestartRequired, NoProjectOpen included, gets the no-project
            // text.
            default:
                header = messageService.getMessage("StatusViewNoProjectsWarningHeader");
                body = messageService.getMessage("StatusViewNoProjectsWarningBody");
                break;
        }
        try {
            Threading.runOnMainThread(unused -> {
                StringBuilder content = new StringBuilder();

                StyleRange style = new StyleRange();
                style.data = UIUtils.getMessageInfoIcon();
                Rectangle rect = ((org.eclipse.swt.graphics.Image)style.data).getBounds();
                // Sets the glyph ascent to the icon height and the advance to its width. The space
                // carrying this style then reserves exactly the icon's room for the paint
                // listener.
                style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
                // The icon replaces the first character, the leading space at index 0, length 1.
                int[] imageRange = new int[] {0, 1};

                // We are pulling the title2 font and then setting it to bold.
                Font boldTitle = UIUtils.getFontTitle2WithStyle(warningText, SWT.BOLD);
                StyleRange boldStyle = new StyleRange();
                boldStyle.fontStyle = SWT.BOLD;
                boldStyle.font = boldTitle;
                // The first space carries the icon and the second is a gap, so the header always
                // starts at index 2.
                content.append(" ");
                content.append(" ");
                // Covers exactly the header. For a 7-character header the range is {2, 7},
                // characters 2 through 8.
                int[] boldRange = new int[]{content.length(), header.length()};
                content.append(header);

                // line breaks
                content.append(System.lineSeparator());
                // Two separators leave a blank line between the header and the body. The body
                // starts with one space and has no style.
                content.append(System.lineSeparator());

                // add message body now
                content.append(" ");
                content.append(body);

                // Write to Warning Message UI elements
                warningText.setText(content.toString());
                // The flat int array holds start and length pairs in the same order as the style
                // array, so icon then bold.
                warningText.setStyleRanges(new int[]{ imageRange[0], imageRange[1], boldRange[0], boldRange[1] }, new StyleRange[]{ style, boldStyle });
                // Lays out both the text and its composite, so the wrapped height follows the new
                // message.
                warningText.layout();
                warningMessageComposite.layout();

                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to show warning message", e);
        }
    }

    /**
     * Gives tests read access to private widgets and lets them simulate toggle clicks on the UI
     * thread.
     */
    public class TestAccessor {
        public boolean isNotificationsTopControlPlugin() {
            // Needs a pane to be the inner top control; if it is null, the cast and the
            // getChildren call throw NullPointerException. It looks at the first child only, which
            // is the tab view created in the setup method.
            if (((Composite)viewAreaLayout.topControl).getChildren()[0].getClass() == EclipseNotificationsTabView.class)
                return true;

            return false;
        }

        public boolean isProductsTopControlPlugin() {
            if (((Composite)viewAreaLayout.topControl).getChildren()[0].getClass() == EclipseProductsTabView.class)
                return true;

            return false;
        }

        public boolean isProductsAndLicensesNavigationToggled() {
            if (selectedToggle == productsAndLicensesNavigationToggle)
                return true;

            return false;
        }

        public String getProductsAndLicenseNavigationToggleText() {
            return productsAndLicensesNavigationToggle.getText();
        }

        public Image getProductsAndLicenseNavigationToggleIcon() {
            return productsAndLicensesNavigationToggle.getImage();
        }

        public void clickProductsAndLicenseToggle() {
            // Sends a bare MouseUp event, so the same listener as a real click runs, callback
            // included.
            productsAndLicensesNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
        }

        public boolean isNotificationsNavigationToggled() {
            if (selectedToggle == notificationsNavigationToggle)
                return true;

            return false;
        }

        public String getNotificationsNavigationToggleText() {
            return notificationsNavigationToggle.getText();
        }

        public Image getNotificationsNavigationToggleIcon() {
            return notificationsNavigationToggle.getImage();
        }

        public void clickNotificationsToggle() {
            notificationsNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
        }
    }
}
