package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.eclipse.ui.util.TextUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Special Canvas that functions like a Label, but allows for custom borders. Accepts a text and a style using the SWT
 * alignment styles: RIGHT, LEFT, and CENTER. This style also handles the passed style values for mirroring.
 *
 */
public class BorderLabel extends Canvas {

	private String text;
	private int borderThickness;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private int style;

	/**
	 * Constructor to create a BorderLabel with a set style (alignment) and an empty text
	 *
	 * @param parent parent composite (cannot be null)
	 * @param style alignment style used for drawing the text
	 */
	public BorderLabel(Composite parent, int style) {
		super(parent, style);
		borderThickness = 1;
		marginLeft = 1;
		marginTop = 1;
		marginRight = 1;
		marginBottom = 1;
		paddingLeft = 1;
		paddingTop = 1;
		paddingRight = 1;
		paddingBottom = 1;
		this.style = style;
		text = ""; // GEN-LOCALIZE IGNORE
		// All drawing happens in the paint listener; setters only update fields and request a
		// redraw.
		addPaintListener(e -> paintControl(e));
	}

	/**
	 * Constructor to create a BorderLabel with specified alignment style and text
	 *
	 * @param parent parent composite (cannot be null)
	 * @param style alignment style used for drawing the text
	 * @param text the text to be drawn
	 */
	public BorderLabel(Composite parent, int style, String text) {
		super(parent, style);
		borderThickness = 1;
		marginLeft = 1;
		marginTop = 1;
		marginRight = 1;
		marginBottom = 1;
		paddingLeft = 1;
		paddingTop = 1;
		paddingRight = 1;
		paddingBottom = 1;
		this.style = style;
		this.text = text;
		addPaintListener(e -> paintControl(e));
	}

	/**
	 * Paints the text and border using the set text, alignment style, and border thickness.
	 *
	 * WARNING: This method should not be called directly. Test suites should indirectly call it using SWT methods. For
	 * example:
	 *
	 * <pre>
	 * Sample:
	 * <code>
	 *	Shell shell = new Shell();
	 *	BorderLabel borderLabel = new BorderLabel(shell, SWT.LEFT, "text")
	 *	ControlUtils.forceDraw(shell);
	 * </code>
	 * </pre>
	 *
	 * @param e the PaintEvent received by the PaintListener, gives access to the GC used for drawing
	 */
	private void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point rect = getSize();

		// Clears the whole control with the background colour so earlier text or border does not
		// show through.
		gc.fillRectangle(0, 0, rect.x, rect.y);
		gc.setLineWidth(borderThickness);

		// With margins of 1 on a 100-wide control, the border spans 98 pixels starting at x=1.
		int borderWidth = rect.x - marginLeft - marginRight;
		int borderHeight = rect.y - marginTop - marginBottom;

		// Offset for aligning the rectangle lines along the pixel, not between.
		if (borderThickness % 2 == 1) {
			// Odd line widths are centred on a pixel, so shrinking by one keeps the right and
			// bottom edges inside the control.
			borderWidth -= 1;
			borderHeight -= 1;
		}

		gc.drawRectangle(marginLeft, marginTop, borderWidth, borderHeight);

		int availableWidth = rect.x - marginLeft - paddingLeft - paddingRight - marginRight;
		int availableHeight = rect.y - marginTop - paddingTop - paddingBottom - marginBottom;

		// Text is cut to fit between the paddings, so a narrow label shows a truncated string
		// rather than overflowing the border.
		String trimmedString = TextUtils.rightTruncateString(text, gc, availableWidth);
		Point textExtent = gc.textExtent(trimmedString);
		int textStartX = marginLeft + paddingLeft;
		// Vertically centred within the padded area; e.g. available height 20 and text height 14
		// starts the text 3 pixels down.
		int textStartY = marginTop + paddingTop + (availableHeight - textExtent.y) / 2;

		// CENTER is tested before RIGHT, so if both bits are set the text is centred; LEFT needs
		// no offset.
		if ((style & SWT.CENTER) != 0) {
			textStartX += (availableWidth - textExtent.x) / 2;
		} else if ((style & SWT.RIGHT) != 0) {
			textStartX += availableWidth - textExtent.x;
		}

		gc.drawText(trimmedString, textStartX, textStartY, true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Borders the size of the underlying text.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		// Measures the full, untruncated text, so the preferred size fits it without truncation.
		Point textExtent = gc.textExtent(text);
		gc.dispose();

		int preferredWidth = textExtent.x + marginLeft + paddingLeft + paddingRight + marginRight;
		int preferredHeight = textExtent.y + marginTop + paddingTop + paddingBottom + marginBottom;
		int width = preferredWidth;
		int height = preferredHeight;

		// Hints only shrink the size below the preferred one; a larger hint is ignored.
		if (wHint != SWT.DEFAULT && wHint < preferredWidth) {
			width = wHint;
		}

		if (hHint != SWT.DEFAULT && hHint < preferredHeight) {
			height = hHint;
		}

		Point size = new Point(width, height);
		// Second dispose of the same GC, already released above.
		gc.dispose();
		return size;
	}

	/**
	 * Sets the thickness of the border. If the thickness is negative, it will be resolved to 0 (no border) without a
	 * redraw.
	 *
	 * @param thickness the thickness of the border
	 */
	public void setBorderThickness(int thickness) {
		if (thickness < 0) {
			// Negative thickness is clamped to 0 with no redraw, so the old border stays on screen
			// until the next paint.
			borderThickness = 0;
		} else {
			borderThickness = thickness;
			redraw();
		}
	}

	/**
	 * Gets the thickness of the border of the BorderLabel
	 *
	 * @return borderThickness
	 */
	public int getBorderThickness() {
		return borderThickness;
	}

	/**
	 * Sets the margin that surrounds the border of this label.
	 * <p>
	 * This function is used like CSS. It starts with the left value, and proceeds clockwise like so:
	 * </p>
	 * <p>
	 * <blockquote> left → top → right → bottom </blockquote>
	 * </p>
	 *
	 * @param left margin on the left of the border
	 * @param top margin on the top of the border
	 * @param right margin on the right of the border
	 * @param bottom margin on the bottom of the border
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		redraw();
	}

	/**
	 * Sets the padding between the border and the text. The order of values follow the CSS style order of left, top,
	 * right, in clockwise fashion: left → top → right → bottom
	 *
	 * @param left padding on the left of the text
	 * @param top padding on the top of the text
	 * @param right padding on the right of the text
	 * @param bottom padding on the bottom of the text
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		redraw();
	}

	/**
	 * Sets the text and triggers a redraw.
	 *
	 * @param newText the text to be set
	 */
	public void setText(String newText) {
		text = newText;
		redraw();
	}

	/**
	 * Gets the text that is drawn
	 *
	 * @return text
	 */
	public String getText() {
		return text;
	}
}
