package com.telnovia.desktop.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that holds a line of text split into plain text and markdown link (`[name](target)`) elements.
 */
public class MarkdownTextLine {
  /**
   * Non-capturing outer group; group 1 is the link name and group 2 the target. Both use lazy
   * quantifiers, so "[a](b) [c](d)" yields two links rather than one spanning both.
   */
  public static final String MARKDOWN_LINK_REGEX = "(?:\\[(.*?)]\\((.*?)\\))";
  List<TextData> line;

  private MarkdownTextLine(Builder builder) {
    this.line = builder.line;
  }

  public List<TextData> getLineDataList() {
    return line;
  }

  public static class Builder {
    List<TextData> line = new ArrayList<>();

    public static Builder newInstance() {
      return new Builder();
    }

    private Builder() {
    }

    /**
     * Adds a line of text to the list.
     * @param text The line of text.  This must not span multiple lines.
     * @return this builder
     */
    public Builder parseText(String text) {
      // turn each link and link name into a TextData item, and the text between links into plain TextData items
      Pattern pattern = Pattern.compile(MARKDOWN_LINK_REGEX);
      Matcher matcher = pattern.matcher(text);

      // End of the previous match; text between it and the next match start becomes a plain item.
      int prevIndex = 0;
      while (matcher.find()) {
        // Skips empty plain items when a link starts the text or two links are adjacent.
        if (prevIndex != matcher.start()) {
          line.add(new TextData(text.substring(prevIndex, matcher.start())));
        }
        line.add(new TextData(matcher.group(1), matcher.group(2)));
        prevIndex = matcher.end();
      }

      // Adds the trailing plain text after the last link; an empty input string adds nothing.
      if (text.length() > prevIndex) {
        line.add(new TextData(text.substring(prevIndex)));
      }

      return this;
    }

    public MarkdownTextLine build() {
      return new MarkdownTextLine(this);
    }
  }

  public static class TextData {
    final String content;
    private boolean isLink = false;
    private String linkIdentifier;

    public TextData(String content) {
      this.content = content;
    }

    public TextData(String content, String linkIdentifier) {
      this.content = content;
      this.linkIdentifier = linkIdentifier;
      this.isLink = true;
    }

    public String getContent() {
      return content;
    }

    public boolean isLink() {
      return isLink;
    }

    public String getLinkIdentifier() {
      return linkIdentifier;
    }

    /**
     * Plain text items are never valid URLs, whatever their content.
     */
    public boolean isValidUrl() {
      if (isLink) {
        return UrlUtils.isValidUrl(linkIdentifier);
      }
      return false;
    }
  }
}
