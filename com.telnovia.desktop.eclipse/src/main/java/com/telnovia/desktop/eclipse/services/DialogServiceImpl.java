/*
 * Shows the plugin's dialogs inside Eclipse by pairing an Eclipse-side dialog class with a core
 * presenter that drives it and hands back its result. The registration and untrusted-certificate
 * message dialogs are created on the main thread through Threading.runOnMainThread. An
 * ExecutionException from that hop is logged rather than thrown, so callers just see a default
 * result. The dismiss, source-selection and certificate-error dialogs are built directly on the
 * calling thread. A successful registration is also broadcast through PluginEventService as a
 * license-state event.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.issues.models.SourceSelectionDialogModel;
import com.telnovia.desktop.core.issues.presenters.SourceSelectionDialogPresenter;
import com.telnovia.desktop.core.issues.services.IssueSourcesLoader;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationsDialogResult;
import com.telnovia.desktop.core.scan.view.DismissDialogPresenter;
import com.telnovia.desktop.core.scan.view.StandardEditionRegistrationDialogPresenter;
import com.telnovia.desktop.core.scan.view.WarnUntrustedCertificateDialogPresenter;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.pages.EclipseSourceSelectionDialogImpl;
import com.telnovia.desktop.eclipse.ui.DismissDialogImpl;
import com.telnovia.desktop.eclipse.ui.EclipseStandardEditionRegistrationDialog;
import com.telnovia.desktop.eclipse.ui.EclipseWarnUntrustedCertificateDialog;
import com.telnovia.desktop.eclipse.ui.SimpleMessageDialog;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.util.EnumSet;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

public class DialogServiceImpl extends ProviderBase implements DialogService {

    private static final CSLogger logger = Logger.getLogger(DialogServiceImpl.class);

    public DialogServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void showDismissDialog(Issue issue) {
        // The method returns nothing, so the outcome of the dismissal stays with the presenter.
        DismissDialogPresenter presenter = new DismissDialogPresenter(getServiceProvider(), new DismissDialogImpl(), issue);
        presenter.showDialog();
    }

    @Override
    public boolean showStandardEditionRegistrationDialog() {
        // Stays false if the main-thread call fails, so an ExecutionException reaches the caller
        // as an unsuccessful registration.
        boolean success = false;

        try {
            // The presenter's showDialog result comes back through runOnMainThread as an Object
            // and is cast to Boolean before unboxing.
            success = (Boolean) Threading.runOnMainThread(input -> {
                EclipseStandardEditionRegistrationDialog dialog = new EclipseStandardEditionRegistrationDialog();
                StandardEditionRegistrationDialogPresenter presenter = new StandardEditionRegistrationDialogPresenter(getServiceProvider(), dialog, null);
                return presenter.showDialog();
            });

            // The event is sent only after a confirmed registration, and asynchronously, so this
            // method returns without waiting on listeners. It is tagged with the
            // SUCCESSFUL_STANDARD_EDITION_REGISTRATION filter.
            if (success) {
                getServiceProvider().getService(PluginEventService.class)
                        .notifyPluginEventListenersAsync(new LicenseStateEvent(), EnumSet.of(LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION));
            }
        } catch (ExecutionException e) {
            logger.error("Could not open up the Standard Edition registration dialog: ", e);
        }

        return success;
    }

    @Override
    public RemoteReference showSourceSelectionDialog(String title, RemoteReference source, SourceSelectionContextInfo context) {
        // The dialog, a sources loader and a model seeded with the current source are built fresh
        // on each call. The presenter ties them to the selection context, and its showDialog
        // result is returned directly as the chosen reference.
        EclipseSourceSelectionDialogImpl dialog = new EclipseSourceSelectionDialogImpl(title);
        IssueSourcesLoader sourcesLoader = new IssueSourcesLoader(getServiceProvider());
        SourceSelectionDialogModel model = new SourceSelectionDialogModel(source);
        SourceSelectionDialogPresenter presenter = new SourceSelectionDialogPresenter(getServiceProvider(), dialog, model, sourcesLoader, context);

        return presenter.showDialog();
    }

    @Override
    public void showUntrustedCertificateMessageDialog(NotificationMessage message, Runnable runOnClose) {
        try {
            // The returned value is ignored. The lambda returns null only because runOnMainThread
            // expects a function result.
            Threading.runOnMainThread(input -> {
                EclipseWarnUntrustedCertificateDialog dialog = new EclipseWarnUntrustedCertificateDialog();
                WarnUntrustedCertificateDialogPresenter presenter = new WarnUntrustedCertificateDialogPresenter(getServiceProvider(), dialog);

                // The message is pushed into the presenter before showDialog so that the dialog
                // opens with its content already in place.
                presenter.updateUI(message);
                presenter.showDialog();
                // runOnClose runs on the main thread right after showDialog returns. It is skipped
                // if creating or showing the dialog throws.
                runOnClose.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Could not open up the Untrusted Certificate dialog: ", e);
        }
    }

    @Override
    public void showUntrustedCertificateErrorDialog(String errorMessage) {
        // The anonymous subclass supplies the body as a bold details line, a newline, and then the
        // raw error text. Unlike the certificate message dialog, this one is built on the calling
        // thread.
        SimpleMessageDialog dialog = new SimpleMessageDialog(Messages.getMessage("TrustUntrustedCertFailedTitle"),
                                                             ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON),
                                                             4) {
            @Override
            public void updateMessage() {
                this.getMessageBuilder().addBoldText(Messages.getMessage("TrustUntrustedCertFailedDetails"))
                                        .addUnstyledText("\n")
                                        .addUnstyledText(errorMessage);
            }
        };

        dialog.updateMessageAndShow();
    }

    @Override
    public ScanConfigurationsDialogResult showScanConfigurationsDialog(String selectedConfig) {
        return null;
    }

}
