/*
 * A popover that lists the installed plugin and tools as product tiles, closed by a "thank you"
 * line. createBodySection lays out a plugin header and tile area, then a tools header and tile
 * area. setModel collects one tile model per entry of ProductTileEnum.TOOL_LIST, in that order,
 * and passes them with the plugin model to the inherited doCreateProductTilesAction. Clicks on the
 * close label go through closeAction to a replaceable onCloseAction.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductTilesContainerModel;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InstalledToolsMessagePopoverViewImpl extends AbstractProductTilesContainerPopoverView {

    private Label closeLabel;
    Label thankYouText;

    /**
     * Starts as an EmptyConsumer and is replaced through setOnCloseAction.
     */
    private Consumer<Void> onCloseAction = new EmptyConsumer();

    public InstalledToolsMessagePopoverViewImpl(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    void createBodySection(Composite baseComposite) {
        // The plugin section header is given an empty description, while the tools header below
        // gets one.
        createTilesSectionHeaderText(baseComposite, Messages.getMessage("InstalledToolsPluginTitle"), "");
        createPluginTileSection(baseComposite);
        createTilesSectionHeaderText(baseComposite, Messages.getMessage("InstalledToolsToolsTitle"), Messages.getMessage("InstalledToolsToolsDescription"));
        createToolTilesSection(baseComposite);
        
        thankYouText = new Label(baseComposite, SWT.TRANSPARENT);
        GridData gd_thankYouText = new GridData(SWT.FILL, SWT.TOP, true, false);
        thankYouText.setLayoutData(gd_thankYouText);
        thankYouText.setText(Messages.getMessage("InstalledToolsThankYou"));
        thankYouText.setBackground(getDisplay().getSystemColor(37));
    }

    @Override
    void doAddCloseButton(Composite container) {
        // The close label is bound to closeAction, so setting onCloseAction later still affects
        // clicks.
        closeLabel = UIUtils.createCloseButtonLabel(container, this::closeAction);
    }
    
    /**
     * The Void argument carries nothing, so null is forwarded to whichever consumer is current at
     * click time.
     */
    private void closeAction(Void v) {
        onCloseAction.accept(null);
    }
    
    public void setOnCloseAction(Consumer<Void> onCloseAction) {
        this.onCloseAction = onCloseAction;
    }
    
    public void setCloseButtonVisible(boolean isVisible) {}

    @Override
    public void setModel(ProductTilesContainerModel model) {
        // The tile order follows TOOL_LIST, and each tool is looked up through the model's
        // getFoundToolFromMap.
        ArrayList<ProductTileModel> productTileModels = new ArrayList<ProductTileModel>();
        for (ProductTileEnum e : ProductTileEnum.TOOL_LIST) {
            productTileModels.add(model.getFoundToolFromMap(e));
        }
        
        // The model's plugin entry and the collected tool list are handed together to the base
        // class's tile-building action.
        doCreateProductTilesAction.accept(model.getPluginModel(), productTileModels);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * The tests use this accessor; closeInstalledToolsMessage runs the same path as clicking the
     * close label.
     */
    public class TestAccessor {

        public void closeInstalledToolsMessage() {
            closeAction(null);
        }

        public Label getCloseLabel() {
            return closeLabel;
        }

        public Label getHeaderLabel() {
            return headerLabel;
        }

        public String getTilesHeaderSectionText() {
            return getTilesSectionHeaderText().getText();
        }

        public String getThankYouLabelText() {
            return thankYouText.getText();
        }

        public Composite getPluginComp() {
            return getPluginTileComposite();
        }

        public Composite getTilesComp() {
            return getToolTilesComposite();
        }
    }

    public void setOnClickExitButtonAction(Consumer<Void> onClickExitButtonAction) {

    }

    /**
     * Supplies the header text for the popover from the message bundle.
     */
    @Override
    public String getHeaderText() {
        return Messages.getMessage("InstalledToolsTitle");
    }

    @Override
    public String getIntroText() {
        // Supplies the intro text from the message bundle.
        return Messages.getMessage("InstalledToolsIntro");
    }
}
