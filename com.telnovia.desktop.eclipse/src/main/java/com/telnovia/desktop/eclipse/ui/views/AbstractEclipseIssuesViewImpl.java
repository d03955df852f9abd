/*
 * Shared base for the Eclipse issue views: it builds the common widget skeleton and gives empty
 * defaults for most IssuesView callbacks, so subclasses override only what they use.
 * doCreateContent sets a two-column grid on the view and creates the table/popover stack through
 * inherited methods. It puts the issues body and a popover composite in that stack and shows the
 * issues body first. createIssuesViewComposite nests a horizontal sash and a body composite and
 * leaves headerComposite empty for subclasses. createLastScannedSection adds a vertical separator
 * and a "last scanned" label and needs sourceSelectionComposite to be non-null first.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.DetailViewComponent;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.WarningMessageView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base class for the issues views.
 * It holds common logic that is shared between them.
 */
public abstract class AbstractEclipseIssuesViewImpl<TIssue extends Issue> extends EclipsePopoverDisplayingView<IssuesModel<TIssue>>
	implements IssuesView<TIssue> {

	/**
	 * Protected so subclasses can update the label text after a scan.
	 */
	protected Label lastScannedLabel;
	
	private Composite issuesViewComposite;
	private Composite lastScannedComposite;
	/**
	 * Created empty, with no layout or layout data, when the issues body is built; subclasses fill
	 * it.
	 */
	protected Composite headerComposite;
	/**
	 * Never assigned in this class; a subclass must create it before calling
	 * createLastScannedSection, because SWT rejects a null parent.
	 */
	protected Composite sourceSelectionComposite;
	// Supplies the current time
	protected final Supplier<Instant> currentTimeProvider;

	/**
	 * @param parent parent composite
	 * @param currentTimeProvider supplies the current time
	 */
	public AbstractEclipseIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
		super(parent, SWT.NONE);
		// Kept for subclasses that need the current time, for example to show how long ago a scan
		// ran.
		this.currentTimeProvider = currentTimeProvider;
	}
	
	/**
	 * The separator goes under the given parent while the label's composite goes under
	 * sourceSelectionComposite, so the two can sit in different containers.
	 */
	protected void createLastScannedSection(Composite parent) {
		// Create the separator composite and the composite that houses the "last scanned" label
		Composite separatorComp = new Composite(parent, SWT.NONE);

		lastScannedComposite = new Composite(sourceSelectionComposite, SWT.NONE);
		GridData lastScannedData = new GridData(GridData.FILL, GridData.FILL, true, false);
		lastScannedComposite.setLayoutData(lastScannedData);
		// One column with zero margins, so the label is flush with the edges of the source
		// selection area.
		GridLayout lastScannedLayout = new GridLayout(1, false);
		lastScannedLayout.horizontalSpacing = 0;
		lastScannedLayout.verticalSpacing = 3;
		lastScannedLayout.marginWidth = 0;
		lastScannedLayout.marginHeight = 0;
		lastScannedComposite.setLayout(lastScannedLayout);

		// Set up the separator composite
		GridData separatorData = new GridData(GridData.FILL, GridData.FILL, false, false);
		// Set the separator height so that it roughly corresponds the size of the lastScannedComposite
		separatorData.heightHint = lastScannedComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		separatorComp.setLayoutData(separatorData);
		GridLayout separatorLayout = new GridLayout(1, false);
		separatorLayout.marginHeight = 0;
		separatorComp.setLayout(separatorLayout);
		// A vertical separator line is the only child of separatorComp.
		new Label(separatorComp, SWT.SEPARATOR | SWT.VERTICAL);

		// The label is added after the separator height was measured, so that height does not
		// include the label.
		lastScannedLabel = new Label(lastScannedComposite, 1);
		lastScannedLabel.setText(Messages.getMessage("IssuesViewLastScanLabel"));
	}
	
	/**
	 * Each subclass supplies the text shown when there are no scans.
	 */
	protected abstract String getNoScansMessage();

	@Override
	public void hidePopover() {}

	@Override
	public void setModel(IssuesModel<TIssue> model) {}

	@Override
	public ListenableFuture<Void> setSelectedIssueAsync() {
		// Returns null rather than a future, so callers that chain on the result must check for
		// null.
		return null;
	}

	@Override
	public void updateIssuesCount() {}

	@Override
	public void setOnIssueSelectionAction(Consumer<TIssue> onIssueSelection) {}

	@Override
	public void setOnIssueDoubleClickAction(Runnable onIssueDoubleClick) {}

	@Override
	public void setOnIssueCountChanged(Consumer<Integer> onIssueCountChange) {}

	@Override
	public void setSortState(IssuesSortState sortState) {}

	@Override
	public void setUserSearchFilterAction(Consumer<String> action) {}

	@Override
	public void hideWarningMessage() {}

	@Override
	public void updateIssues() {}

	@Override
	public void updateIssueLineNumber(List<Issue> updatedIssues) {}

	@Override
	public void setOnColumnsChangedAction(Consumer<List<IssuesColumnState>> onColumnsChange) {}

	@Override
	public boolean isIssuesTableEmpty() { return false; };

	@Override
	public void setColumnVisible(String identifier, boolean visible) {}

	@Override
	public void setIssueDetails(DetailViewComponent detailViewComponent) {}

	@Override
	public void showWarningMessage(WarningMessageView warningMessage) {}

	@Override
	public void setUserSearchString(String searchString) {}

	@Override
	public void showIssueTable() {}
	
	@Override
	public CodeSightIssuesTab getTab() { return null; }
	
	@Override
	public void resetScrollPane() { return; }
	
	/**
	 * Returns null, not an empty Optional, so callers must null-check before using the Optional.
	 */
	public Optional<DetailViewComponent> getIssueDetailsComponent() { return null; }
	
	@Override
	public void doCreateContent(Composite parent) {
		ThemeUtils.setCssClass(this, ThemeUtils.CSS_ID);
		// Two columns, but only baseComposite is added here, and it grabs the extra space in both
		// directions.
		GridLayout gdView = new GridLayout(2, false);
		this.setLayout(gdView);
		
		Composite baseComposite = new Composite(this, SWT.NONE);
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		baseComposite.setLayout(createMarginlessLayout(1, false));
		// The stack must exist before getTablePopoverStack is used, and the issues body must be
		// created before setTopControl, which shows it in place of the popover.
		createTablePopoverStack(baseComposite);
		createIssuesViewComposite(getTablePopoverStack());
		createPopoverComposite(getTablePopoverStack());
		setTopControl(issuesViewComposite);
	}
	
	private void createIssuesViewComposite(Composite parent) {
		issuesViewComposite = new Composite(parent, SWT.NONE);
		issuesViewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		issuesViewComposite.setLayout(createMarginlessLayout(1, false));
		
		// A horizontal sash that holds only the body composite here; later children would be laid
		// out side by side.
		SashForm sashForm = new SashForm(issuesViewComposite, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite viewBody = new Composite(sashForm, SWT.NONE);
		viewBody.setLayout(new GridLayout(1, false));
		viewBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		headerComposite = new Composite(viewBody, SWT.NONE);
	}
}
