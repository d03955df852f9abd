package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Expander control that can be expanded or collapsed with a click. Has a text control by default and
 * other controls can be easily added in an expanded state via the bodyComposite field.
 *
 */
public class Expander extends Composite {

	private Composite headerComposite;
	private StyledText headerStyledText;
	private Label expandArrowLabel;
	private Composite bodyComposite;

	private boolean expanded;
	/**
	 * Created and owned by this Expander and disposed with it, unlike a font passed to
	 * setHeaderFont, which the caller still owns.
	 */
	private final Font defaultHeaderFont;
	private final Color headerColor;
	private Runnable onStateChange = new EmptyRunnable();

	/**
	 * Constructor to create the expander with a text and a collapsed initial state.
	 *
	 * @param parent the parent composite
	 * @param style the style of the expander
	 * @param headerText the text to show on the header
	 */
	public Expander(Composite parent, int style, String headerText) {
		this(parent, style, headerText, false);
	}

	/**
	 * Constructor to create the expander with a text and the given initial state.
	 *
	 * @param parent the parent composite
	 * @param style the style of the expander
	 * @param headerText the text to show on the header
	 * @param startExpanded true to create the expander initially expanded; false to create it initially collapsed.
	 */
	public Expander(Composite parent, int style, String headerText, boolean startExpanded) {
		super(parent, style);
		// Read by setExpanderArrowIcon and the body setup below, so it must be set before either
		// runs.
		expanded = startExpanded;

		GridLayout rootLayout = new GridLayout(1, false);
		rootLayout.verticalSpacing = 0;
		setLayout(rootLayout);
		// The Expander sets its own layout data, which assumes the parent uses a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		headerComposite = new Composite(this, SWT.NONE);
		GridLayout headerLayout = new GridLayout(2, false);
		headerLayout.marginLeft = 7;
		headerComposite.setLayout(headerLayout);
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// A fixed light grey that does not follow the current theme; this Expander owns it and
		// disposes it with itself.
		headerColor = new Color(getDisplay(), new RGB(240, 240, 240));
		headerComposite.setBackground(headerColor);
		headerComposite.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		headerStyledText = new StyledText(headerComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
		headerStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerStyledText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		// Removing the caret keeps the read-only header from looking editable.
		headerStyledText.setCaret(null);

		headerStyledText.setText(headerText);
		headerStyledText.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		// use a slightly larger font than the default
		FontData fontData = getFont().getFontData()[0];
		// Two points larger than the inherited font, in plain style.
		defaultHeaderFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 2, SWT.NONE));
		headerStyledText.setFont(defaultHeaderFont);

		expandArrowLabel = new Label(headerComposite, SWT.TRANSPARENT);
		expandArrowLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		expandArrowLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

		setExpanderArrowIcon();

		bodyComposite = new Composite(this, SWT.TRANSPARENT);
		bodyComposite.setVisible(expanded);
		GridLayout bodyLayout = new GridLayout(1, false);
		bodyLayout.marginHeight = 10;
		bodyLayout.marginWidth = 12;
		bodyComposite.setLayout(bodyLayout);
		GridData bodyGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Besides hiding the body, exclude drops it from the GridLayout so a collapsed body takes
		// no space.
		bodyGridData.exclude = !expanded;
		bodyComposite.setLayoutData(bodyGridData);
		bodyComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

		// create listener to expand/collapse when header is clicked
		MouseAdapter toggleAdaptor = new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Any mouse-up on the header, its text or its arrow toggles the state, with no
				// check of button or position.
				expanded = !expanded;

				setExpanderArrowIcon();

				bodyComposite.setVisible(expanded);
				((GridData) bodyComposite.getLayoutData()).exclude = !expanded;
				// Asks ancestors to lay out again so the parent grows or shrinks around the body.
				bodyComposite.requestLayout();

				// Runs after the layout request, so the callback sees the new expanded state; a
				// null action set via setOnStateChange would throw here.
				onStateChange.run();
			}
		};

		// The same listener goes on all three header controls because mouse events on a child do
		// not reach the parent composite.
		headerComposite.addMouseListener(toggleAdaptor);
		expandArrowLabel.addMouseListener(toggleAdaptor);
		headerStyledText.addMouseListener(toggleAdaptor);

		addDisposeListener(e -> {
			defaultHeaderFont.dispose();
			headerColor.dispose();
		});
	}

	/**
	 * Sets the header text of the Expander
	 *
	 * @param text the text to set the header to
	 */
	public void setHeaderText(String text) {
		headerStyledText.setText(text);
	}

	/**
	 * Sets the header font
	 *
	 * @param font the font to set on the header text
	 */
	public void setHeaderFont(Font font) {
		headerStyledText.setFont(font);
	}

	/**
	 * Gets the main composite used for the body. This composite is only displayed when the Expander is expanded. Controls
	 * can be placed into this composite to display them when expanded.
	 *
	 * @return composite used for the body of the Expander
	 */
	public Composite getBodyComposite() {
		return bodyComposite;
	}

	/**
	 * Sets the action to run when the expander's state changes.
	 *
	 * @param action the action to run on state change
	 */
	public void setOnStateChange(Runnable action) {
		onStateChange = action;
	}

	/**
	 * Sets the correct expander arrow icon based on whether the expander is expanded or collapsed
	 */
	// @formatter:off
	private void setExpanderArrowIcon() {
		expandArrowLabel.setImage(expanded ? UIUtils.EXPANDER_EXPANDED_ICON : UIUtils.EXPANDER_COLLAPSED_ICON);
	}
	// @formatter:on

	/**
	 * Retrieves an accessor for test-related data and methods for unit tests.
	 *
	 * @return an accessor to retrieve test data and run test methods.
	 */
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Test accessor that is passed to test classes to be able to retrieve data not normally accessible, either through
	 * public accessors or otherwise.
	 */
	public class TestAccessor {

		private TestAccessor() {
		}

		/**
		 * Gets the composite used for the header
		 *
		 * @return header composite that contains the styled text header and expander arrow label
		 */
		public Composite getHeaderComposite() {
			return headerComposite;
		}

		/**
		 * Gets the StyledText that is on the left side of the header
		 *
		 * @return styled text used for the header text
		 */
		public StyledText getHeaderStyledText() {
			return headerStyledText;
		}

		/**
		 * Gets the label used for the arrow icon that is on the right side
		 *
		 * @return the arrow label used for the arrow icon
		 */
		public Label getHeaderArrowLabel() {
			return expandArrowLabel;
		}

		/**
		 * Gets the current state of the expanded field
		 *
		 * @return true if the expander is expanded and false if it is collapsed
		 */
		public boolean isExpanded() {
			return expanded;
		}
	}
}
