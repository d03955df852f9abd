/*
 * A pane that shows a titled warning or info message in one read-only StyledText: an optional
 * inline icon, an enlarged bold title, a blank line and a body whose anchor tags become clickable
 * underlined links. updateContent turns <br> into newlines and calls setParagraphWithLink. That
 * method builds the string and a matching list of style ranges, then swaps in a new mouse-up
 * listener that passes a clicked link's href to the consumer registered through
 * onHyperLinkClicked. The bold font is created in the constructor and disposed with the composite.
 * TestAccessor exposes the text, splits it into header and body, and simulates clicks.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.WarningMessageView;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public class WarningMessagePaneView extends Composite implements WarningMessageView{

    // Holds the optional icon, the title and the message body
    private StyledText combinedText;
    // This is to be invoked when a filter is clicked
    private Consumer<String> hyperlinkAction;
    private Font textFont;
    // Mouse-up listener for the current links; replaced on each update
    private Listener linkListener;

    public WarningMessagePaneView(@NotNull Composite parent, int style) {
        super(parent, style);
        this.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, true));
        this.setLayout(new GridLayout(1, false));

        // Set up the layout -------------------------------------------------------
        combinedText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
        GridData combinedTextLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        combinedText.setLayoutData(combinedTextLayoutData);
        combinedText.setCaret(null);

        // Draws the icon for ranges that carry GlyphMetrics, which only the icon style sets. The
        // image top is placed so its ascent (its full height) sits on the line baseline: with a
        // line ascent of 14 and a 16-pixel icon, y is event.y - 2.
        combinedText.addPaintObjectListener(event -> {
            StyleRange eventStyle = event.style;
            Image image = (Image) eventStyle.data;
            if (!image.isDisposed()) { // Sanity check
                int x = event.x;
                int y = event.y + event.ascent - eventStyle.metrics.ascent;
                event.gc.drawImage(image, x, y);
            }
        });

        FontData originalFontData = combinedText.getFont().getFontData()[0];
        // Copies the name of the widget's first FontData and makes a bold font two points larger
        // for the title. This view owns the font and disposes it in the listener below.
        textFont = new Font(getDisplay(), new FontData(originalFontData.getName(), originalFontData.getHeight() + 2, SWT.BOLD));

        addDisposeListener((event) -> {
            textFont.dispose();
        });
    }

    @Override
    public void setModel(Model model) {
        // No construction needed.
    }

    @Override
    public void onHyperLinkClicked(Consumer<String> onFilterClicked) {
        this.hyperlinkAction = onFilterClicked;
    }

    @Override
    public void updateContent(Pair<String, String> content, boolean useNoIssuesFoundIcon) {
        // The right element is the body and the left is the title. HTML line breaks become real
        // newlines before the links are parsed.
        String sanitizedMessage = content.getRight().replaceAll("<br>", "\n");
        setParagraphWithLink(combinedText, UIUtils.getMessageInfoIcon(), content.getLeft(), sanitizedMessage);

        // Re-lays out the pane so the StyledText resizes to the newly wrapped text.
        this.layout();
    }

    /**
     * Sets the content and style of the input StyledText<br><br>
     *
     * in styledText : {@code [Optional
     * Image]  TITLE <contentBeforeLink> <anchor> linktext </anchor> contentAfterLink}<br>
     *
     * @param styledText The StyledText to update.
     * @param image Optional image if provided, otherwise null
     * @param title Title.
     * @param description Body text, may contain anchor tags.
     */
    private void setParagraphWithLink(StyledText styledText, Image image, String title, String description) {
        // When both strings are empty, the text is cleared and no styles or listener are set.
        if (title.isEmpty() && description.isEmpty()) {
            combinedText.setText("");
            return;
        }

        String combinedString = "";
        // ranges holds flat (start, length) pairs, one pair per entry in styles, in the form
        // setStyleRanges(int[], StyleRange[]) expects.
        ArrayList<Integer> ranges = new ArrayList<>();
        ArrayList<StyleRange> styles = new ArrayList<>();

        // image style
        if (image != null) {
            StyleRange imageStyle = new StyleRange();
            imageStyle.data = image;
            Rectangle rect = image.getBounds();
            imageStyle.metrics = new GlyphMetrics(rect.height, 0, rect.width);
            // The icon range covers offset 0, length 1. The first of the two spaces added below is
            // the placeholder the image is painted over; the second is a gap before the title.
            ranges.add(0);
            ranges.add(1);
            styles.add(imageStyle);
            combinedString += "  ";
        }

        // bold style
        StyleRange textStyle = new StyleRange();
        textStyle.fontStyle = SWT.BOLD;
        textStyle.font = textFont;
        // The title range starts after the icon prefix: offset 2 with an icon, 0 without.
        ranges.add(combinedString.length());
        ranges.add(title.length());
        styles.add(textStyle);
        // add title
        combinedString += title;
        // add description
        combinedString += System.lineSeparator() + System.lineSeparator() + description;

        // hyperlink style
        String hyperLinkRegex = "<a href=\"([^\"]*)\">([^<]*)<[^>]*>";
        // Group 1 captures the href and group 2 the link text; any tag closes the anchor. Matching
        // runs over the whole combined string, title included.
        Pattern pattern = Pattern.compile(hyperLinkRegex);
        Matcher matcher = pattern.matcher(combinedString);
        // Each pass replaces the first anchor with its bare text and matches again from the start,
        // so matcher.start() is already an offset in the shortened string and the link ranges come
        // out in increasing order. Example: "see <a href="x">F</a> now" gives range (4, 1) and
        // text "see F now".
        while(matcher.find()) {
            String name = matcher.group(2);
            StyleRange currentStyle = new StyleRange();
            currentStyle.underline =  true;
            currentStyle.underlineStyle = SWT.UNDERLINE_LINK;
            // The href is stored in the range's data, where the mouse-up listener reads it back.
            currentStyle.data = matcher.group(1);
            ranges.add(matcher.start());
            ranges.add(name.length());
            styles.add(currentStyle);

            combinedString = matcher.replaceFirst(name);
            matcher = pattern.matcher(combinedString);
        }

        // set styled text
        styledText.setText(combinedString);
        styledText.setStyleRanges(ranges.stream().mapToInt(i -> i).toArray(), styles.toArray(new StyleRange[]{}));

        // hyperlink listener
        if (linkListener != null) {
            // Drops the previous update's listener so one click does not run the action once for
            // each earlier update.
            styledText.removeListener(SWT.MouseUp, linkListener);
        }
        linkListener = event -> {
            try {
                // getOffsetAtLocation throws IllegalArgumentException when no character is under
                // the point; the catch below ignores such clicks.
                int offset = styledText.getOffsetAtLocation(new Point(event.x, event.y));
                if(offset != -1) {
                    StyleRange styleAtPoint = styledText.getStyleRangeAtOffset(offset);
                    // Only ranges styled as links trigger the action, so clicks on the title or
                    // icon do nothing.
                    if(styleAtPoint != null && styleAtPoint.underline && styleAtPoint.underlineStyle == SWT.UNDERLINE_LINK)
                    {
                        hyperlinkAction.accept((String)styleAtPoint.data);
                    }
                }
            } catch (IllegalArgumentException ignored) {}
        };
        styledText.addListener(SWT.MouseUp, linkListener);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public StyledText getCombinedText() {
            return combinedText;
        }

        public String getCombinedTextString() {
            return combinedText.getText();
        }

        /**
         * Reads the title range. StyledText.getText(start, end) treats end as inclusive, so one
         * character past the title is read, and trim drops it along with the surrounding spaces.
         * Any failure, such as there being no ranges, returns "".
         */
        public String getHeaderText() {
            try {
                // assuming the style range is in order
                StyleRange headerStyle = getHeaderStyle();
                int start = headerStyle.start;
                int end = start + headerStyle.length;
                return combinedText.getText(start, end).trim();
            } catch (Exception e) {
                return "";
            }
        }

        public String getBodyText() {
            try {
                // assuming the style range is in order
                StyleRange headerStyle = getHeaderStyle();
                int start = headerStyle.start;
                int end = start + headerStyle.length;

                // The body is everything after the title range, with the blank-line separator
                // removed by trim.
                return combinedText.getText().substring(end).trim();
            } catch (Exception e) {
                return "";
            }
        }

        public void invokeLinkAction(String issueId){hyperlinkAction.accept(issueId);}

        /**
         * Finds the first range whose data equals href and fires a MouseUp at its start, so the
         * real link listener handles the click.
         */
        public void clickLink(String href) {
            StyleRange linkStyle = null;
            for(StyleRange style : combinedText.getStyleRanges()) {
                if(style.data instanceof String) {
                    String dataString = (String) style.data;
                    if(dataString.equals(href)) {
                        linkStyle = style;
                        break;
                    }
                }
            }
            if(linkStyle != null) {
                Point point = combinedText.getLocationAtOffset(linkStyle.start);
                Event event = new Event();
                event.x = point.x;
                event.y = point.y;
                combinedText.notifyListeners(SWT.MouseUp, event);
            }
        }

        /**
         * Fires a MouseUp at the title's start; the listener finds a non-link style there and does
         * not call the action.
         */
        public void clickOnNotLink(String href) {
            StyleRange linkStyle = getHeaderStyle();

            Point point = combinedText.getLocationAtOffset(linkStyle.start);
            Event event = new Event();
            event.x = point.x;
            event.y = point.y;
            combinedText.notifyListeners(SWT.MouseUp, event);
        }

        public void setCustomParagraph(Image image, String title, String description) {
            setParagraphWithLink(combinedText, image, title, description);
        }

        /**
         * When the first range's data is an Image, that range is the icon, so the title is the
         * second range.
         */
        private StyleRange getHeaderStyle() {
            StyleRange[] ranges = combinedText.getStyleRanges();
            StyleRange headerStyle = ranges[0];
            if (headerStyle.data instanceof Image) {
                // the 0th style is a image
                headerStyle = ranges[1];
            }
            return headerStyle;
        }
    }
}
