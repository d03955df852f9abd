/*
 * SWT side of the team view. It extends the shared issues view and implements TeamView, building a
 * header with a source-selection row, a last-scanned section and a status line. The status is kept
 * as two parts, an image and a styled message. setStatusText and setStatusIcon each replace one
 * part and then call showStatus, which redraws with both. A link in the status runs whichever
 * action setStatusLinkAction stored last.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.SourceDropdownComponentModel;
import com.telnovia.desktop.core.issues.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.issues.views.DropdownOrButtonComponent;
import com.telnovia.desktop.core.issues.views.TeamView;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.time.Instant;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseTeamViewImpl extends AbstractEclipseIssuesViewImpl<RemoteIssue> implements TeamView {
    public static final String ECLIPSE_TEAM_VIEW_ACTIVITY_ID = "com.telnovia.desktop.eclipse.ui.activity.eclipseTeamViewActivityId";
    protected Composite sourcesComposite;
    private static final String STATUS_LINK_ID = "statusLink";
    private StatusComposite statusComposite;
    /**
     * Starts as a no-op, so a link clicked before any action is set does nothing. The link reads
     * this field when clicked, so a later setter call also changes links already shown.
     */
    private Runnable statusLinkAction = () -> {};
    // Null while issues are loading: the status then shows the spinner instead of an icon.
    private Image statusImage;
    /**
     * The last message built; it is kept so that setStatusIcon can redraw the same text with a new
     * image.
     */
    private StyledTextUtil.StyledTextContentBuilder statusMessage = StyledTextUtil.StyledTextContentBuilder.newBuilder();

    public EclipseTeamViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
        // createHeaderComponent runs after super because it lays out headerComposite, which the
        // superclass provides.
        super(parent, currentTimeProvider);
        createHeaderComponent();
    }

    private void createHeaderComponent() {
        // Two columns with no margins, so the header sits flush inside its parent.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        headerComposite.setLayout(gridLayout);

        GridData headerLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        headerComposite.setLayoutData(headerLayoutData);

        // Order matters: createSourcesComponent assigns sourceSelectionComposite, which the next
        // call uses as its parent.
        createSourcesComponent(headerComposite);
        createLastScannedSection(sourceSelectionComposite);

        // The status line of the issues spans both columns below the source row.
        statusComposite = new StatusComposite(headerComposite, "products_tab__background", 16, false);
        ((GridData) statusComposite.getLayoutData()).horizontalSpan = 2;
    }

    /**
     * The presenter's timer may still update a closed view: a disposed status shows nothing.
     */
    private void showStatus() {
        if (statusComposite.isDisposed()) {
            return;
        }
        if (statusImage == null) {
            statusComposite.setInProgressState(statusMessage);
        } else {
            statusComposite.setCompletedState(statusImage, statusMessage);
        }
    }

    private void createSourcesComponent(Composite parent) {
        sourceSelectionComposite = new Composite(parent, SWT.BORDER);
        ThemeUtils.setCssClass(sourceSelectionComposite, "preferences__background");
        GridData sourceSelectionControlData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sourceSelectionComposite.setLayoutData(sourceSelectionControlData);

        // The layout is set after the label is made; SWT applies layouts at the next layout pass,
        // so this order does not change where the label is placed.
        GridLayout gridLayout = new GridLayout(3, false);
        Label teamViewIssuesFromLabel = new Label(sourceSelectionComposite, SWT.NONE);
        teamViewIssuesFromLabel.setText(Messages.getMessage("TeamViewIssuesFromLabel"));

        sourceSelectionComposite.setLayout(gridLayout);
    }

    @Override
    public void setupRefreshButton(Runnable onRefresh, Runnable onCancelRefresh, String refreshTooltip, String cancelTooltip) {

    }

    @Override
    public void setRefreshRunningState(boolean isRunning) {

    }

    @Override
    public void enableFilterIcon(RemoteFilterModel.FilterState filterState, long matchingFilterCount, String filterName) {
    }

    @Override
    public void setupIssueTableCallbacks(Supplier<Integer> lastVisibleRowGetter, Supplier<Boolean> lastRowVisibleGetter, Function<Integer, RemoteIssue> cachedIssueGetter, Runnable onNeedsPageAction) {

    }

    @Override
    public void setCancelRefreshComplete() {

    }

    @Override
    public void updateColumns(List<ColumnModel> columnModels) {
    }

    /**
     * The link text, when there is one, leads the status and runs the status link action.
     */
    public void setStatusText(String status, String linkText, boolean isItalicized) {
        // Each call starts a new builder, so the previous status text is replaced, not extended.
        StyledTextUtil.StyledTextContentBuilder message = StyledTextUtil.StyledTextContentBuilder.newBuilder();
        if (StringUtils.isNotEmpty(linkText)) {
            // A null or empty link text adds neither a link nor the separating space.
            message.addLink(linkText, STATUS_LINK_ID, id -> statusLinkAction.run()).addUnstyledText(" ");
        }
        // isItalicized styles only the status text; the link part keeps its own style.
        statusMessage = isItalicized ? message.addItalicText(status) : message.addUnstyledText(status);
        showStatus();
    }

    @Override
    public void setStatusToolTip(String toolTip) {
        // Does nothing once the composite is disposed. A null or empty tooltip is passed as null,
        // which removes the SWT tooltip.
        if (!statusComposite.isDisposed()) {
            statusComposite.getStatusText().setToolTipText(StringUtils.defaultIfEmpty(toolTip, null));
        }
    }

    @Override
    public void setStatusIcon(TeamViewPresenter.Status status) {
        // REFRESHING and LOADING both clear the image so that the spinner shows; ERROR and
        // CANCELLED get their own icons, and every other status gets the info icon. For example,
        // LOADING and then ERROR first shows the spinner, then the error icon beside the same
        // message.
        switch (status) {
        case REFRESHING:
        case LOADING:
            statusImage = null;
            break;
        case ERROR:
            statusImage = UIUtils.getErrorAlertIcon();
            break;
        case CANCELLED:
            statusImage = UIUtils.getCancelledIcon();
            break;
        default:
            statusImage = UIUtils.getInfoAlertIcon();
            break;
        }
        showStatus();
    }

    @Override
    public void setStatusLinkAction(Runnable linkAction) {
        // Only stores the action; links already built pick it up when clicked, so no redraw is
        // needed.
        statusLinkAction = linkAction;
    }

    @Override
    public void setFilterAction(Runnable filterAction) {
    }

    @Override
    public void announceNewPageAvailable() {
    }

    @Override
    public void reloadTable() {
    }

    @Override
    public void setLastRefreshedText(String lastRefreshedText) {
    }

    @Override
    public void attachSourceSelectionComponent(DropdownOrButtonComponent<SourceDropdownComponentModel> sourceSelectionView) {

    }

    @Override
    public void setRefreshButtonEnabled(boolean enabled) {

    }

    @Override
    public void setDetailsContentTitle(JPanel panel) {

    }

    @Override
    public void switchDetailsContent(SidePanelContentTypeEnum contentType) {

    }

    @Override
    protected String getNoScansMessage() {
        return null;
    }
}
