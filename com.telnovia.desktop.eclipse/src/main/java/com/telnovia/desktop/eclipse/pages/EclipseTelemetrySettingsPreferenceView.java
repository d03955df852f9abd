/*
 * Shows a telemetry section in a preference page, made of a labelled separator and an indented
 * checkbox. Clicks go out through the onTelemetryEnablementToggled consumer.
 * doUpdateTelemetryEnablementUI pushes the current setting back into the checkbox on the main
 * thread. Tests use TestAccessor to read the checkbox and fire the toggle path without a real
 * click.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.TelemetryPreferenceView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EclipseTelemetrySettingsPreferenceView extends Composite implements TelemetryPreferenceView
{
    private static final CSLogger logger = Logger.getLogger(EclipseTelemetrySettingsPreferenceView.class.getName());

    Composite telemetryComposite;
    Button enableTelemetryCheckbox;

    /**
     * Starts as an EmptyConsumer, so a click before setOnTelemetryEnablementToggled is called
     * still has a non-null target. The setter replaces it outright, so only one listener is kept
     * at a time.
     */
    Consumer<Boolean> onTelemetryEnablementToggled = new EmptyConsumer();

    public EclipseTelemetrySettingsPreferenceView(final Composite parent, final int style)
    {
        super(parent, style);
        constructView();
    }

    private void constructView()
    {
        var layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        setLayout(layout);

        // Fills the parent's width but keeps its natural height, so the section does not stretch
        // vertically.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewTelemetryGroup"));

        telemetryComposite = UIUtils.createIndentedComposite(this, 1);

        enableTelemetryCheckbox = new Button(telemetryComposite, SWT.CHECK);
        enableTelemetryCheckbox.setText(Messages.getMessage("PreferenceViewTelemetryEnablementDescription"));

        // Reads the checkbox state after SWT has already toggled it, so the consumer gets the new
        // value; going from unchecked to checked passes true.
        enableTelemetryCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleTelemetryEnablementToggled(enableTelemetryCheckbox.getSelection());
            }
        });
    }

    private void handleTelemetryEnablementToggled(boolean enable)
    {
        this.onTelemetryEnablementToggled.accept(enable);
    }

    @Override
    public void setModel(final Model model)
    {

    }

    @Override
    public void setOnTelemetryEnablementToggled(final Consumer<Boolean> onTelemetryEnablementToggled)
    {
        this.onTelemetryEnablementToggled = onTelemetryEnablementToggled;
    }

    @Override
    public void doUpdateTelemetryEnablementUI(final boolean isTelemetryEnabled)
    {
        try
        {
            // SWT widgets may only be changed on the UI thread, so the selection is set inside
            // runOnMainThread. A programmatic setSelection does not fire widgetSelected, so this
            // update does not echo back to the consumer.
            Threading.runOnMainThread(ignored ->
            {
                this.enableTelemetryCheckbox.setSelection(isTelemetryEnabled);
                return null;
            });
        } catch (ExecutionException e)
        {
            logger.error("Failed to set telemetry enablement selection", e);
        }
    }

    public TestAccessor getTestAccessor()
    {
        return new TestAccessor();
    }

    protected class TestAccessor
    {
        public Button getEnableTelemetryCheckbox()
        {
            return enableTelemetryCheckbox;
        }

        /**
         * Calls the handler directly, so the consumer sees the given value while the checkbox
         * selection itself is left unchanged.
         */
        public void simulateClickTelemetryEnablementCheckbox(final boolean enable)
        {
            handleTelemetryEnablementToggled(enable);
        }
    }
}
