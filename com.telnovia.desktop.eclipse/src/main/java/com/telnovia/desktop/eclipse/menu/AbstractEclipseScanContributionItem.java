/*
 * Builds the dynamic scan entries of a context menu each time the menu is filled.
 * getContributionItems first snapshots entitlement, per-domain running state and the SAST scan
 * mode into fields. The subclass's selection type then picks either three whole-project items or
 * two single-file items. The item getters read those fields, so they are only meaningful after
 * that snapshot. Every item runs the subclass's command id with a parameter naming its
 * ManualScanType, and its label and enabled state come from the same readiness, running and
 * auto-mode flags.
 */
package com.telnovia.desktop.eclipse.menu;

import com.google.common.collect.ImmutableMap;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractEclipseScanContributionItem extends CompoundContributionItem {
    protected enum SelectionType {
        PROJECT_SELECTION,
        SINGLE_SELECTION
    }

    /**
     * Resolved once per instance from this plugin bundle and attached to every item built here.
     */
    private final ImageDescriptor synopsysBrandIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.telnovia.desktop.eclipse", "src/main/resources/icons/synopsys_brand_icon_light_theme.png");
    ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
    /**
     * Set on each getContributionItems call and read by every item getter.
     */
    Entitlement entitlement;
    ScansCoordinator scansCoordinator = serviceProvider.getService(ScansCoordinator.class);
    IssuesViewStateService issuesViewStateService = serviceProvider.getService(IssuesViewStateService.class);
    boolean isSASTScanRunning;
    boolean isSCAScanRunning;
    boolean isSASTInAutoMode;
    /**
     * Recomputed only for project selections; the single-file items never read it.
     */
    boolean isAnyProjectAccessible;

    public AbstractEclipseScanContributionItem() {
    }

    public AbstractEclipseScanContributionItem(String id) {
        super(id);
    }

    protected abstract String getScanCommandId();
    /**
     * @return whether this contribution item is shown for a project selection, or for a single file
     */
    protected abstract SelectionType getScanSelectionType();

    protected IContributionItem[] getContributionItems() {
        entitlement = serviceProvider.getService(EntitlementService.class).getCachedProductEntitlement();
        isSASTScanRunning = scansCoordinator.getIsScanRunning(Domain.SAST);
        isSCAScanRunning = scansCoordinator.getIsScanRunning(Domain.SCA);
        // Auto mode applies to SAST only; the SCA item always passes false for it.
        isSASTInAutoMode = issuesViewStateService.getSASTScanningMode() == ScanMode.AUTO;

        // Project selections get full scans for all three engines. Single selections get only the
        // two SAST single-file scans, so no single-file SCA item is offered.
        if (getScanSelectionType() == SelectionType.PROJECT_SELECTION) {
            isAnyProjectAccessible = getIsAnyProjectAccessible();
            return new IContributionItem[] {
                getManualFullScanCoverityItem(),
                getManualFullScanSigmaItem(),
                getManualFullScanBlackDuckItem()
            };
        } else {
            return new IContributionItem[] {
                getManualSingleScanCoverityItem(),
                getManualSingleScanSigmaItem()
            };
        }
    }

    protected IContributionItem getManualSingleScanCoverityItem() {
        return buildCommandContributionItem(
                "Run Code Analysis: Coverity Scan",
                ManualScanType.COVERITY_SINGLE_FILE,
                entitlement.isCoverityReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode
        );
    }

    protected IContributionItem getManualFullScanCoverityItem() {
        // Full scans also require at least one accessible project, so an empty or fully closed
        // workspace labels the item as not enabled.
        return buildCommandContributionItem(
                "Run Code Analysis: Coverity Scan on all files",
                ManualScanType.COVERITY_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isCoverityReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode
        );
    }

    protected IContributionItem getManualSingleScanSigmaItem() {
        return buildCommandContributionItem(
                "Run Code Analysis: Rapid Scan",
                ManualScanType.SIGMA_SINGLE_FILE,
                entitlement.isSigmaReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode
        );
    }

    protected IContributionItem getManualFullScanSigmaItem() {
        return buildCommandContributionItem(
                "Run Code Analysis: Rapid Scan on all files",
                ManualScanType.SIGMA_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isSigmaReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode
        );
    }

    protected IContributionItem getManualFullScanBlackDuckItem() {
        // Uses the SCA running flag and never auto mode, so only readiness and a running SCA scan
        // can disable it.
        return buildCommandContributionItem(
                "Run Open Source Analysis Scan",
                ManualScanType.BLACK_DUCK_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isBlackDuckReadyToScan(),
                isSCAScanRunning,
                false
        );
    }

    /**
     * @return whether any project is accessible in the workspace
     */
    private boolean getIsAnyProjectAccessible() {
        // Stops at the first accessible project; with no projects the loop is skipped and the
        // method returns false.
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        for (IProject p : root.getProjects()) {
            if (p.isAccessible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label suffix precedence: auto mode wins over readiness, so a scan that is both in auto mode
     * and not ready reads only "(Auto Mode Enabled)". A running scan adds no suffix but still
     * disables the item.
     */
    private CommandContributionItem buildCommandContributionItem(String label, ManualScanType manualScanType, boolean isReadyToScan, boolean isScanRunning, boolean isInAutoMode) {
        StringBuilder labelBuilder = new StringBuilder(label);
        if (isInAutoMode) {
            labelBuilder.append(" (Auto Mode Enabled)");
        } else if (!isReadyToScan) {
            labelBuilder.append(" (Not Enabled)");
        }

        // The command id serves as both item id and command id, and the map carries the enum name
        // as the manual scan type parameter. Style 0 is a push item. The final true ties
        // visibility to enablement, which the isVisible override below replaces.
        CommandContributionItemParameter parameters = new CommandContributionItemParameter(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
                getScanCommandId(),
                getScanCommandId(),
                ImmutableMap.of("com.telnovia.desktop.eclipse.scan.manualScanType", manualScanType.name()),
                synopsysBrandIcon,
                null,
                null,
                labelBuilder.toString(),
                null,
                null,
                0,
                null,
                true
        );

        return new CommandContributionItem(parameters) {
            @Override
            public boolean isEnabled() {
                // The captured flags are fixed when the item is built. For example, a ready item
                // that is not in auto mode but has a SAST scan running returns false here and
                // stays visible but greyed out.
                return !isInAutoMode && isReadyToScan && !isScanRunning;
            }

            @Override
            public boolean isVisible() {
                // Always shown, so disabled scans stay listed with their suffix instead of
                // disappearing.
                return true;
            }
        };
    }
}
