/*
 * Builds the header and body text for the issues view's warning panel, shown when no issues can be
 * listed, and handles clicks on links inside that text. updateIssuesViewWarningMessageContent has
 * the view render the pair built by getWarningMessageForIssuesView, plus the useNoIssuesFoundIcon
 * flag, then registers handleHyperLinkClickAction as the link handler. The message is picked in a
 * fixed order: whether a project is open, entitlement and license state, tool setup, local tool
 * availability, then tab, filter type, open editor file, search string and scan mode. Link
 * descriptions are matched against filter type names first, then status view tab names, then two
 * fixed identifiers.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.models.view.WarningMessageView;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarningMessagePresenter extends AbstractViewPresenter<WarningMessageView, Model> {

	/**
	 * Receives the filter type whose name matches a clicked link. Only the first constructor
	 * replaces this EmptyConsumer default.
	 */
	private Consumer<FilterItem.FilterType> onFilterTypeSelected = new EmptyConsumer<>();

	/**
	 * Chooses the branch of the code analysis switch. Only UnspecifiedFilterType, Dismissed and
	 * FileScope set any text; any other value reaches the default case and leaves both strings
	 * empty.
	 */
	private FilterItem.FilterType filterType;

	/**
	 * Reset to false at the start of every message build and set to true only in some "no issues
	 * found" branches. The view reads it in the same call that builds the message.
	 */
	private boolean useNoIssuesFoundIcon;

	/**
	 * Maps a tab to its strategy, whose domain list drives the entitlement checks and picks the
	 * scan type to look up.
	 */
	private final IssuesTabStrategyProvider tabStrategyProvider;

	/**
	 * The view may be null here, in which case updateIssuesViewWarningMessageContent does nothing
	 * because getView() holds no view.
	 */
	public WarningMessagePresenter(@NotNull ServiceProvider sp, @Nullable WarningMessageView view,
			@NotNull FilterItem.FilterType type, @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelected) {
		super(sp, view, null);
		this.filterType = type;
		this.onFilterTypeSelected = onFilterTypeSelected;
		// Looked up once and kept, unlike the other services, which are fetched on each call.
		tabStrategyProvider = sp.getService(IssuesTabStrategyProvider.class);
	}

	/**
	 * This constructor sets filterType to UnspecifiedFilterType and leaves the search string
	 * unused.
	 */
	public WarningMessagePresenter(@NotNull ServiceProvider sp, @NotNull WarningMessageView view, String searchString) {
		super(sp, view, null);
		this.filterType = FilterItem.FilterType.UnspecifiedFilterType;
		tabStrategyProvider = sp.getService(IssuesTabStrategyProvider.class);
	}

	// ============= API ===============
	// warning message label update
	public void updateIssuesViewWarningMessageContent(boolean isStandardEdition, CodeSightIssuesTab tab, Boolean projectOpen) {
		getView().ifPresent(dc -> {
			// Java evaluates arguments left to right, so the message is built, and
			// useNoIssuesFoundIcon reset and set, before the flag is read for the second argument.
			dc.updateContent(getWarningMessageForIssuesView(isStandardEdition, tab, projectOpen), useNoIssuesFoundIcon);
			// The link handler is registered again on every content update, after the new text is
			// in place.
			dc.onHyperLinkClicked(this::handleHyperLinkClickAction);
		});
	}

	/**
	 * Matches the link's description string against known targets. The first loop that finds a
	 * match acts and returns, so a filter type name wins over an equal tab name. An unmatched
	 * description does nothing. For example, a link built from
	 * StatusViewTabEnum.PRODUCTS.toString() fails the filter loop, matches in the tab loop and
	 * opens the products panel.
	 */
	private void handleHyperLinkClickAction(String eventDescription) {

		FilterItem.FilterType anchorFilterType[] = FilterItem.FilterType.values();

		for (FilterItem.FilterType anchorFilter : anchorFilterType) {
			// Filter type links go to the callback supplied by the caller rather than changing
			// filterType here.
			if (anchorFilter.toString().equals(eventDescription)) {
				onFilterTypeSelected.accept(anchorFilter);
				return;
			}
		}

		StatusViewTabEnum[] statusViewAnchorValues = StatusViewTabEnum.values();
		for (StatusViewTabEnum anchorValue : statusViewAnchorValues) {
			if (anchorValue.toString().equals(eventDescription)) {
				StatusViewPresenterProvider statusViewPresenterProvider = getServiceProvider()
						.getService(StatusViewPresenterProvider.class);
				statusViewPresenterProvider.openSelectedNavigationPanel(anchorValue);

				return;
			}

		}
		// This identifier is the one the email verification link in getWarningMessageForIssuesView
		// carries. The products tab is forced visible before the popover is shown on it.
		if (StringUtils.equals(eventDescription, "EMAIL_VERIFICATION_LINK_ID")) {
			getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
			getServiceProvider().getService(ProductsCoordinator.class).showEmailVerificationPopover();
		}

		// Pushes a freshly built installed-version notification into a popover, then switches the
		// status view to the notifications panel.
		if (StringUtils.equals(eventDescription, "installedVersion.message")) {
			getServiceProvider().getService(NotificationsCoordinator.class)
					.forceShowNotificationMessagePopover(NotificationMessageUtils.newInstalledVersionMessage(getServiceProvider()));
			getServiceProvider().getService(StatusViewPresenterProvider.class)
					.openSelectedNavigationPanel(StatusViewTabEnum.NOTIFICATIONS);
		}
	}

	// updating the warning message text
	private Pair<String, String> getWarningMessageForIssuesView(boolean isStandardEdition, CodeSightIssuesTab tab, Boolean isProjectOpen) {

		// With no editor file, FilenameUtils.getName(null) returns null and StringUtils.isEmpty
		// treats it as empty, so the no-file branches below run.
		String currentFilePath = getServiceProvider().getService(EditorService.class).getCurrentEditorFile();
		String currentFileName = FilenameUtils.getName(currentFilePath);
		// The scan mode is always read for the CODE_ANALYSIS tab, even when another tab is being
		// rendered. The other tab's branch does not use it.
		ScanMode currentScanMode = getServiceProvider().getService(IssuesViewStateService.class).getScanMode(CodeSightIssuesTab.CODE_ANALYSIS);
		// Only the first domain of the tab's strategy is used to find a scan, so the strategy must
		// list at least one domain or get(0) throws.
		Domain domain = tabStrategyProvider.get(tab).getDomains().get(0);
		// Null means no scan of this domain has been recorded, which selects the "no scan run"
		// texts below instead of the "no issues" texts.
		FileScanInfo scannedFile = getServiceProvider().getService(ScansCoordinator.class).getMostRecentScanOfType(domain);

		// Both strings start empty, so a path that sets nothing, such as an unhandled filter type,
		// returns an empty pair.
		String warningLabelText = "";
		String warningMessageDescriptionText = "";
		useNoIssuesFoundIcon = false;
		MessageService messageProvider = getServiceProvider().getService(MessageService.class);
		// Entitlements are read only behind isStandardEdition via && short-circuiting, so outside
		// the standard edition this object is never dereferenced.
		Entitlement entitlements = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
		ToolStateService toolState = getServiceProvider().getService(ToolStateService.class);
		// Either local tool flag being true counts as having a local tool for the
		// non-standard-edition check.
		boolean isLocalToolInstalled = toolState.isLocalCoverityToolsAvailable() || toolState.isLocalBlackDuckToolsAvailable();

		// A closed project overrides every other condition, including entitlement and scan state.
		if (!isProjectOpen) {

			warningLabelText = messageProvider.getMessage("WarningMessageComponentNoProjectOpenHeader");
			warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoProjectOpenBody");

		} else {
			// Standard edition without entitlement for the tab's domains: email verification takes
			// priority, then the license state picks between expired-license and not-entitled
			// texts.
			if (isStandardEdition && !entitlements.isEntitledForIssueTypes(tabStrategyProvider.get(tab).getDomains())) {

				if (entitlements.isEmailVerificationRequired()) {
					warningLabelText = messageProvider.getMessage("WarningMessageComponentNoEntitlementLabelText");
					// The inner format fills LinkPattern with the link id and its visible text.
					// That result becomes the first argument of the body pattern, and
					// handleHyperLinkClickAction later receives the id.
					warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentEntitlementVerifyEmailTextBody"),
							MessageFormat.format(messageProvider.getMessage("LinkPattern"), "EMAIL_VERIFICATION_LINK_ID",
									messageProvider.getMessage("WarningMessageComponentEntitlementVerifyYourEmail")));
				} else {
					// Expired, InvalidKey and InvalidFile share one message. Any other license
					// state falls to the generic not-entitled text.
					if (entitlements.getStandardEditionLicense().getLicenseState().equals(CheckLicenseResponse.LicenseState.Expired)
							|| entitlements.getStandardEditionLicense().getLicenseState().equals(CheckLicenseResponse.LicenseState.InvalidKey)
							|| entitlements.getStandardEditionLicense().getLicenseState().equals(CheckLicenseResponse.LicenseState.InvalidFile)) {

						if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
							warningLabelText = messageProvider.getMessage("WarningMessageComponentExpiredLicenseHeaderCodeAnalysis");
						} else {
							warningLabelText = messageProvider.getMessage("WarningMessageComponentExpiredLicenseHeaderOpenSource");
						}

						warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentExpiredLicenseBody"),
								MessageFormat.format(messageProvider.getMessage("LinkPattern"), StatusViewTabEnum.PRODUCTS.toString(),
										messageProvider.getMessage("WarningMessageComponentExpiredLicenseViewDetails")));
					} else {
						warningLabelText = messageProvider.getMessage("WarningMessageComponentNoEntitlementLabelText");
						String entitlementType;
						String scanType;
						if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
							entitlementType = messageProvider.getMessage("WarningMessageComponentEntitlementSASTEntitlements");
							scanType = messageProvider.getMessage("WarningMessageComponentEntitlementCodeAnalysis");
						} else {
							entitlementType = messageProvider.getMessage("WarningMessageComponentEntitlementSCAEntitlements");
							scanType = messageProvider.getMessage("WarningMessageComponentEntitlementOpenSourceAnalysis");
						}
						// The body pattern receives four arguments in order: entitlement type,
						// scan type, a link to the products panel, and the complete-setup text.
						warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentEntitlementTextBody"), entitlementType,
								scanType, MessageFormat.format(messageProvider.getMessage("LinkPattern"), StatusViewTabEnum.PRODUCTS.toString(),
										StatusViewTabEnum.PRODUCTS.getComponentName()),
								messageProvider.getMessage("WarningMessageComponentEntitlementCompleteSetup"));
					}

				}

			} else if (isStandardEdition && entitlements.isEntitledFeatureToolSetupRequired(tabStrategyProvider.get(tab).getDomains())) {
				// Entitled but tool setup is required. On the code analysis tab in AUTO mode with
				// scanning not ready, a specific not-installed message is shown. Any other
				// combination, such as CODE_ANALYSIS in MANUAL mode, gets the generic no-tool text
				// with a products link.
				if (tab == CodeSightIssuesTab.CODE_ANALYSIS && currentScanMode == ScanMode.AUTO && !entitlements.isSigmaReadyToScan()) {
					warningLabelText = messageProvider.getMessage("WarningMessageComponentScansTabSigmaNotInstalledHeaderText");
					warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentScansTabSigmaNotInstalledBodyText"),
							MessageFormat.format(messageProvider.getMessage("LinkPattern"), StatusViewTabEnum.PRODUCTS.toString(),
									StatusViewTabEnum.PRODUCTS.getComponentName()));
				} else {
					warningLabelText = messageProvider.getMessage("WarningMessageComponentNoEntitlementLabelText");
					warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentNoToolInstalledTextBody"),
							MessageFormat.format(messageProvider.getMessage("LinkPattern"), StatusViewTabEnum.PRODUCTS.toString(),
									StatusViewTabEnum.PRODUCTS.getComponentName()),
							messageProvider.getMessage("WarningMessageComponentEntitlementCompleteSetup"));
				}
			} else if (!isStandardEdition && !isLocalToolInstalled) {

				// Reached only outside the standard edition when neither local tool flag is set.
				warningLabelText = messageProvider.getMessage("WarningMessageComponentSetupInProgressLabelText");
				warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentSetupInProgressTextBody");

			} else if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {

				// From here on entitlement and tools are settled, and the text describes why the
				// list is empty.
				switch (filterType) {
					case UnspecifiedFilterType:
						if (!StringUtils.isEmpty(currentFileName)) {
							// A non-empty search string means the search hid the results, so the
							// text reports the search scope instead of scan state.
							if (!issueFiltersHaveEmptySearchString(tab)) {

								warningLabelText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentScopeLabelText"),
										messageProvider.getMessage("AllScopeText"));
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageForEntireProject");

							} else {

								// MANUAL mode separates a scanned domain from no scan yet. REMOTE
								// and any other mode always show the no-issues icon.
								if (currentScanMode == ScanMode.MANUAL) {
									if (scannedFile != null) {
										useNoIssuesFoundIcon = true;
										warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesToShowOrScanFailedOrScanInProgressLabelText");
										warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentAllScannedFilesNoIssuesOrScanFailedOrScanInProgressTextBody");
									} else {
										warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanLabelText");
										warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanTextBody");
									}
								} else if (currentScanMode == ScanMode.REMOTE) {
									useNoIssuesFoundIcon = true;
									warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
									warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoRemoteIssuesAutoScanTextBody");
								} else {
									useNoIssuesFoundIcon = true;
									warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
									warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentAllScannedFilesNoIssuesAutoScanTextBody");
								}
							}

						} else {
							// No open editor file: the text depends only on scan mode, and the
							// icon stays off.
							if (currentScanMode == ScanMode.MANUAL) {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanTextBody");
							} else if (currentScanMode == ScanMode.AUTO) {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFirstScanAutoModeLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFistScanAutoModeTextBody");
							} else {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoRemoteIssuesAutoScanTextBody");
							}
						}
						break;

					case Dismissed:
						// The Dismissed filter ignores whether a file is open. Only the search
						// string and REMOTE mode change the text.
						if (!issueFiltersHaveEmptySearchString(tab)) {

							warningLabelText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentScopeLabelText"),
									messageProvider.getMessage("WarningMessageComponentMessageDismissedIssues"));
							warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageDismissedNoSearchResults");

						} else {
							if (currentScanMode == ScanMode.REMOTE) {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentRemoteDismissedHeader");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageForRemoteDismissed");
							} else {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentDismissedHeader");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageForDismissed");
							}

						}
						break;

					case FileScope:
						// FileScope mirrors the unspecified case but names the current file in the
						// scope label and several bodies.
						if (!StringUtils.isEmpty(currentFileName)) {
							if (!issueFiltersHaveEmptySearchString(tab)) {

								warningLabelText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentScopeLabelText"),
										FilenameUtils.getName(currentFilePath));
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageForCurrentFile");

							} else {
								if (currentScanMode == ScanMode.MANUAL) {
									if (scannedFile != null) {
										useNoIssuesFoundIcon = true;
										warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesToShowOrScanFailedOrScanInProgressLabelText");
										warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentCurrentFileNoIssuesOrScanInProgressManualScanTextBody");
									} else {
										warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanLabelText");
										// Here the body names the file open in the editor, because
										// no scan of this domain exists yet.
										warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentCurrentFileNoScanRunManualScanTextBody"),
												FilenameUtils.getName(currentFilePath));
									}

								} else if (currentScanMode == ScanMode.REMOTE) {
									useNoIssuesFoundIcon = true;
									warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
									warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoRemoteIssuesAutoScanTextBody");
								} else {
									useNoIssuesFoundIcon = true;
									warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
									warningMessageDescriptionText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentCurrentFileNoIssuesAutoScanTextBody"),
											FilenameUtils.getName(currentFilePath));
								}
							}

						} else {
							// Unlike the unspecified case, REMOTE mode gets its own no-file texts,
							// and any other mode gets the auto-mode texts.
							if (currentScanMode == ScanMode.MANUAL) {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanTextBody");
							} else if (currentScanMode == ScanMode.REMOTE) {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFirstScanRemoteModeLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFistScanRemoteModeTextBody");
							} else {
								warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFirstScanAutoModeLabelText");
								warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrFistScanAutoModeTextBody");
							}
						}
						break;

					default:
						break;
				}

			} else {
				// Tabs other than code analysis ignore scan mode and file name, and never set the
				// no-issues icon.
				if (!issueFiltersHaveEmptySearchString(tab)) {

					warningLabelText = MessageFormat.format(messageProvider.getMessage("WarningMessageComponentScopeLabelText"),
							messageProvider.getMessage("AllScopeText"));
					warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentMessageForEntireProject");
				} else {
					// Here scannedFile alone decides between "no issues or scan failed or in
					// progress" and "no scan run".
					if (scannedFile != null) {
						warningLabelText = messageProvider.getMessage("WarningMessageComponentNoIssuesFoundOrScanInProgressLabelText");
						warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentAllScannedFilesNoIssuesOrScanFailedOrScanInProgressTextBody");
					} else {
						warningLabelText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedOrNoScanRunManualScanLabelText");
						warningMessageDescriptionText = messageProvider.getMessage("WarningMessageComponentNoFilesOpenedSCATextBody");
					}
				}
			}
		}
		// The left value is the header label and the right value is the description body, the
		// order the view's updateContent receives.
		return Pair.of(warningLabelText, warningMessageDescriptionText);
	}

	/**
	 * Returns true when the tab has no user search text. getUserSearchString must not return null,
	 * since isEmpty is called on it directly.
	 */
	private boolean issueFiltersHaveEmptySearchString(CodeSightIssuesTab tab) {
		IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
		return issuesViewStateService.getUserSearchString(tab).isEmpty();
	}
}
