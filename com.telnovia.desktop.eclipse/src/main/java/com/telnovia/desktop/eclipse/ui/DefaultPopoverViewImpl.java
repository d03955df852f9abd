/*
 * Builds a notification popover: a header row with a severity icon, a title and a close label,
 * above a scrollable body to which callers append bold headers and sections. Each section holds
 * text, styled as a clickable link when it contains the section's meta URL, and a button for each
 * remediation action, chosen by action id; every button passes its id to the remediation consumer.
 * The scrolled area's minimum height is recomputed after resizes and whenever an expander opens or
 * closes, so the vertical scrollbar follows the content. The outcome of a log export is shown in a
 * dialog opened on the main thread.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.DefaultPopoverModel;
import com.telnovia.desktop.core.models.view.DefaultPopoverView;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.components.Expander;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class DefaultPopoverViewImpl extends Composite implements DefaultPopoverView
{

	private static final CSLogger logger = Logger.getLogger(DefaultPopoverViewImpl.class.getName());

	ScrolledComposite scrolledComposite;
	private Composite bodyComposite;
	/**
	 * Every remediation button calls this consumer when clicked, and it has no default value, so
	 * it must be set before a button is clicked.
	 */
	private Consumer<String> onRemediationButtonClicked;
	private Label headerIcon;
	private Label headerLabel;
	Label closeButtonLabel;
	private Runnable onCloseAction = new EmptyRunnable();
	private ExportLogsDialog exportLogsDialog;
	private Consumer<String> onOpenFolderAction = new EmptyConsumer();
	/**
	 * Width hints, in pixels, given to remediation buttons whose natural width is at most 150 or
	 * 220.
	 */
	public static final int LONG_BUTTON_WIDTH = 220;
	public static final int SHORT_BUTTON_WIDTH = 150;
	/**
	 * Keys are the remediation id followed by a running count, so the first button built for
	 * "remediation.do.update" is stored as "remediation.do.update1".
	 */
	HashMap<String, Button> remediationButtons = new HashMap<>();
	/**
	 * Incremented before each insert, so keys start at 1 and stay distinct even when the same id
	 * appears twice.
	 */
	private int buttonCount = 0;

	/*
	 * Test Accessor
	 */
	public class TestAccessor
	{
		public String getTitle()
		{
			return headerLabel.getText();
		}

		public Image getTitleIcon()
		{
			return headerIcon.getImage();
		}

		public Composite getBodyComposite()
		{
			return bodyComposite;
		}

		public void clickCloseButton()
		{
			// Sends a MouseUp event with default fields to the close label, standing in for a real
			// click.
			closeButtonLabel.notifyListeners(SWT.MouseUp, new Event());
		}

		public void clickRemediationButton(String remediationContentId)
		{
			Button remediationButton = remediationButtons.get(remediationContentId);
			if (remediationButton != null)
			{
				// A Selection event runs the same listener that a real button press would.
				remediationButton.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * For test access
	 */
	public TestAccessor getTestAccessor()
	{
		return new TestAccessor();
	}

	/**	 Constructor */
	public DefaultPopoverViewImpl(Composite parent, int style)
	{
		super(parent, style);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));

		// Every child widget is created before the first layout pass.
		constructDetails();
		layout();
	}

	private void constructDetails()
	{
		// The two-column grid places the header composite, which takes the spare width, in the
		// left column and the close label in the right one.
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		topComposite.setBackground(getBackground());

		Composite headerComposite = new Composite(topComposite, SWT.NONE);
		headerComposite.setLayout(new GridLayout(2, false));
		headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerComposite.setBackground(getBackground());

		// The label is created after headerComposite because GridLayout fills cells in creation
		// order, and it has to land in the second column.
		closeButtonLabel = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);

		headerIcon = new Label(headerComposite, SWT.NONE);
		headerIcon.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		headerIcon.setBackground(getBackground());

		headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		headerLabel.setBackground(getBackground());
		headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));

		// The scrolled area takes the remaining vertical space, and its content stretches to the
		// viewport but never shrinks below 300 wide or below the minimum height computed later.
		scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setMinWidth(300);
		scrolledComposite.setBackground(getBackground());
		bodyComposite  = new Composite(scrolledComposite, SWT.TRANSPARENT);
		bodyComposite.setLayout(new GridLayout(1, false));
		bodyComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		scrolledComposite.setContent(bodyComposite);

		// asyncExec postpones the recalculation until the resize has been handled, so
		// bodyComposite's bounds already reflect the new width.
		addListener(SWT.Resize, event -> getDisplay().asyncExec(this::updateScrolledCompositeMinHeight));
	}

	public String getUnsupportedRemediationID()
	{
		return "remediation.open.detect.config";
	}

	private void updateScrolledCompositeMinHeight()
	{
		// Uses the body's current width to measure the height it needs once its text wraps; a
		// narrower popover wraps more lines, which raises the minimum height and brings up the
		// vertical scrollbar.
		scrolledComposite.setMinHeight(bodyComposite.computeSize(bodyComposite.getBounds().width, SWT.DEFAULT).y);
	}

	@Override
	public void setModel(DefaultPopoverModel model)
	{
		// Nothing to do here
	}

	public void setOnRemediationButtonClicked(Consumer<String> onRemediationButtonClicked)
	{
		this.onRemediationButtonClicked = onRemediationButtonClicked;
	}

	public void setOnOpenFolderButtonClicked(Consumer<String> onOpenFolderButtonClicked)
	{
		this.onOpenFolderAction = onOpenFolderButtonClicked;
	}

	public void setOnCloseAction(Runnable onCloseAction)
	{
		this.onCloseAction = onCloseAction;
	}

	public void setCloseButtonVisible(boolean isVisible)
	{
		// do nothing
	}

	public void setTitleAndSeverity(String title, Message.Severity severity)
	{
		// The icon is chosen from the severity, and the title text replaces whatever was shown
		// before.
		headerIcon.setImage(UIUtils.getAlertSeverityIcon(severity, true));
		headerLabel.setText(title);
	}

	public void addHeader(String text)
	{
		StyledText header = new StyledText(bodyComposite, SWT.WRAP | SWT.READ_ONLY);
		GridData bodyGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		bodyGridData.horizontalIndent = 12;
		header.setLayoutData(bodyGridData);
		header.setText(text);
		// With its caret removed, the read-only text shows no cursor.
		header.setCaret(null);
		header.setFont(UIUtils.getFontWithSizeAndStyle(header, SWT.BOLD, 1.1));
	}

	/**
	 * Appends one section to the body. With a title, the section goes inside a collapsible
	 * Expander whose state changes trigger a fresh scroll-height calculation; with a null title,
	 * it goes into a plain full-width composite.
	 */
	public void addSection(String title, NotificationMessage.AdditionalContent additionalContent)
	{

		List<NotificationMessage.AdditionalContent.RemediationAction> remediations = additionalContent.getRemediationActionsList();
		String content = additionalContent.getContent();
		Map<String, String> meta = additionalContent.getMetaMap();

		Composite rootComposite;

		// The same value is applied to the section grid's top and left margins.
		final int LEFT_MARGIN = 7; // same for top as well

		if (title != null)
		{
			Expander sectionExpander = new Expander(bodyComposite, SWT.TRANSPARENT, title);
			sectionExpander.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
			sectionExpander.setOnStateChange(this::updateScrolledCompositeMinHeight);
			rootComposite = sectionExpander.getBodyComposite();
		}
		else
		{
			rootComposite = new Composite(bodyComposite, SWT.TRANSPARENT);
			rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			rootComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		}

		// Two columns let plain buttons and the body text span a whole row, while a button with a
		// hint uses one cell and leaves the second for its hint icon.
		GridLayout sectionLayout = new GridLayout(2, false);
		sectionLayout.verticalSpacing = 10;
		sectionLayout.marginTop = LEFT_MARGIN;
		sectionLayout.marginLeft = LEFT_MARGIN;
		rootComposite.setLayout(sectionLayout);

		//
		// body content
		//
		StyledText bodyContent = new StyledText(rootComposite, SWT.WRAP | SWT.READ_ONLY);
		GridData bodyGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		bodyGridData.horizontalSpan = 2;
		bodyContent.setLayoutData(bodyGridData);
		bodyContent.setCaret(null);

		// determine if link exists and style if it does
		String url = meta.get("meta.url");

		// Link styling applies only when the meta URL is non-empty and appears in the content; in
		// every other case, including a missing "meta.url" entry, the content is shown unchanged.
		if (StringUtils.isNoneEmpty(url) && content.contains(url))
		{
			// one or more links exist
			StyledTextUtil.StyledTextContentBuilder styledTextContentBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder();

			// The browser service is looked up only when the link is clicked, and a URL that fails
			// to parse is logged as a warning without opening anything.
			styledTextContentBuilder.parseAndStyleLink(content, url, aVoid -> {

				try
				{
					// get the webBrowserService
					WebBrowserService webBrowserService = (WebBrowserService) EclipseIDE.getServiceProvider().getService(WebBrowserService.class);
					webBrowserService.browse(new URL(url));
				}
				catch (MalformedURLException e)
				{
					logger.warn("unable to open URL", e);
				}
			});

			styledTextContentBuilder.apply(bodyContent);

		}
		else
		{
			// no URL exists so set content as is
			bodyContent.setText(content);
		}

		//
		// remediation actions
		//
		for (NotificationMessage.AdditionalContent.RemediationAction action : remediations)
		{
			// Choose the button type for the remediation action
			switch (action.getId())
			{
				// Both contact actions get the same contact icon.
				case "remediation.contact.support":
				case "remediation.contact.sales":
					// Button with a left-aligned icon:
					addButtonWithImage(rootComposite, UIUtils.CONTACT_SUPPORT_ICON, action.getContent(), null, action.getId());
					break;
				// These ids produce the same plain button as the default case.
				case "remediation.retry.download":
				case "remediation.do.update":
					addButton(rootComposite, action.getContent(), action.getId());
					break;
				case "remediation.community.portal":
					// Button with a left-aligned icon:
					addButtonWithImage(rootComposite, UIUtils.COMMUNITY_PORTAL_ICON, action.getContent(), null, action.getId());
					break;
				// Only this action gets a hint icon, and its tooltip text comes from the
				// "ExportLogsToolTip" message.
				case "remediation.collect.diagnostics":
					// Button<gap> (?) with special hint logic:
					addButtonWithHint(rootComposite, action.getContent(), Messages.getMessage("ExportLogsToolTip"), action.getId());
					break;
				default:
					// default behavior:
					addButton(rootComposite, action.getContent(), action.getId());
			}
		}
	}

	private void addButton(Composite parent, String text, String remediationId)
	{
		addButtonWithImage(parent, null, text, null, remediationId);
	}

	private void addButtonWithHint(Composite parent, String text, String hintText, String remediationId)
	{
		addButtonWithImage(parent, null, text, hintText, remediationId);
	}

	private void addButtonWithImage(Composite parent, Image image, String text, String hintText, String remediationId)
	{
		Button remediationButton = new Button(parent, SWT.PUSH);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		// Without a hint the button spans both columns; with a hint it takes one column so the
		// icon fits beside it.
		gridData.horizontalSpan = hintText == null ? 2 : 1;
		remediationButton.setLayoutData(gridData);
		// The listener captures the bare remediation id, so the consumer receives the id and not
		// the counted map key.
		remediationButton.addListener(SWT.Selection, event -> onRemediationButtonClicked.accept(remediationId));
		remediationButton.setText(text);
		if (image != null)
		{
			remediationButton.setImage(image);
		}
		/*
		 * The size of a remediation button is set to fixed widthHint. They are limited by two values: SHORT_BUTTON_WIDTH
		 * and LONG_BUTTON_WIDTH.
		 */
		Point buttonSize = remediationButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The natural width decides the hint: at 120 px the button widens to 150, at 180 px to
		// 220, and at 260 px no hint is set, so it keeps its natural width.
		if (buttonSize.x <= SHORT_BUTTON_WIDTH)
		{
			gridData.widthHint = SHORT_BUTTON_WIDTH;
		}
		else if (buttonSize.x <= LONG_BUTTON_WIDTH)
		{
			gridData.widthHint = LONG_BUTTON_WIDTH;
		}
		remediationButtons.put(remediationId + ++buttonCount, remediationButton);

		if (hintText != null)
		{
			// Because the icon is created after the button, it fills the second cell of the
			// button's row.
			UIUtils.createHintIcon(parent, hintText);
		}
	}

	public void setLastResponseExportLogsLabelContent(boolean isSuccess, String message, String content)
	{
		try
		{
			// A fresh dialog is built and shown on the main thread on every call and replaces the
			// stored one; a failure reported through ExecutionException is logged, and no dialog
			// appears.
			Threading.runOnMainThread(input -> {
				exportLogsDialog = new ExportLogsDialog(isSuccess);
				// The dialog text is the content on success and the message on failure.
				exportLogsDialog.setExportLogStatus(isSuccess, isSuccess ? content : message);
				exportLogsDialog.setOpenFolderAction(onOpenFolderAction);
				exportLogsDialog.showDialog();
				return null;
			});
		}
		catch (ExecutionException e)
		{
			logger.error("Could not open up the export logs dialog: ", e);
		}
	}

	private void closeAction()
	{
		// The close action starts as a no-op until setOnCloseAction supplies one.
		onCloseAction.run();
	}
}
