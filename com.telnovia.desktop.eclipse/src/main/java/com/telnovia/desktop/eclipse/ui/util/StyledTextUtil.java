package com.telnovia.desktop.eclipse.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A collection of utility methods to help deal with {@link StyledText} objects.
 */
public class StyledTextUtil
{

	public enum StyleFlags
	{
		Bold, Italic, Underline, Monospaced, Error, Highlight, Success
	}

	/**
	 * Provides a basic and fluid pattern for building up {@link StyledText} content and styles in
	 * an organized and straightforward approach. The content and style for each block of text is
	 * specified with one of the add* methods, and the result is set onto a {@link StyledText} with
	 * {@link #apply(StyledText)}.
	 */
	public static class StyledTextContentBuilder
	{

		private StringBuilder combinedText = new StringBuilder();
		private ArrayList<Integer> ranges = new ArrayList<>();
		ArrayList<StyleRange> styles = new ArrayList<>();
		private boolean hasAtLeastOneLink = false;
		private boolean hasAtLeastOneImage = false;
		private boolean hasAtLeastOneColor = false;

		private StyleRange boldStyle;
		private StyleRange italicStyle;
		private StyleRange underlinedStyle;

		// Typed keys for setting data onto a StyledText object to represent having already
		// listened to those specific events
		private static final String PAINT_OBJECT_LISTENER_ID = "paintObjectListenerId";
		private static final String LINK_MOUSE_UP_LISTENER_ID = "linkMouseUpListenerId";
		private static final String THEME_CHANGE_LISTENER_ID = "themeChangeListenerId";

		/**
		 * The private constructor prevents external classes from instantiating this. Use the newBuilder() method.
		 */
		private StyledTextContentBuilder()
		{
		}

		public static StyledTextContentBuilder newBuilder()
		{
			return new StyledTextContentBuilder();
		}

		/**
		 * Adds unstyled text to the {@link StyledText}.
		 *
		 * @param text the non-null-or-empty text to display
		 * @return this
		 */
		public StyledTextContentBuilder addUnstyledText(String text)
		{
			combinedText.append(text);
			return this;
		}

		/**
		 * Adds bold text to the {@link StyledText}.
		 *
		 * @param text the non-null-or-empty text to display
		 * @return this
		 */
		public StyledTextContentBuilder addBoldText(String text)
		{
			appendStyleRange(text, getBoldStyle());
			return this;
		}

		/**
		 * Adds italic text to the {@link StyledText}.
		 *
		 * @param text the non-null-or-empty text to display
		 * @return this
		 */
		public StyledTextContentBuilder addItalicText(String text)
		{
			appendStyleRange(text, getItalicStyle());
			return this;
		}

		/**
		 * Adds underlined text to the {@link StyledText}.
		 *
		 * @param text the non-null-or-empty text to display
		 * @return this
		 */
		public StyledTextContentBuilder addUnderlinedText(String text)
		{
			appendStyleRange(text, getUnderlinedStyle());
			return this;
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param image      the non-null image to add in.
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the StyledTextUtil.TestAccessor class.
		 * @return this
		 * @deprecated use {@link #addImage(String, ImageKey)} instead.
		 */
		@Deprecated
		public StyledTextContentBuilder addImage(Image image, String identifier)
		{
			return addImage(image, identifier, 0);
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param image      the non-null image to add in.
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the
		 *                   StyledTextUtil.TestAccessor class.
		 * @param extraAscent is the space (in pixels) to reserve above the baseline.
		 * @return this
		 * @deprecated use {@link #addImage(String, ImageKey, int)} instead.
		 */
		@Deprecated
		public StyledTextContentBuilder addImage(Image image, String identifier, int extraAscent)
		{
			return addImage(image, identifier, extraAscent, 0);
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param image      the non-null image to add in.
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the
		 *                   StyledTextUtil.TestAccessor class.
		 * @param extraAscent is the space (in pixels) to reserve above the baseline.
		 * @param extraDescent is the space (in pixels) to reserve below the baseline.
		 * @return this
		 * @deprecated use {@link #addImage(String, ImageKey, int, int)} instead.
		 */
		@Deprecated
		public StyledTextContentBuilder addImage(Image image, String identifier, int extraAscent,
														   int extraDescent)
		{
			StyleRange imageStyle = new StyleRange();
			imageStyle.data = new ImageStyleData(identifier, image);
			Rectangle rect = image.getBounds();
			// The ascent is the image height plus the extra space, and the advance is the image
			// width. A 16x16 image with extraAscent 2 reserves an ascent of 18 and a width of 16.
			imageStyle.metrics = new GlyphMetrics(rect.height + extraAscent, extraDescent, rect.width);
			// Two spaces are appended but only the first is styled, so the image glyph takes one
			// character and the second space separates it from the text that follows. For example,
			// after "ab" the image range is (2, 1) and the text becomes "ab  ".
			appendStyleRange("  ", 1, imageStyle);
			hasAtLeastOneImage = true;
			return this;
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the
		 *                   StyledTextUtil.TestAccessor class.
		 * @param imageKey the image key
		 * @return this
		 */
		public StyledTextContentBuilder addImage(String identifier, ImageKey imageKey)
		{
			return addImage(identifier, imageKey, 0);
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the
		 *                   StyledTextUtil.TestAccessor class.
		 * @param imageKey the image key
		 * @param extraAscent is the space (in pixels) to reserve above the baseline.
		 * @return this
		 */
		public StyledTextContentBuilder addImage(String identifier, ImageKey imageKey, int extraAscent)
		{
			return addImage(identifier, imageKey, extraAscent, 0);
		}

		/**
		 * Adds the given image to the {@link StyledText} at the coordinates of the end of the previously added text.
		 *
		 * @param identifier a non-null, non-empty identifier used to reference this image by in the JUnit-style pattern of the
		 *                   StyledTextUtil.TestAccessor class.
		 * @param imageKey the image key
		 * @param extraAscent is the space (in pixels) to reserve above the baseline.
		 * @param extraDescent is the space (in pixels) to reserve below the baseline.
		 * @return this
		 */
		public StyledTextContentBuilder addImage(String identifier, ImageKey imageKey, int extraAscent,
														   int extraDescent)
		{
			StyleRange imageStyle = new StyleRange();
			imageStyle.data = new ImageStyleData(identifier, imageKey);
			Rectangle rect = ImageUtils.getImage(imageKey).getBounds();
			// The metrics are sized from the image the key resolves to now. The paint listener
			// resolves the key again at draw time, so a key that later maps to a different size is
			// drawn using the old metrics.
			imageStyle.metrics = new GlyphMetrics(rect.height + extraAscent, extraDescent, rect.width);
			appendStyleRange("  ", 1, imageStyle);
			hasAtLeastOneImage = true;
			return this;
		}

		/**
		 * Adds a link to the {@link StyledText}.
		 *
		 * @param displayText the non-null text to show styled as a link
		 * @param identifier  a non-null, non-empty identifier for the link; it is passed to the link action when the link is clicked.
		 * @param linkAction  the non-null action called when the link is clicked
		 * @return this
		 */
		public StyledTextContentBuilder addLink(String displayText, String identifier, Consumer<String> linkAction)
		{
			StyleRange linkStyle = new StyleRange();
			linkStyle.underline = true;
			linkStyle.underlineStyle = SWT.UNDERLINE_LINK;
			linkStyle.foreground = ColorUtils.getColor("com.telnovia.desktop.eclipse.preferences.colors.HYPERLINK");
			// LinkStyleData extends ColorStyleData, so the theme listener also recolors links
			// using the hyperlink key.
			linkStyle.data = new LinkStyleData(identifier, linkAction);
			appendStyleRange(displayText, linkStyle);
			hasAtLeastOneLink = true;
			hasAtLeastOneColor = true;
			return this;
		}


		/**
		 * Parses a string and adds a link to the {@link StyledText}.
		 *
		 * @param string a non-null text string to parse
		 * @param link a non-null substring to look for in the string and style as a link
		 * @param linkAction the non-null action called when the link is clicked
		 * @return this
		 */
		public StyledTextContentBuilder parseAndStyleLink(String string, String link, Consumer<String> linkAction) {
			// Empty or unmatched input adds nothing, not even the plain string.
			if (StringUtils.isEmpty(string) || StringUtils.isEmpty(link)) {
				return this;
			}
			if (!string.contains(link)) {
				return this;
			}
			int startIndexOfLink = string.indexOf(link);
			// This is the inclusive index of the last character of the link. Only the first
			// occurrence becomes a link. For "see docs here" and "docs", the start is 4, the end
			// is 7 and the tail is " here".
			int endIndexOfLink = startIndexOfLink + link.length() - 1;
			addUnstyledText(string.substring(0, startIndexOfLink));
			addLink(link, link, linkAction);
			addUnstyledText(string.substring(endIndexOfLink + 1));
			return this;
		}


		/**
		 * Adds colored text to the {@link StyledText}.
		 *
		 * @param text   the non-null-or-empty text to display colored
		 * @param colour the non-null color to show the text with
		 * @return this
		 * @deprecated a color set this way does not follow theme changes. Use
		 * {@link #addSimpleStyledText(Composite, String, StyleFlags...)} with a color flag instead.
		 */
		@Deprecated
		public StyledTextContentBuilder addColouredText(String text, Color colour)
		{
			StyleRange colourStyle = new StyleRange();
			colourStyle.foreground = colour;
			appendStyleRange(text, colourStyle);
			return this;
		}

		/**
		 * Adds simple (i.e. - not a custom color) style to {@link StyledText}
		 * @param composite the composite to track lifetime of additional fonts if needed
		 * @param text text to be displayed
		 * @param flags styles to be applied to the text
		 * @return this
		 */
		public StyledTextContentBuilder addSimpleStyledText(Composite composite, String text, StyleFlags... flags) {
			return addSimpleStyledText(composite, text, Arrays.asList(flags));
		}

		/**
		 * Adds simple (i.e. - not a custom color) style to {@link StyledText}
		 *
		 * @param composite the composite to track lifetime of additional fonts if needed
		 * @param text text to be displayed
		 * @param flags styles to be applied to the text
		 * @return this
		 */
		public StyledTextContentBuilder addSimpleStyledText(Composite composite, String text, List<StyleFlags> flags) {
			// An empty flag list adds no style range at all, so the text inherits the widget
			// defaults.
			if (flags.isEmpty()) {
				return addUnstyledText(text);
			}
			StyleRange style = new StyleRange();

			//set font info
			Font font = null;
			int fontStyle = SWT.NORMAL;
			if (flags.contains(StyleFlags.Monospaced)) {
				font = JFaceResources.getTextFont();
			}
			//style it
			for (StyleFlags flag : flags) {
				switch (flag) {
				case Bold:
					fontStyle |= SWT.BOLD;
					break;
				case Italic:
					fontStyle |= SWT.ITALIC;
					break;
				case Underline:
					style.underline = true;
					break;
				case Error:
					addColorToSimpleStyle(style, "com.telnovia.desktop.eclipse.preferences.colors.ERROR_TEXT");
					break;
				case Highlight:
					addColorToSimpleStyle(style, "com.telnovia.desktop.eclipse.preferences.colors.HIGHLIGHT_TEXT");
					break;
				case Success:
					addColorToSimpleStyle(style, "com.telnovia.desktop.eclipse.preferences.colors.SUCCESS_TEXT");
					break;
				//note - monospaced is handled above through the font
				default:
					break;
				}
			}
			if (font == null) {
				style.fontStyle = fontStyle;
			} else {
				// With no bold or italic flag, the shared text font is used as it is. Otherwise a
				// derived font is created and disposed together with the composite, because this
				// code created it and owns it.
				if (fontStyle == SWT.NORMAL) {
					style.font = font;
				} else {
					FontData[] data = font.getFontData();
					// Only the first FontData entry is restyled and used for the new font.
					data[0].setStyle(fontStyle);
					final Font newFont = new Font(font.getDevice(), data[0]);
					style.font = newFont;
					composite.addDisposeListener(e -> newFont.dispose());
				}
			}
			appendStyleRange(text, style);
			return this;
		}

		/**
		 * Applies a color that supports themes to a style. This is generally done through a key to a constant
		 * string id, as opposed to a specific color value.
		 * @param style the style instance to apply the color to
		 * @param key the ID key for the color
		 */
		private void addColorToSimpleStyle(StyleRange style, String key)
		{
			style.foreground = ColorUtils.getColor(key);
			// This method sets the foreground color directly. Which itself is useless to be able to change a
			// color based on the theme change. Since that value is just a color.
			// In order for the color to be changed, a key representing the color must be stored.
			// In other words, instead of storing the color Red, which is just a color, this method needs to
			// store the color ID from the colors preference page for a color like "HIGHLIGHT_TEXT". Then when
			// the theme is changed, this object can retrieve that new color in a dynamic manner.
			if (style.foreground != null) {
				// The key is stored only when the color was resolved. A missing color leaves the
				// data unset, so the theme listener never touches that range.
				style.data = new ColorStyleData(key);
				hasAtLeastOneColor = true;
			}
		}

		/**
		 * Sets up the StyledText with the combined content built up and remembers the styles needed to render the output.
		 *
		 * @param output the non-null StyledText to apply the content and styles to.
		 */
		public void apply(StyledText output)
		{
			// The listener is attached only once per StyledText. It is marked through widget data,
			// so calling apply again on the same widget does not stack up duplicate painters.
			if (hasAtLeastOneImage && !(output.getData(PAINT_OBJECT_LISTENER_ID) instanceof PaintObjectListener)) {
				PaintObjectListener paintObjectListener = event -> {
					StyleRange imageStyle = event.style;
					Object data = imageStyle.data;
					if (data instanceof ImageStyleData) {
						final ImageStyleData styleData = (ImageStyleData) data;
						Image image;
						if (styleData.image == null) {
							image = ImageUtils.getImage(styleData.key);
						} else {
							image = styleData.image;
						}
						// A disposed image is skipped silently instead of being drawn.
						if (!image.isDisposed()) {
							int x = event.x;
							// The top of the image is aligned to the reserved ascent. For a line
							// ascent of 12 and a glyph ascent of 18, y is event.y - 6, so the
							// image rises above the text line.
							int y = event.y + event.ascent - imageStyle.metrics.ascent;
							event.gc.drawImage(image, x, y);
						}
					}
				};
				output.addPaintObjectListener(paintObjectListener);
				output.setData(PAINT_OBJECT_LISTENER_ID, paintObjectListener);
			}

			// Links are handled by a single mouse-up listener that looks up the link style at the clicked offset.
			if (hasAtLeastOneLink && !(output.getData(LINK_MOUSE_UP_LISTENER_ID) instanceof Listener)) {
				Listener listener = event -> {
					try {
						// This call throws IllegalArgumentException when the point lies outside
						// the text, which is swallowed below. Any offset that is found is used
						// only if a LinkStyleData range is found at it.
						int offset = output.getOffsetAtLocation(new Point(event.x, event.y));
						if (offset != -1) {
							StyleRange styleAtPoint = output.getStyleRangeAtOffset(offset);
							if (styleAtPoint != null) {
								Object data = styleAtPoint.data;
								if (data instanceof LinkStyleData) {
									final LinkStyleData styleData = (LinkStyleData) data;
									styleData.action.accept(styleData.identifier);
								}
							}
						}
					} catch (IllegalArgumentException e) {
						// Click outside the text widget's boundary.
					}
				};
				output.addListener(SWT.MouseUp, listener);
				output.setData(LINK_MOUSE_UP_LISTENER_ID, listener);
			}

			// The theme listener is installed only once per widget. Its closure refers to the
			// styles of the builder that installed it first.
			if (hasAtLeastOneColor && !(output.getData(THEME_CHANGE_LISTENER_ID) instanceof ThemeUtils.IThemeChangeListener)) {
				ThemeUtils.IThemeChangeListener themeChangeListener = new ThemeUtils.IThemeChangeListener() {
					@Override
					public void onThemeChange()
					{
						// The loop iterates this builder's styles and updates their foreground in
						// place. The widget is not re-applied here, so any redraw depends on how
						// StyledText holds those range objects.
						for (StyleRange style : styles) {
							Object data = style.data;
							if (data instanceof ColorStyleData) {
								String colorId = ((ColorStyleData) data).colorKey;
								style.foreground = JFaceResources.getColorRegistry().get(colorId);
							}
						}
					}
				};
				ThemeUtils.addListener(themeChangeListener);
				output.setData(THEME_CHANGE_LISTENER_ID, themeChangeListener);
				// This removes the global theme listener when the widget is disposed, so the
				// listener and this builder do not outlive the control.
				output.addDisposeListener(disposeEvent -> ThemeUtils.removeListener(themeChangeListener));
			}

			// The text must be set before the ranges, because setStyleRanges checks each range
			// against the current text length.
			output.setText(combinedText.toString());
			output.setStyleRanges(ranges.stream().mapToInt(i -> i).toArray(), styles.toArray(new StyleRange[0]));
		}

		private StyleRange getBoldStyle()
		{
			// Created once and reused, so every bold range refers to the same StyleRange object
			// and a change to one changes them all.
			if (boldStyle == null) {
				boldStyle = new StyleRange();
				boldStyle.fontStyle = SWT.BOLD;
			}
			return boldStyle;
		}

		private StyleRange getItalicStyle()
		{
			// The shared instance means every addItalicText range refers to the same StyleRange
			// object.
			if (italicStyle == null) {
				italicStyle = new StyleRange();
				italicStyle.fontStyle = SWT.ITALIC;
			}
			return italicStyle;
		}

		private StyleRange getUnderlinedStyle()
		{
			// SWT.NORMAL keeps the font style plain, so only the underline flag applies to these
			// ranges.
			if (underlinedStyle == null) {
				underlinedStyle = new StyleRange();
				underlinedStyle.fontStyle = SWT.NORMAL;
				underlinedStyle.underline = true;
			}
			return underlinedStyle;
		}

		/**
		 * Appends a block of styled text to the internal array.
		 *
		 * @param textToAppend the non-null-or-empty text associated with the style
		 * @param styleRange   the non-null style associated with the text
		 */
		private void appendStyleRange(String textToAppend, StyleRange styleRange)
		{
			appendStyleRange(textToAppend, textToAppend.length(), styleRange);
		}


		/**
		 * Appends a block of styled text to the internal array.
		 *
		 * @param textToAppend the non-null-or-empty text associated with the style
		 * @param sectionLength the length of the section to style - should typically be the text length
		 * @param styleRange   the non-null style associated with the text
		 */
		private void appendStyleRange(String textToAppend, int sectionLength, StyleRange styleRange) {
			// Ranges are stored as flat (start, length) pairs in the same order as styles, which
			// is the layout setStyleRanges(int[], StyleRange[]) expects. The start is taken before
			// the text is appended, so it is the offset where this block begins.
			ranges.add(combinedText.length());
			ranges.add(sectionLength);
			styles.add(styleRange);
			combinedText.append(textToAppend);
		}
	}

	public static class ImageStyleData
	{
		public final String identifier;
		@Deprecated
		public final Image image;
		public final ImageKey key;

		/**
		 * @deprecated use {@link #ImageStyleData(String, ImageKey)}
		 */
		@Deprecated
		public ImageStyleData(String identifier, Image image) {
			this.identifier = identifier;
			this.key = null;
			this.image = image;
		}

		public ImageStyleData(String identifier, ImageKey key) {
			this.identifier = identifier;
			this.key = key;
			this.image = null;
		}

	}

	public static class ColorStyleData
	{

		public final String colorKey;

		public ColorStyleData(String colorKey)
		{
			this.colorKey = colorKey;
		}
	}

	public static class LinkStyleData extends ColorStyleData
	{

		public final String identifier;
		public final Consumer<String> action;

		public LinkStyleData(String identifier, Consumer<String> action)
		{
			super("com.telnovia.desktop.eclipse.preferences.colors.HYPERLINK");
			this.identifier = identifier;
			this.action = action;
		}
	}

	public static class TestAccessor
	{

		public static Image getImage(StyledText styledText, String identifier)
		{
			StyleRange imageStyle = getImageStyleRange(styledText, identifier);
			if (imageStyle != null) {
				// The cast is safe because getImageStyleRange matches only ImageStyleData. This
				// returns null for ranges created with an ImageKey.
				ImageStyleData styleData = (ImageStyleData) imageStyle.data;
				return styleData.image;
			}
			return null;
		}

		public static ImageKey getImageKey(StyledText styledText, String identifier)
		{
			StyleRange imageStyle = getImageStyleRange(styledText, identifier);
			if (imageStyle != null) {
				ImageStyleData styleData = (ImageStyleData) imageStyle.data;
				return styleData.key;
			}
			return null;
		}

		public static String getLinkText(StyledText styledText, String identifier)
		{
			StyleRange linkStyle = getLinkStyleRange(styledText, identifier);
			if (linkStyle != null) {
				// getText takes an inclusive end, hence the -1.
				return styledText.getText(linkStyle.start, linkStyle.start + linkStyle.length - 1);
			}
			return null;
		}

		public static void invokeLink(StyledText styledText, String identifier)
		{
			StyleRange linkStyle = getLinkStyleRange(styledText, identifier);
			if (linkStyle != null) {
				LinkStyleData styleData = (LinkStyleData) linkStyle.data;
				styleData.action.accept(styleData.identifier);
			}
		}

		public static void clickLink(StyledText styledText, String identifier)
		{
			StyleRange linkStyle = getLinkStyleRange(styledText, identifier);
			if (linkStyle != null) {
				Point point = styledText.getLocationAtOffset(linkStyle.start);
				Event event = new Event();
				event.x = point.x;
				event.y = point.y;
				// The event is placed at the link's first character, so the click goes through the
				// real mouse-up listener rather than calling the action directly.
				styledText.notifyListeners(SWT.MouseUp, event);
			}
		}

		private static StyleRange getLinkStyleRange(StyledText styledText, String identifier)
		{
			for (StyleRange style : styledText.getStyleRanges()) {
				Object data = style.data;
				if (data instanceof LinkStyleData && ((LinkStyleData) data).identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
		}

		private static StyleRange getImageStyleRange(StyledText styledText, String identifier)
		{
			for (StyleRange style : styledText.getStyleRanges()) {
				Object data = style.data;
				if (data instanceof ImageStyleData && ((ImageStyleData) data).identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
		}
	}
}
