/*
 * A JFace message dialog whose body is a read-only, wrapping StyledText that a subclass fills. The
 * constructor parents it on the active workbench window's shell, gives it a single close button
 * and calls create() at once, so the message widget exists before anything else runs.
 * updateMessageAndShow asks the subclass to fill the shared content builder, applies the builder
 * to the StyledText, sizes the shell to fit, then opens it. TestAccessor reads back the shell
 * title, image, message text and button-bar children.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public abstract class SimpleMessageDialog extends MessageDialog {

    private StyledText messageStyledText;
    private final StyledTextUtil.StyledTextContentBuilder messageBuilder;

    public SimpleMessageDialog(String title, Image image, int messageType) {
        this(title, image, messageType, Messages.getMessage("CloseButton"));
    }

    public SimpleMessageDialog(String title, Image image, int messageType, String closeButtonMessage) {
        // The message argument is null; the text is shown instead in the StyledText added by
        // createMessageArea. Default button index 0 is the one close button.
        super(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                title,
                image, null,
                messageType,
                0,
                closeButtonMessage
        );
        this.messageBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
        // Builds the shell and controls now, so messageStyledText is assigned before
        // updateMessageAndShow applies the builder to it; without this the apply call would get a
        // null widget.
        create();
    }

    /**
     * Callback method to be implemented by subclass.
     * Whenever {@link #updateMessageAndShow()} is called, this method is invoked
     * right before the message is applied to {@link #messageStyledText}.
     * <p>
     * Subclass should use {@link #messageBuilder} to create the content
     * by calling {@link StyledTextUtil.StyledTextContentBuilder#append}
     */
    public abstract void updateMessage();

    public StyledTextUtil.StyledTextContentBuilder getMessageBuilder() {
        return messageBuilder;
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        Composite messageArea = (Composite) super.createMessageArea(composite);
        this.messageStyledText = new StyledText(messageArea, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        messageStyledText.setLayoutData(styledTextGridData);
        // Removing the caret keeps the read-only text from showing an insertion cursor.
        messageStyledText.setCaret(null);
        ThemeUtils.setCssClass(messageStyledText, "dialog__background");
        // Replaces the layout data set just above with one that grabs space and has a width hint
        // of 300 dialog units, so wrapped text gets a fixed preferred width and its height grows
        // with the content.
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(convertHorizontalDLUsToPixels(300), -1)
                .applyTo(messageStyledText);
        return messageArea;
    }

    public void updateMessageAndShow() {
        updateMessage();
        messageBuilder.apply(messageStyledText);
        // -1 is SWT.DEFAULT in both dimensions, so the shell takes its preferred size for the
        // newly applied text before it opens.
        Point preferredSize = getShell().computeSize(-1, -1);
        getShell().setSize(preferredSize);
        open();
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public String getTitle() {
            return getShell().getText();
        }

        public Image getImage() {
            return getShell().getImage();
        }

        public String getMessageText() {
            return messageStyledText.getText();
        }

        public Control[] getButtons() {
            // The button bar's child controls are the dialog's buttons, here the single close
            // button.
            Composite buttonComposite = (Composite) getButtonBar();
            return buttonComposite.getChildren();
        }
    }
}
