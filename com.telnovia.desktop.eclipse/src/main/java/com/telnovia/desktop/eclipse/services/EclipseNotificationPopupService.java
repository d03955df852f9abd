/*
 * Shows IDE notification popups for two cases: an unset telemetry choice and a required
 * marketplace migration. The license and startup-failure callbacks do nothing. Each show method
 * moves to the UI thread through Threading.runOnMainThread, builds a popup subclass, sets an
 * auto-close delay and opens it. The shared abstract popup builds a read-only description, a
 * spacer and a row of clickable links that each subclass supplies. It then places itself at the
 * bottom-right of the parent shell's client area, or of the primary monitor when there is no
 * parent shell, and places itself again whenever the parent shell resizes. The last telemetry
 * popup is kept in a field, so TestAccessor can reach it and trigger its link actions.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.NotificationPopupService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil.StyledTextContentBuilder;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

public class EclipseNotificationPopupService implements NotificationPopupService {
	private static final CSLogger logger = Logger.getLogger(EclipseNotificationPopupService.class.getName());
	/**
	 * Holds the most recently created telemetry popup. Each showTelemetryEnablementUnsetPopup call
	 * overwrites it, and it stays null until the first call.
	 */
	private EclipseTelemetryNotificationPopup eclipseTelemetryNotificationPopup;

	public ServiceProvider getServiceProvider() {
		return EclipseIDE.getServiceProvider();
	}

	@Override
	public void sigmaFailedToStart() {
		 // Do nothing
	}

	@Override
	public void licenseStatusDetails(@NotNull StandardEditionLicense standardEditionLicense) {
		 // Do nothing
	}

	@Override
	public void showTelemetryEnablementUnsetPopup() {
		try {
			// The popup must be created on the UI thread. A failure arrives as an
			// ExecutionException and is only logged, so callers never see an error.
			Threading.runOnMainThread(unused -> {
				eclipseTelemetryNotificationPopup = createTelemetryEnablementUnsetPopup();
				// 20 * 1000 = 20000 ms, so the popup closes itself after 20 seconds if no link is
				// clicked.
				eclipseTelemetryNotificationPopup.setDelayClose(20 * 1000); // in ms
				eclipseTelemetryNotificationPopup.open();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to show telemetry enablement popup", e);
		}
	}

	@Override
	public void notifyBlackDuckMarketplaceMigrationRequired() {
		// The display is looked up on the calling thread before the switch to the UI thread, and
		// the lambda captures it.
		Display display = PlatformUI.getWorkbench().getDisplay();
		try {
			Threading.runOnMainThread(unused -> {
				EclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup eclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup;

				eclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup = new EclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup(display);
				// 30 * 1000 = 30000 ms, giving this popup 30 seconds before it closes on its own,
				// ten seconds more than the telemetry popup.
				eclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup.setDelayClose(30 * 1000); // in ms
				eclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup.open();

				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to show BD marketplace migration required popup", e);
		}
	}

	/**
	 * showTelemetryEnablementUnsetPopup calls this factory on the UI thread. Because it is
	 * protected, a subclass can override it to return another popup; this version binds the popup
	 * to the workbench display.
	 */
	protected EclipseTelemetryNotificationPopup createTelemetryEnablementUnsetPopup() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		return new EclipseTelemetryNotificationPopup(display);
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Gives test code access to the popup state. The two simulate methods throw
	 * NullPointerException if no telemetry popup has been shown yet, because the field is still
	 * null.
	 */
	protected class TestAccessor {
		public EclipseTelemetryNotificationPopup getTelemetryEnablementUnsetPopup() {
			return eclipseTelemetryNotificationPopup;
		}

		public void simulateEnableTelemetry() {
			eclipseTelemetryNotificationPopup.handleEnableTelemetryAction();
		}

		public void simulateDisableTelemetry() {
			eclipseTelemetryNotificationPopup.handleDisableTelemetryAction();
		}
	}

	/**
	 * Subclasses supply only the description text and the link builder. The title and icon come
	 * from here unless a subclass overrides them.
	 */
	private abstract class EclipseNotificationPopup extends AbstractNotificationPopup {

		/**
		 * Gap in pixels between the popup and the right and bottom edges of the area it is placed
		 * in.
		 */
		private static final int PADDING_EDGE = 5;
		/**
		 * initializeBounds caps the width at this value and raises the height to at least
		 * MINIMUM_HEIGHT.
		 */
		private static final int MINIMUM_WIDTH = 400;
		private static final int MINIMUM_HEIGHT = 125;

		protected abstract String getDescriptionText();

		protected abstract StyledTextContentBuilder addActionLinks(Composite parent);

		public EclipseNotificationPopup(Display display) {
			super(display);
		}

		@Override
		protected String getPopupShellTitle() {
			return Messages.getMessage("notificationPopupTitle");
		}

		@Override
		protected Image getPopupShellImage(int maximumHeight) {
			return ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON);
		}

		@Override
		protected void createContentArea(Composite parent) {
			StyledText description = new StyledText(parent, SWT.MULTI | SWT.WRAP);
			description.setEditable(false);
			// Removing the caret keeps the read-only text from showing a blinking cursor.
			description.setCaret(null);
			description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			StyledTextContentBuilder.newBuilder().addUnstyledText(getDescriptionText()).apply(description);
			ThemeUtils.setCssClass(description, "products_tab__background");

			// An empty label works as a one-row spacer between the description and the links.
			new Label(parent, SWT.NONE); // blank line

			StyledText actionLinks = new StyledText(parent, SWT.NONE);
			actionLinks.setEditable(false);
			actionLinks.setCaret(null);
			// The subclass's builder is applied to the link widget, which renders the links and
			// connects their click handlers.
			addActionLinks(parent).apply(actionLinks);
			ThemeUtils.setCssClass(actionLinks, "products_tab__background");
		}

		@Override
		protected void initializeBounds() {
			try {
				// Runs on the UI thread because it reads and sets shell geometry. It is called
				// when the popup opens and again from the resize listener added in open.
				Threading.runOnMainThread(unused -> {
					Rectangle clArea = getPrimaryClientArea();
					Point initialSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
					int height = Math.max(initialSize.y, MINIMUM_HEIGHT);
					// The width is the smaller of the computed width and 400, and the height is
					// the larger of the computed height and 125. For example, a computed 520x90
					// becomes 400x125.
					int width = Math.min(initialSize.x, MINIMUM_WIDTH);
					Point size = new Point(width, height);
					// Puts the popup's bottom-right corner PADDING_EDGE pixels inside the area's
					// bottom-right corner. For a 1920x1080 area at 0,0, a 400x125 popup lands at x
					// = 1920 - 400 - 5 = 1515 and y = 1080 - 125 - 5 = 950.
					getShell().setLocation(clArea.width + clArea.x - size.x - PADDING_EDGE, clArea.height + clArea.y - size.y - PADDING_EDGE);
					getShell().setSize(size);
					return null;
				});
			} catch (ExecutionException e) {
				logger.error("Failed to initialize telemetry enablement popup bounds", e);
			}
		}

		@Override
		protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
			// Ignores the preferred size and constrains the shell's current bounds instead, so the
			// position and size set in initializeBounds are the ones kept.
			return super.getConstrainedShellBounds(getShell().getBounds());
		}

		@Override
		public int open() {
			// A listener is added on every open and removed when the popup shell is disposed, so
			// the popup repositions itself when the parent resizes while it is shown.
			final Shell parentShell = getParentShell();
			final Listener resizeListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					initializeBounds();
				}
			};
			parentShell.addListener(SWT.Resize, resizeListener);
			int result = super.open();
			// This listener can only be added after super.open(), which creates the shell. The
			// isDisposed check avoids calling into a parent shell that is already torn down,
			// because SWT throws on disposed widgets.
			getShell().addListener(SWT.Dispose, event -> {
				if (!parentShell.isDisposed()) {
					parentShell.removeListener(SWT.Resize, resizeListener);
				}
			});
			return result;
		}

		/**
		 * Returns the workbench shell. When it is null, getPrimaryClientArea falls back to the
		 * monitor.
		 */
		protected Shell getParentShell() {
			return EclipseIDE.getShell();
		}

		private Rectangle getPrimaryClientArea() {
			Shell parentShell = getParentShell();
			if (parentShell != null) {
				Rectangle bounds = parentShell.getBounds();
				// computeTrim(0, 0, 0, 0) gives the window decoration as an offset rectangle, and
				// subtracting it turns the outer bounds into the inner area. For example, bounds
				// (100, 50, 1200, 800) with trim (-8, -31, 16, 39) give (108, 81, 1184, 761).
				Rectangle trim = parentShell.computeTrim(0, 0, 0, 0);
				return new Rectangle(bounds.x - trim.x, bounds.y - trim.y, bounds.width - trim.width, bounds.height - trim.height);
			} else {
				// With no parent shell, the popup is placed in the primary monitor's client area.
				// If no primary monitor is reported, it uses the whole display's client area.
				Monitor primaryMonitor = getShell().getDisplay().getPrimaryMonitor();
				return primaryMonitor != null ? primaryMonitor.getClientArea() : getShell().getDisplay().getClientArea();
			}
		}

	}

	/**
	 * Asks the user to turn telemetry on or off. Either link records the choice through
	 * TelemetryService and closes the popup.
	 */
	protected class EclipseTelemetryNotificationPopup extends EclipseNotificationPopup {

		public EclipseTelemetryNotificationPopup(Display display) {
			super(display);
		}

		@Override
		protected String getDescriptionText() {
			return Messages.getMessage("notificationPopupTelemetryEnablementUnset");
		}

		@Override
		protected StyledTextContentBuilder addActionLinks(Composite parent) {
			// Two links separated by five single spaces. The string ids tell the links apart, and
			// each handler ignores its event argument.
			return StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("notificationPopupEnableTelemetry"), "enableTelemetry", ignore -> handleEnableTelemetryAction())
				.addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ")
				.addLink(Messages.getMessage("notificationPopupDisableTelemetry"), "disableTelemetry", ignore -> handleDisableTelemetryAction());
		}

		protected void handleEnableTelemetryAction() {
			TelemetryService telemetryService = getServiceProvider().getService(TelemetryService.class);
			// true enables telemetry, and close() then dismisses the popup without waiting for its
			// delay to run out.
			telemetryService.updateTelemetryEnablement(true);
			close();
		}

		protected void handleDisableTelemetryAction() {
			TelemetryService telemetryService = getServiceProvider().getService(TelemetryService.class);
			telemetryService.updateTelemetryEnablement(false);
			close();
		}

	}

	/**
	 * Tells the user that a marketplace migration is needed and offers one link to the
	 * instructions. Unlike the base class, its title and description come from MessageService.
	 */
	protected class EclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup extends EclipseNotificationPopup {

		public EclipseBlackDuckMarketplaceMigrationRequiredNotificationPopup(Display display) {
			super(display);
		}

		@Override
		protected String getPopupShellTitle() {
			MessageService messageService = getServiceProvider().getService(MessageService.class);
			String popupShellTitle = messageService.getMessage("NotificationPopupBlackDuckMarketplaceMigrationRequiredTitle");
			return popupShellTitle;
		}

		@Override
		protected String getDescriptionText() {
			MessageService messageService = getServiceProvider().getService(MessageService.class);
			String descriptionText = messageService.getMessage("NotificationPopupBlackDuckMarketplaceMigrationRequiredDesc");

			return descriptionText;
		}

		@Override
		protected StyledTextContentBuilder addActionLinks(Composite parent) {
			return StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("notificationPopupBlackDuckMarketplaceMigrationRequiredLink"), "viewInstructions", ignore -> openViewInstructionsLink());
		}

		/**
		 * The URL is built on each click. A MalformedURLException is only logged as a warning, and
		 * no browser opens.
		 */
		private void openViewInstructionsLink() {
			try {
				WebBrowserService webBrowserService = getServiceProvider().getService(WebBrowserService.class);
				webBrowserService.browse(new URL("https://docs.vendor.example/migration-instructions#Instructions"));
			} catch (MalformedURLException e) {
				logger.warn("unable to open URL", e);
			}
		}

	}
}
