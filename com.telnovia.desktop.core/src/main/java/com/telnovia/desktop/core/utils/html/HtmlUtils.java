/*
 * Builds and strips HTML fragments for display text. The builders wrap strings in a header with an
 * icon, html or body tags, or a styled bullet list. Stripping either parses the text and keeps
 * only its text nodes, or removes tags by regular expression while keeping tags quoted in
 * backticks.
 */
package com.telnovia.desktop.core.utils.html;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public enum HtmlUtils {
    /**
     * With no constants, the enum only holds static members and cannot be instantiated.
     */
    ;

    public static final String NEW_LINE = "<br>";

    public static String makeHeaderWithImage(String msg, int size, int iconHeight, int iconWidth, String iconUrl) {
        // Size goes in as a string and the icon sizes as numbers; e.g. size 2 and msg "Hi" give
        // <h2><img …/>&nbsp;Hi</h2>.
        return MessageFormat.format("<h{0}><img height=\"{2}\" width=\"{3}\" src=\"{4}\" />&nbsp;{1}</h{0}>",
                Integer.toString(size), msg, Integer.valueOf(iconHeight), Integer.valueOf(iconWidth), iconUrl);
    }

    public static String makeHtml(String value) {
        return MessageFormat.format("<html>{0}</html>", value);
    }

    public static String makeBody(String value) {
        return MessageFormat.format("<body>{0}</body>", value);
    }

    public static String stripHtml(@NotNull String stringWithHtml) {
        ParserDelegator htmlParser = new ParserDelegator();
        Reader stringReader = new StringReader(stringWithHtml);
        StringBuilder stripped = new StringBuilder();

        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleText(char[] data, int pos) {
                // The position is ignored and chunks are appended with no separator between them.
                stripped.append(new String(data));
            }
        };

        try {
            // True tells the parser to ignore any charset declaration; on an IOException the input
            // is returned unchanged.
            htmlParser.parse(stringReader, parserCallback, true);
        } catch (IOException e) {
            return stringWithHtml;
        }

        return stripped.toString();
    }

    /**
     * Entities are decoded first, so an escaped tag such as "&lt;b&gt;" becomes a tag and is then
     * removed. A tag wrapped in backticks, like "`<div>`", is kept together with its backticks
     * through group 1; other tags are replaced by the empty group.
     */
    public static String stripHTMLWithoutBackticks(@NotNull String stringWithHtml) {
        stringWithHtml = StringEscapeUtils.unescapeHtml4(stringWithHtml);
        String REGEX = "(`<[^>]+>`)|<[^>]+>";

        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(stringWithHtml);
        return m.replaceAll("$1");
    }

    public static String makeHtmlList(List<String> items) {
        // A null list gives "", while an empty list still gives an empty ul inside html tags.
        if (items == null) {
            return "";
        }

        // Links written as [text](url) become anchors, e.g. "see [docs](u)" becomes "see <a
        // href="u">docs</a>"; the lazy groups stop at the first ] and ).
        List<String> listItems = items.stream().map(list -> list.replaceAll("(?:\\[(.*?)]\\((.*?)\\))", "<a href=\"$2\">$1</a>")).map(string -> "<li style=\"margin-left: 7px; margin-top: 5px;\">" + string + "</li>").collect(Collectors.toList());
        return "<html><ul style=\"margin-left: 13px; margin-top: 0px;\">" + String.join("", listItems) + "</ul></html>";
    }
}
