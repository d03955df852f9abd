/*
 * Shows a configuration message popover whose body holds the parent class's tool tiles section
 * followed by a centered exit button, with header and intro text taken from message keys. The
 * usual close button is suppressed: doAddCloseButton adds nothing, and setOnCloseAction and
 * setCloseButtonVisible ignore their arguments, so the exit button's action is the only dismiss
 * path wired here. TestAccessor exposes the inherited header, intro and tiles widgets plus the
 * exit button for tests.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CodeSightConfigurationMessagePopoverViewImpl extends AbstractProductTilesContainerPopoverView
{

	private Button exitButton;
	/**
	 * Starts as a no-op, so clicking the exit button before any action is supplied does nothing.
	 */
	private Runnable onClickExitButtonAction = new EmptyRunnable();

	/*
	 * Test Accessor
	 */
	public class TestAccessor
	{
		public String getHeaderText()
		{
			return headerLabel.getText();
		}

		public Image getHeaderImage()
		{
			return headerIcon.getImage();
		}

		public String getIntroText()
		{
			return introText.getText();
		}

		/**
		 * Returns null if button is not visible!
		 */
		public String getButtonTextIfVisible()
		{
			// The button only exists once createBodySection has run, so this yields null both
			// before that and while the button is hidden.
			return exitButton != null && exitButton.getVisible() ? exitButton.getText() : null;
		}

		public Composite getToolsTilesComposite()
		{
			return toolTilesComposite;
		}

		public Button getExitButton()
		{
			return exitButton;
		}
	}

	public CodeSightConfigurationMessagePopoverViewImpl(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	void createBodySection(Composite baseComposite)
	{
		Composite bodySection = new Composite(baseComposite, SWT.NONE);
		bodySection.setLayout(new GridLayout(1, false));
		bodySection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Copies the popover's background so the body section blends with it.
		bodySection.setBackground(getBackground());

		createToolTilesSection(bodySection);

		// Create the exit button and handle its action:
		exitButton = new Button(bodySection, SWT.FLAT);
		exitButton.setText(Messages.getMessage("CloseButton"));
		exitButton.setVisible(true);
		GridData buttonLayoutData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		exitButton.setLayoutData(buttonLayoutData);
		// The listener reads the field at click time, so an action set after the body is built
		// still takes effect.
		exitButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onClickExitButtonAction.run();
			}
		});

	}

	// ##################################################################
	// take away the close button; just use the exit button

	public void setOnClickExitButtonAction(Runnable onClickExitButtonAction)
	{
		// Replaces the previous action; only the most recent one runs on a click.
		this.onClickExitButtonAction = onClickExitButtonAction;
	}

	public void setOnCloseAction(Runnable onCloseAction)
	{
		// do nothing
	}

	public void setCloseButtonVisible(boolean isVisible)
	{
		// do nothing
	}

	@Override
	String getHeaderText()
	{
		return Messages.getMessage("CodeSightConfigurationTitle");
	}

	@Override
	String getIntroText()
	{
		return Messages.getMessage("CodeSightConfigurationIntro");
	}

	/**
	 * Left empty so the base class places no close button in the container.
	 */
	@Override
	void doAddCloseButton(Composite container)
	{
		// do not add close button
	}

	public TestAccessor getTestAccessor()
	{
		return new TestAccessor();
	}

}
