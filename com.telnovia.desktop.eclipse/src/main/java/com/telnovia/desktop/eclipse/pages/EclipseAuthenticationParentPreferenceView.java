/*
 * Builds a tab folder inside a fill-layout container and lets callers add the Coverity, Black Duck
 * and Polaris authentication tabs one at a time through the create...ViewTab methods. Each create
 * method builds its view as a child of the shared tab folder, stores the view, and wraps it in a
 * tab item that setSelectedTab later selects by server type. The folder exists from the
 * constructor on. A tab field is only set once its create method has run. The Coverity and Black
 * Duck views receive the size-change runnable as it stands when they are created, so
 * setOnSizeChanged must come first to reach them.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.sig.desktop.controller.ServerType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds the authentication tabs
 */
public class EclipseAuthenticationParentPreferenceView extends Composite {
    /**
     * Starts as a no-op runnable so the child views always get a non-null handler. It is read only
     * inside createCoverityViewTab and createBlackduckViewTab, so reassigning it later does not
     * reach views that already exist.
     */
    private Runnable onSizeChanged = new EmptyRunnable();
    private CTabFolder tabFolder;
    private CTabItem covTab;
    private CTabItem bdTab;
    private CTabItem polarisTab;
    
    private EclipseAuthenticationPreferenceView coverityPreferenceView;
    private EclipseAuthenticationPreferenceView blackduckPreferenceView;
    private EclipseServerAuthenticationView polarisAuthenticationView;

    /**
     * Constructor to create this composite
     * 
     * @param parent
     *            {@link Composite} that this view belongs to
     * @param style
     *            Style bits to apply to this view. This will be passed to this
     *            view's superclass constructor.
     */
    public EclipseAuthenticationParentPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
    }
    
    private void constructView() {
        ThemeUtils.setCssClass(this, "preferences__background");
        
        FillLayout layout = new FillLayout();
        this.setLayout(layout);
        
        // The parent's layout reads this layout data: the view aligns to the start and top and
        // takes extra horizontal space but no extra vertical space.
        GridData tabGridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        
        this.setLayoutData(tabGridData);
        
        // The folder sits inside an intermediate container, not directly inside this view. Every
        // create method and setSelectedTab use this one stored instance.
        tabFolder = createTabFolder(this);
    }
    
    /**
     * A CTabItem created without an index is appended, so the order of the create...ViewTab calls
     * fixes the left-to-right tab order.
     */
    private CTabItem createTabItem(CTabFolder folder, Composite content, String text) {
        CTabItem tab = new CTabItem(folder, SWT.BORDER);
        
        tab.setText(text);
        tab.setControl(content);
        
        return tab;
    }
    
    private CTabFolder createTabFolder(Composite parent) {
        // The container owns the folder, so the folder's parent is this container rather than the
        // view itself, and it carries the same background CSS class.
        Composite tabFolderContainer = new Composite(parent, SWT.NONE);
        FillLayout tabFolderContainerLayout = new FillLayout();
        
        tabFolderContainer.setLayout(tabFolderContainerLayout);
        tabFolderContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
        
        ThemeUtils.setCssClass(tabFolderContainer, "preferences__background");
        
        return new CTabFolder(tabFolderContainer, SWT.BORDER);
    }
    
    public void setSelectedTab(ServerType serverType) {
        
        // CoverityConnect and SynopsysPlatform both select the Coverity tab. Any other ServerType
        // value reaches default and leaves the selection unchanged.
        switch (serverType) {
        case CoverityConnect:
        case SynopsysPlatform:
            
            // The selection runs as a step begun by Fluent.beginOnMainThread rather than directly
            // in the caller. The lambda returns MoreFutures.immediateNull() as that step's result.
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                tabFolder.setSelection(covTab);
                return MoreFutures.immediateNull();
            });
            
            break;
            
        case BlackDuckHub:
            
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                tabFolder.setSelection(bdTab);
                return MoreFutures.immediateNull();
            });
            
            break;
            
        case Polaris:
            
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                tabFolder.setSelection(polarisTab);
                return MoreFutures.immediateNull();
            });
            
            break;
            
        default:
            break;
        }
    }
    
    public EclipseAuthenticationPreferenceView createCoverityViewTab() {
        // The view is parented to the tab folder and given the onSizeChanged runnable held at this
        // moment.
        coverityPreferenceView = new EclipseAuthenticationPreferenceView(tabFolder, SWT.FILL);
        coverityPreferenceView.setOnSizeChanged(onSizeChanged);
        
        covTab = createTabItem(tabFolder, coverityPreferenceView, Messages.getMessage("AuthenticationCoPConnectLabel"));
        
        return coverityPreferenceView;
    }
    
    public EclipseAuthenticationPreferenceView createBlackduckViewTab() {
        blackduckPreferenceView = new EclipseAuthenticationPreferenceView(tabFolder, SWT.FILL);
        blackduckPreferenceView.setOnSizeChanged(onSizeChanged);
        
        bdTab = createTabItem(tabFolder, blackduckPreferenceView, Messages.getMessage("AuthenticationBlackDuckLabel"));
        
        return blackduckPreferenceView;
    }

    /**
     * Unlike the other two tabs, the Polaris view is not handed the onSizeChanged runnable.
     */
    public EclipseServerAuthenticationView createPolarisViewTab() {
        polarisAuthenticationView = new EclipseServerAuthenticationView(tabFolder, SWT.FILL);
        
        polarisTab = createTabItem(tabFolder, polarisAuthenticationView, Messages.getMessage("ServerNamePolaris"));
        
        return polarisAuthenticationView;
    }
    
    public void refreshView() {
        // In SWT, update() processes pending paint requests for the folder. It does not recompute
        // the layout.
        tabFolder.update();
    }
    
    /**
     * Assign an action that will handle when the vertical height
     * of this view changes.
     * 
     * @param action
     *            Action that handles when the vertical size of this view
     *            changes.
     */
    public void setOnSizeChanged(Runnable action) {
        this.onSizeChanged = action;
    }
    
    // Exposing these objects so that the UI tests can retrieve them, without having to traverse
    // two or three objects deep within this View
    public class TestAccessor {
        /**
         * As a non-static inner class, the accessor reads the enclosing view's fields at call
         * time, so a getter returns null for a tab that has not been created yet.
         */
        public CTabFolder getTabFolder() { return tabFolder; }
        
        public EclipseAuthenticationPreferenceView getCoverityPreferenceView() { return coverityPreferenceView; }
        public EclipseAuthenticationPreferenceView getBlackduckPreferenceView() { return blackduckPreferenceView; }
        public EclipseServerAuthenticationView getPolarisAuthenticationView() { return polarisAuthenticationView; }
    }
    
    /**
     * Each call returns a new accessor bound to this view instance.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
