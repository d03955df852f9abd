/*
 * Builds the notification messages shown in the desktop view. Most factories start a controller
 * NotificationMessage builder, set an id and severity, take their text from localized strings, and
 * attach AdditionalContent entries whose source id marks what each entry is. Text comes either
 * from the MessageService that the ServiceProvider returns or from the static Messages lookup.
 * Most factories wrap the built message in the core models NotificationMessage. The
 * license-details and default-error factories return the controller message directly. A final
 * helper maps a scan result to the id used for scan notifications.
 */
package com.telnovia.desktop.core.models.utils;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.validators.WorkingDirectoryPathValidatorImpl;
import com.telnovia.desktop.core.utils.validators.WorkingDirectoryValidationInfo;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only static methods, so every call builds a new, independent message.
 */
public class NotificationMessageUtils {

    /**
     * Builds an Info message whose description is the WelcomeMessageDescription text. Its single
     * content entry carries only the WELCOME_SOURCE source id, with no title or content.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newWelcomeMessage(ServiceProvider serviceProvider) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder welcomeMessageBuilder = com.telnovia.sig.desktop.controller.NotificationMessage.newBuilder();
        welcomeMessageBuilder.setId("welcome.message");
        welcomeMessageBuilder.setSeverity(Message.Severity.Info);
        String welcomeMessage = messageService.getMessage("WelcomeMessageDescription");
        welcomeMessageBuilder.setDescription(welcomeMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("WELCOME_SOURCE");
        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        welcomeMessageBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(welcomeMessageBuilder.build());

    }

    /**
     * Sets no severity or description. Besides the given id, the only data is an optional content
     * entry that holds the title. For example, newScanDetailsMessage("scan.success", null) yields
     * a message with that id and no content entries at all.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newScanDetailsMessage(String notificationMessageId, String title) {
        com.telnovia.sig.desktop.controller.NotificationMessage.Builder scanDetailsBuilder = com.telnovia.sig.desktop.controller.NotificationMessage.newBuilder();
        scanDetailsBuilder.setId(notificationMessageId);


        if (title != null) {
            scanDetailsBuilder.addAdditionalContent(NotificationMessage.AdditionalContent.newBuilder()
                .setTitle(title)
                .build());
        }
        return new com.telnovia.desktop.core.models.messages.NotificationMessage(scanDetailsBuilder.build());

    }

    /**
     * Has the same shape as the welcome message: Info severity, the AddLicenseDescription text as
     * description, and one content entry that carries only the ADD_LICENSE_SOURCE source id.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newAddLicenseMessage(ServiceProvider serviceProvider) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder addLicenseBuilder = NotificationMessage.newBuilder();
        addLicenseBuilder.setId("addLicense.message");
        addLicenseBuilder.setSeverity(Message.Severity.Info);
        String addLicenseMessage = messageService.getMessage("AddLicenseDescription");
        addLicenseBuilder.setDescription(addLicenseMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("ADD_LICENSE_SOURCE");
        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        addLicenseBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(addLicenseBuilder.build());

    }

    /**
     * Same shape again, with the EmailVerificationDescription text as description and
     * EMAIL_VERIFICATION_SOURCE as the only field of its content entry.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newEmailVerificationMessage(ServiceProvider serviceProvider) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder emailVerificationBuilder = NotificationMessage.newBuilder();
        emailVerificationBuilder.setId("emailVerification.message");
        emailVerificationBuilder.setSeverity(Message.Severity.Info);
        String addLicenseMessage = messageService.getMessage("EmailVerificationDescription");
        emailVerificationBuilder.setDescription(addLicenseMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("EMAIL_VERIFICATION_SOURCE");
        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        emailVerificationBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(emailVerificationBuilder.build());

    }

    /**
     * The InstalledToolsTitle text is used as the message description here, not as a content
     * title. The content entry carries only INSTALLED_VERSION_SOURCE.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newInstalledVersionMessage(ServiceProvider serviceProvider) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder installedToolsMessageBuilder = NotificationMessage.newBuilder();
        installedToolsMessageBuilder.setId("installedVersion.message");
        installedToolsMessageBuilder.setSeverity(Message.Severity.Info);
        String InstalledToolsMessage = messageService.getMessage("InstalledToolsTitle");
        installedToolsMessageBuilder.setDescription(InstalledToolsMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("INSTALLED_VERSION_SOURCE");
        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        installedToolsMessageBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(installedToolsMessageBuilder.build());

    }

    @Deprecated
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newCodeSightConfigurationMessage(ServiceProvider serviceProvider) {
        // Builds the same Info shape, with the CodeSightConfigurationTitle text as description and
        // CODE_SIGHT_CONFIGURATION_SOURCE as the only field of its content entry.
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder codeSightConfigurationMessageBuilder = NotificationMessage.newBuilder();
        codeSightConfigurationMessageBuilder.setId("codeSightConfiguration.message");
        codeSightConfigurationMessageBuilder.setSeverity(Message.Severity.Info);
        String InstalledToolsMessage = messageService.getMessage("CodeSightConfigurationTitle");

        codeSightConfigurationMessageBuilder.setDescription(InstalledToolsMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("CODE_SIGHT_CONFIGURATION_SOURCE");
        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        codeSightConfigurationMessageBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(codeSightConfigurationMessageBuilder.build());

    }

    /**
     * Uses the general tool.setup id and puts the specific step into meta instead. The state key
     * holds beginningInstallation.message and the tool key holds the given toolName.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newBeginningInstallationMessage(ServiceProvider serviceProvider, String toolName) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // get a template message
        NotificationMessage.Builder beginningInstallationBuilder = NotificationMessage.newBuilder();
        beginningInstallationBuilder.setId("tool.setup");
        beginningInstallationBuilder.setSeverity(Message.Severity.Info);
        String beginningInstallationMessage = messageService.getMessage("BeginningInstallationTitle");


        beginningInstallationBuilder.setDescription(beginningInstallationMessage);
        // Meta keys are the name() strings of the key enum constants, so renaming those constants
        // changes the keys written into the message.
        beginningInstallationBuilder.putMeta(NotificationMessage.key.state.name(), "beginningInstallation.message");
        beginningInstallationBuilder.putMeta(NotificationMessage.key.tool.name(), toolName);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();

        additionalContentBuilder.setSourceId("BEGINNING_INSTALLATION_SOURCE");
        // The content repeats the BeginningInstallationTitle lookup already used for the
        // description, so description and content hold the same string.
        additionalContentBuilder.setContent(messageService.getMessage("BeginningInstallationTitle"));

        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();
        beginningInstallationBuilder.addAdditionalContent(additionalContent);

        return new com.telnovia.desktop.core.models.messages.NotificationMessage(beginningInstallationBuilder.build());

    }

    /**
     * Produces a message related to the current working directory; problem details are added only if the current working directory is not valid.
     */
    public static com.telnovia.desktop.core.models.messages.NotificationMessage newWorkingDirectoryMessage(ServiceProvider serviceProvider) {
        MessageService messageService = serviceProvider.getService(MessageService.class);

        // The path is read once and used both for validation and as the content title, so the
        // title always names the exact path that was checked.
        String path = EnvironmentUtils.getWorkingDirectory();
        //Create a notification about the custom working directory
        NotificationMessage.Builder customWorkingDirectoryBuilder = NotificationMessage.newBuilder();
        // Id, severity and description are fixed before validation runs; only the content entry
        // depends on the validation result.
        customWorkingDirectoryBuilder.setId("workingDirectoryError.message");
        customWorkingDirectoryBuilder.setSeverity(Message.Severity.Error);
        String customWorkingDirectoryMessage = messageService.getMessage("WorkingDirectoryErrorTitle");
        customWorkingDirectoryBuilder.setDescription(customWorkingDirectoryMessage);

        // additional content
        NotificationMessage.AdditionalContent.Builder additionalContentBuilder = NotificationMessage.AdditionalContent.newBuilder();
        additionalContentBuilder.setSourceId("WORKING_DIRECTORY_SOURCE");
        WorkingDirectoryPathValidatorImpl validator = new WorkingDirectoryPathValidatorImpl(serviceProvider);
        // The cast requires isValidPath to return a WorkingDirectoryValidationInfo; any other
        // result type throws ClassCastException here.
        WorkingDirectoryValidationInfo validInfo = (WorkingDirectoryValidationInfo) validator.isValidPath(path);
        // Only an invalid path adds detail: the path becomes the title and the validator's
        // notification text becomes the content. For a valid path the entry keeps just its
        // WORKING_DIRECTORY_SOURCE source id.
        if (!validInfo.getIsValid()) {
            String problem = validInfo.getNotificationText();
            additionalContentBuilder.setTitle(path);
            additionalContentBuilder.setContent(problem);
        }

        NotificationMessage.AdditionalContent additionalContent = additionalContentBuilder.build();

        customWorkingDirectoryBuilder.addAdditionalContent(additionalContent);
        return new com.telnovia.desktop.core.models.messages.NotificationMessage(customWorkingDirectoryBuilder.build());
    }

    /**
     * Create a <code>NotificationMessage</code> for a license that has an error.
     *
     * @param license The license to be used when creating this message.
     */
    public static NotificationMessage newLicenseDetailsMessage(StandardEditionLicense license, ServiceProvider serviceProvider) {
        // The body text is derived from the license state alone through MessageUtils. The title
        // and action labels below come from the static Messages lookup, not from a MessageService.
        String licenseMessage = MessageUtils.getLicenseDetailsMessage(license.getLicenseState());

        // Ends up holding exactly one entry, the details content built below, which the switch may
        // extend with one remediation action.
        List<NotificationMessage.AdditionalContent> additionalContents = new ArrayList<>();
        //license details in popup dialog.
        NotificationMessage.AdditionalContent.Builder contentBuilder = NotificationMessage.AdditionalContent.newBuilder()
            .setSourceId("LICENSE_DETAILS_SOURCE")
            .setTitle(Messages.getMessage("LicenseStatusDetailsPopupTitle"))
            .setContent(licenseMessage);

        // Add different remediations based on the License State
        switch (license.getLicenseState()) {
            // Expired gets a contact-sales action. Unknown, CouldNotVerify, InvalidKey and
            // InvalidFile share a contact-support action. Any other state keeps the details
            // content with no action.
            case Expired:
                contentBuilder.addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.contact.sales")
                    .setContent(Messages.getMessage("LicenceStatusContactUsActionLabel")));
                break;
            case Unknown:
            case CouldNotVerify:
            case InvalidKey:
            case InvalidFile:
                contentBuilder.addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.contact.support")
                    .setContent(Messages.getMessage("LicenceStatusContactSupportActionLabel")));
                break;
            default:
                break;
        }
        additionalContents.add(contentBuilder.build());

        // The result has Warning severity and the single details entry, but no id or description,
        // and is returned as the controller type without wrapping.
        return NotificationMessage.newBuilder()
            .setSeverity(Message.Severity.Warning)
            .addAllAdditionalContent(additionalContents)
            .build();
    }

    /**
     * Content order is fixed: the problem details first, then three remediation entries when
     * includeRemediation is set, then a hideScanLog marker when hideScanLog is set. With both
     * flags true the message has five entries; with both false it has only the problem details.
     * Severity is passed through unchanged and no id is set.
     */
    public static NotificationMessage newDefaultErrorNotificationMessage(String title, String message, Message.Severity severity, boolean includeRemediation, boolean hideScanLog) {
        List<NotificationMessage.AdditionalContent> additionalContents = new ArrayList<>();
        additionalContents.add(NotificationMessage.AdditionalContent.newBuilder()
            .setSourceId("problem.details")
            .setTitle(title)
            .setContent(message)
            .build());

        // remediation suggestions
        if (includeRemediation) {
            // All three remediation entries share the remediation source id, so they differ only
            // by position, title and actions. The remediation.collect.diagnostics action id
            // appears both here and in the contact-support entry below.
            additionalContents.add(NotificationMessage.AdditionalContent.newBuilder()
                .setSourceId("remediation")
                .setTitle(Messages.getMessage("DefaultRemediationContactAdministratorTitle"))
                .setContent(Messages.getMessage("DefaultRemediationContactAdministratorBody"))
                .addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.collect.diagnostics")
                    .setContent(Messages.getMessage("DefaultRemediationExportLogs")))
                .build());
            additionalContents.add(NotificationMessage.AdditionalContent.newBuilder()
                .setSourceId("remediation")
                .setTitle(Messages.getMessage("DefaultRemediationGetHelpCommunityTitle"))
                .setContent(Messages.getMessage("DefaultRemediationGetHelpCommunityBody"))
                .addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.community.portal")
                    .setContent(Messages.getMessage("DefaultRemediationCommunityPortal")))
                .build());
            additionalContents.add(NotificationMessage.AdditionalContent.newBuilder()
                .setSourceId("remediation")
                .setTitle(Messages.getMessage("DefaultRemediationContactSupportTitle"))
                .setContent(Messages.getMessage("DefaultRemediationContactSupportBody"))
                .addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.collect.diagnostics")
                    .setContent(Messages.getMessage("DefaultRemediationExportLogs")))
                .addRemediationActions(NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                    .setId("remediation.contact.support")
                    .setContent(Messages.getMessage("DefaultRemediationContactSupport")))
                .build());
        }

        if (hideScanLog) {
            // A hideScanLog additional content tells the view to hide the scan log link
            additionalContents.add(NotificationMessage.AdditionalContent.newBuilder()
                .setSourceId("hideScanLog")
                .build());
        }

        return NotificationMessage.newBuilder()
            .setSeverity(severity)
            .addAllAdditionalContent(additionalContents)
            .build();
    }

    /**
     * Maps SUCCEEDED to scan.success, FAILED to scan.error and CANCELLED to scan.cancelled.
     */
    public static String getNotificationMessageIDForScanResult(ScanResult scanResult) {
        // Checked explicitly because a switch on a null enum throws NullPointerException. With
        // this check, null gets the same IllegalArgumentException as an unhandled value, with null
        // in the text.
        if (scanResult == null) {
            throw new IllegalArgumentException("Unknown scan result: " + scanResult);
        }
        switch (scanResult) {
            case SUCCEEDED:
                return "scan.success";
            case FAILED:
                return "scan.error";
            case CANCELLED:
                return "scan.cancelled";
            // Any other ScanResult constant is rejected with an exception rather than given a
            // fallback id.
            default:
                throw new IllegalArgumentException("Unknown scan result: " + scanResult);
        }
    }
}
