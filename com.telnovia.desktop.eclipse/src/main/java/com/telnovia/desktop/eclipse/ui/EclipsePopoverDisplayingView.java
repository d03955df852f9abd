/*
 * Provides an abstract SWT composite whose subclasses build their content in doCreateContent and
 * use a StackLayout to switch between a popover composite and other children.
 * createTablePopoverStack creates the stack and its layout, and createPopoverComposite creates the
 * bordered white popover. Both must run before showPopover, isPopoverVisible or the paint
 * listener, which read stackLayout. showPopover makes the popover the stack's top control on the
 * main thread, and while it stays on top every paint of this view requests a layout of it.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class EclipsePopoverDisplayingView<TModel extends Model> extends Composite implements PopoverDisplayingView<TModel>{
	
	private final static CSLogger logger = Logger.getLogger(EclipsePopoverDisplayingView.class);
	/**
	 * Called from the constructor with the constructor's parent, not with this, so it runs before
	 * any subclass field initializers have run.
	 */
	public abstract void doCreateContent(Composite parent);
	
	private StackLayout stackLayout;
	/**
	 * A StackLayout shows only children of tablePopoverStack, so making a composite the top
	 * control has a visible effect only if it was created inside the stack.
	 */
	private Composite tablePopoverStack, popoverComposite;

	public EclipsePopoverDisplayingView(Composite parent, int style) {
		super(parent, style);
		doCreateContent(parent);
		
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				// Runs on every paint of this view, re-requesting the popover's layout only while
				// it is the top control.
				if(isPopoverVisible()) {
					getPopoverContainer().requestLayout();
				}
			}
		});
	}
	
	protected void createTablePopoverStack(Composite parent) {
		
        tablePopoverStack = new Composite(parent, SWT.NONE);
        tablePopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        tablePopoverStack.setLayout(stackLayout);
	}
	
	protected void createPopoverComposite(Composite parent) {
        popoverComposite = new Composite(parent, SWT.BORDER);
        popoverComposite.setLayout(createMarginlessLayout(1, false));
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        popoverComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}
	
	/**
	 * The Boolean is unboxed for GridLayout, so passing null throws a NullPointerException.
	 */
	protected GridLayout createMarginlessLayout(int columns, Boolean equalWidth) {
        GridLayout gridLayout = new GridLayout(columns, equalWidth);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        return gridLayout;
	}
	
    protected void setTopControl(final Composite composite) {
        this.stackLayout.topControl = composite;
        // The top control is recorded even when the stack is disposed; only the relayout is
        // skipped.
        if (!this.tablePopoverStack.isDisposed()) {
            this.tablePopoverStack.layout();
        }
    }
	
	@Override
	public void showPopover() {
        try {
        	
            // Switching the top control runs on the main thread, and a failure is logged as an
            // error rather than thrown.
            Threading.runOnMainThread(unused -> {
				setTopControl(getPopoverContainer());
            	return null;
            });
			
        } catch (ExecutionException e) {
            logger.error("Failed to show popover", e);
        }
	}
	
	@Override
    public boolean isPopoverVisible() {
        return doesTopControlMatchComposite(getPopoverContainer());
    }
	
    protected boolean doesTopControlMatchComposite(Composite composite) {
        // Compares by reference, so it returns true only for the exact composite instance
        // currently on top.
        if (this.stackLayout.topControl == composite) {
            return true;
        }
        return false;
    }
    
    protected void doTablePopoverStackLayout() {
    	this.tablePopoverStack.layout();
    }
    
    protected Composite getTablePopoverStack() {
    	return this.tablePopoverStack;
    }

	public Composite getPopoverContainer() {
		return popoverComposite;
	}

}
