package com.telnovia.desktop.eclipse.ui.util;

import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;

/**
 * General text util
 */
public class TextUtils
{
	private static final String ELLIPSIS = "...";

	/**
	 * Truncates the string to fit within the max width
	 *
	 * @param input
	 *            the input text
	 * @param gc
	 *            the GC to truncate with
	 * @param maxWidth
	 *            the allotted width
	 * @return the input, or its start followed by an ellipsis if it is too wide
	 */
	public static String rightTruncateString(String input, GC gc, int maxWidth)
	{
		int currentWidth = gc.textExtent(input).x;
		if (currentWidth <= maxWidth) {
			return input;
		}

		int ellipsisWidth = gc.textExtent(ELLIPSIS).x;
		// This estimates the character count proportionally to the width, counting the ellipsis in
		// both the length and the width. For 20 characters at 200px, a 15px ellipsis and a
		// maxWidth of 100, the result is 23*100/215 = 10 characters, meaning 7 from the input plus
		// "...". The result is an estimate, so it can still be slightly too wide.
		int newLength = (input.length() + ELLIPSIS.length()) * maxWidth / (currentWidth + ellipsisWidth);
		// When the room is too small for even one input character plus the ellipsis, only the
		// ellipsis is returned.
		if (newLength < ELLIPSIS.length()) {
			return ELLIPSIS;
		}

		return input.substring(0, newLength - ELLIPSIS.length()) + ELLIPSIS;
	}

	/**
	 * Truncates the string to fit within the max width
	 *
	 * @param input
	 *            the input text
	 * @param gc
	 *            the GC to truncate with
	 * @param maxWidth
	 *            the allotted width
	 * @return the input, or an ellipsis followed by its end if it is too wide
	 */
	public static String leftTruncateString(String input, GC gc, int maxWidth)
	{
		int currentWidth = gc.textExtent(input).x;
		if (currentWidth <= maxWidth) {
			return input;
		}

		int ellipsisWidth = gc.textExtent(ELLIPSIS).x;
		int newLength = (input.length() + ELLIPSIS.length()) * maxWidth / (currentWidth + ellipsisWidth);
		if (newLength < ELLIPSIS.length()) {
			return ELLIPSIS;
		}

		// This keeps the last newLength-3 characters, the mirror image of right truncation.
		return ELLIPSIS + input.substring(input.length() - (newLength - ELLIPSIS.length()));
	}

	/**
	 * Gets the width (in px) of a string
	 *
	 * @param string
	 *            the string to measure
	 * @param label
	 *            the control the text will be added to
	 * @return the width of the string in pixels
	 */
	public static int getStringWidth(String string, Drawable label)
	{
		// The GC is created and disposed here because this method owns it.
		GC gc = new GC(label);
		int length = gc.textExtent(string).x;
		gc.dispose();
		return length;
	}

	/**
	 * @return the universal string for an ellipsis (...)
	 */
	public static String getEllipsis()
	{
		return ELLIPSIS;

	}
}
