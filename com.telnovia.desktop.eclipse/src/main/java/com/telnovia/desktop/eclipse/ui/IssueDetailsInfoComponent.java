/*
 * Builds a read-only, wrapping StyledText that shows an issue's info lines, styled from each
 * line's data: link entries show their plain content followed by a clickable link, bold entries
 * stay flush left, and plain and link entries are indented. The constructor sets the grid layout
 * and background, then calls setInfoContents with itself as parent. Each link click runs the
 * current onInstalledVersionClicked field at click time, so setOnInstalledVersionClicked can be
 * called after construction.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class IssueDetailsInfoComponent extends Composite {

    /**
     * Starts as an EmptyRunnable so a link clicked before setOnInstalledVersionClicked is called
     * never reaches a null field.
     */
    private Runnable onInstalledVersionClicked = new EmptyRunnable();

    private StyledTextUtil.StyledTextContentBuilder infoStyledTextBuilder;
    private StyledText infoStyledText;

    public IssueDetailsInfoComponent(Composite parent, int style, IssueDetailsInfo info, Color backgroundColor) {
        super(parent, style);

        infoStyledTextBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder();

        GridData infoData = new GridData(SWT.FILL, SWT.FILL, true, false);
        setLayoutData(infoData);

        GridLayout infoLayout = new GridLayout(1, false);
        infoLayout.marginHeight = 0;
        setLayout(infoLayout);

        setBackground(backgroundColor);

        // Must come after setBackground, because setInfoContents copies getBackground() onto the
        // text widget.
        setInfoContents(this, info);
    }

    public void setInfoContents(Composite parent, IssueDetailsInfo info) {
        infoStyledText = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
        infoStyledText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        infoStyledText.setCaret(null);
        infoStyledText.setBackground(getBackground());

        // Holds the indices of lines that get contentIndent. currentLine advances once per entry,
        // matching the single line separator appended to each entry; for entries [bold, plain,
        // link] this list ends as [1, 2].
        ArrayList<Integer> indentedLines = new ArrayList<>();
        int currentLine = 0;

        for (IssueDetailsInfo.LineData lineData : info.getLineDataList()) {
            if (lineData.isLink()) {
                // The separator goes after the link, so the entry's content and its link share one
                // visual line.
                String linkText = lineData.getLink() + System.lineSeparator();
                infoStyledTextBuilder.addUnstyledText(lineData.getContent());
                infoStyledTextBuilder.addLink(linkText, lineData.getLinkIdentifier(),
                                                identifier -> onInstalledVersionClicked.run());

                indentedLines.add(currentLine);
            } else {
                String line = lineData.getContent() + System.lineSeparator();
                if (lineData.isBold()) {
                    infoStyledTextBuilder.addBoldText(line);
                } else {
                    infoStyledTextBuilder.addUnstyledText(line);
                    indentedLines.add(currentLine);
                }
            }

            currentLine++;
        }

        // Indents are set only after apply, because setLineIndent needs the text lines to exist
        // already.
        infoStyledTextBuilder.apply(infoStyledText);

        int lineSpacing = 5;
        int contentIndent = 10;
        infoStyledText.setLineSpacing(lineSpacing);
        for (int line : indentedLines) {
            // Indents exactly one line, the one at that index, by 10 pixels.
            infoStyledText.setLineIndent(line, 1, contentIndent);
        }
    }

    public void setOnInstalledVersionClicked(Runnable onInstalledVersionClicked) {
        this.onInstalledVersionClicked = onInstalledVersionClicked;
    }

    public TestAccessor getTestAccessor(){
        return new TestAccessor();
    }

    public class TestAccessor {

        public String getInfoText() {
            return infoStyledText.getText();
        }

        public StyledText getInfoStyledText() {
            return infoStyledText;
        }

    }

}
