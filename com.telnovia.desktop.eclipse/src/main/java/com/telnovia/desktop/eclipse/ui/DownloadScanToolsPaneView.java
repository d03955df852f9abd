/*
 * A pane that shows progress after authentication was accepted, with a thumbs-up header, a title
 * and a content line taken from notifications, and a spinning progress icon. The constructor
 * builds all widgets once. updateContent later fills the two labels on the UI thread from the
 * first additional content of a notification. A close label runs a replaceable callback, and the
 * pane disposes its spinner when the pane itself is disposed.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.DownloadPopoverView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DownloadScanToolsPaneView extends Composite implements DownloadPopoverView {
	
	private String title;
	private Label closeButton;
	private String content;
	/**
	 * The no-op default means clicking close before setOnCloseAction is called has no effect.
	 */
	private Runnable onCloseAction = new EmptyRunnable();
	private Label titleLabel;
	private Label contentLabel;
	private AnimatedSpinner progressSpinner;

	private static final CSLogger logger = Logger.getLogger(DownloadScanToolsPaneView.class.getName());

	public DownloadScanToolsPaneView(Composite parent, int style) {
		super(parent, style);

		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));
		
		constructContent();
		layout();

		addDisposeListener(e -> {
			// The spinner is disposed explicitly together with the pane.
			progressSpinner.dispose();
		});
	}
		
	/**
	 * The pane takes its data only from updateContent, so the model is ignored.
	 */
	@Override
	public void setModel(Model model) {
		// intentionally empty
	}

	@Override
	public void updateContent(NotificationMessage notificationMessage){
		try {
			Threading.runOnMainThread(ignored -> {
				// Notifications without additional content leave the current title and content
				// unchanged.
				if (notificationMessage.hasAdditionalContent()) 
				{
					this.title =notificationMessage.getFirstContentTitle();
					// Only the first item of the additional content list is shown; any others are
					// ignored.
					this.content =notificationMessage.getAdditionalContentList().get(0).getContent();
					
					titleLabel.setText(title);
					// requestLayout lets the labels resize to the new text, which may be longer
					// than the empty text they started with.
					titleLabel.requestLayout();


					contentLabel.setText(content);
					contentLabel.requestLayout();
				}
				return null;
			});
		} catch (ExecutionException e) {
			logger.warn("Error occurred while updating content");
		}
	}
	

	public void setOnCloseAction(Runnable onCloseAction) {
		this.onCloseAction = onCloseAction;
	}
	
	private void constructContent() {
		Composite topComposite = new Composite(this, SWT.NONE);
		// Two columns: the header composite on the left takes the spare width, and the close label
		// sits on the right.
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		topComposite.setBackground(getBackground());

		Composite headerComposite = new Composite(topComposite, SWT.NONE);
		headerComposite.setLayout(new GridLayout(1, false));
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		headerComposite.setBackground(getBackground());

		// The click is routed through closeAction, so a callback set later by setOnCloseAction is
		// still the one that runs.
		closeButton = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);
		title="";
		content="";

		Composite rootComposite = new Composite(this, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new RestrictedWidthLayout());
		rootComposite.setBackground(getBackground());

		Composite restrictedWidthComposite = new Composite(rootComposite, SWT.NONE);
		restrictedWidthComposite.setLayout(new GridLayout());
		restrictedWidthComposite.setBackground(getBackground());

		CLabel authAcceptedLabel = new CLabel(restrictedWidthComposite,  SWT.NONE);
		authAcceptedLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		authAcceptedLabel.setImage(UIUtils.getThumbsUpIcon());
		authAcceptedLabel.setFont(UIUtils.getFontTitle3WithStyle(authAcceptedLabel, SWT.NORMAL));
		authAcceptedLabel.setText(Messages.getMessage("DownloadScanToolsComponentAuthAcceptedLabelText"));



		titleLabel = new Label(restrictedWidthComposite, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		titleLabel.setFont(UIUtils.getFontTitle3WithStyle(titleLabel,SWT.BOLD ));
		
		contentLabel = new Label(restrictedWidthComposite, SWT.NONE);	
		contentLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		contentLabel.setFont(UIUtils.getFontTitle3WithStyle(contentLabel,SWT.NORMAL ));
		
		// The 32 by 32 spinner also gets matching size hints so the grid keeps that size, plus a
		// 10-pixel gap above it.
		progressSpinner = new AnimatedSpinner(restrictedWidthComposite, SWT.NONE, false, 32, 32);
		GridData progressSpinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		progressSpinnerGridData.widthHint = 32;
		progressSpinnerGridData.heightHint = 32;
		progressSpinnerGridData.verticalIndent = 10;
		progressSpinner.setBackground(getBackground());
		progressSpinner.setLayoutData(progressSpinnerGridData);
	}


	private void closeAction() {
		onCloseAction.run();
	}

	@Override
	public void setCloseButtonVisible(boolean isVisible) {
		try {
			Threading.runOnMainThread(ignored -> {
				// Visibility is set on the UI thread, so this method can be called from other
				// threads; a failure is only logged.
				closeButton.setVisible(isVisible);
				return null;
			});
		} catch (ExecutionException e) {
			logger.warn("Error occurred setting close button to " + (isVisible ? "visible" : "hidden"), e);
		}
	}

	
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}
	
	/**
	 * Test accessor
	 */
	public class TestAccessor {
		public String getTitle() {
			return DownloadScanToolsPaneView.this.title;
		}
		public String getContent() {
			return DownloadScanToolsPaneView.this.content;
		}
		public AnimatedSpinner getProgressSpinner() {
			return DownloadScanToolsPaneView.this.progressSpinner;
		}
		public void invokeCloseAction() {
			// Lets tests trigger the close callback without simulating a click on the close label.
			closeAction();
		}
	}		
}
