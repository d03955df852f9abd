/*
 * Builds the right-click menu entries for a clicked code marker. MarkerService finds the marker,
 * MarkerUtils reads the events attached to it, and ContextMenuFactory turns those events into a
 * list of entries. Each entry is wrapped in an EclipseContextMenu item and added to the
 * contribution root. When the menu is filled, each wrapped item creates an SWT menu item whose
 * text, enabled state, image and action come from its entry. Entries with the previous-issue or
 * next-issue image also show the keyboard shortcut currently bound to that command. No entries are
 * added when no marker was clicked or it carries no events.
 */
package com.telnovia.desktop.eclipse.event;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.view.ContextMenuFactory;
import com.telnovia.desktop.core.models.view.ContextMenuFactory.ContextMenuBase;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.handlers.NextIssueHandler;
import com.telnovia.desktop.eclipse.handlers.PreviousIssueHandler;
import com.telnovia.desktop.eclipse.services.MarkerService;
import com.telnovia.desktop.eclipse.ui.util.MarkerUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class MarkerContributionFactory extends ExtensionContributionFactory {
	private static final CSLogger logger = Logger.getLogger(MarkerContributionFactory.class.getName());

	@Override
	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
		MarkerService markerService = EclipseIDE.getServiceProvider().getService(MarkerService.class);
		// A null result means the click was not on a marker, so the menu gets no entries from this
		// factory.
		IMarker clickedMarker = markerService.findClickedMarker();
		if (clickedMarker == null) {
			return;
		}

		List<CodeEvent> events = null;
		try {
			events = MarkerUtils.getEventsForMarker(clickedMarker);
		} catch (CoreException e) {
			logger.info("Error while getting event attribute from marker", e);
		}
		if (events == null || events.size() == 0) {
			return;
		}

		ContextMenuFactory contextMenuFactory = new ContextMenuFactory(EclipseIDE.getServiceProvider());
		convertToAdditions(contextMenuFactory.createContextMenu(events), additions);
	}

	private void convertToAdditions(List<ContextMenuBase> contextMenuList, IContributionRoot additions) {
		for (ContextMenuBase contextMenuItem : contextMenuList) {
			// The null visibility expression leaves each item visible whenever the menu is shown,
			// and items are added in list order.
			additions.addContributionItem(new EclipseContextMenu(contextMenuItem), null);
		}
	}

	/**
	 * Uses the first KeyStroke of the best active binding and adds its modifier mask to its
	 * natural key, giving the single int SWT expects for an accelerator. The modifier masks and
	 * the key code use separate bits, so the sum keeps both. It returns 0, meaning no accelerator,
	 * when the command has no active binding or the binding holds no KeyStroke.
	 */
	private static int getAcceleratorForCommand(String commandID) {
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		TriggerSequence triggerSeq = bindingService.getBestActiveBindingFor(commandID);

		if (triggerSeq != null) {
			Trigger[] triggers = triggerSeq.getTriggers();
			for (Trigger trigger : triggers) {
				if (trigger instanceof KeyStroke) {
					KeyStroke keyStroke = (KeyStroke) trigger;
					return keyStroke.getModifierKeys() + keyStroke.getNaturalKey();
				}
			}
		}

		return 0;
	}

	/**
	 * Adapts one ContextMenuBase entry to a JFace contribution item, keeping the entry for the
	 * item's lifetime so the selection listener can call back into it.
	 */
	static class EclipseContextMenu extends ContributionItem {
		ContextMenuBase contextMenuBase;

		public EclipseContextMenu(ContextMenuBase contextMenuBase) {
			this.contextMenuBase = contextMenuBase;
		}

		@Override
		public boolean isSeparator() {
			return contextMenuBase.isSeparator();
		}

		@Override
		public void fill(Menu menu, int index) {
			// The item is created at the index the menu manager passes, so entries keep the order
			// of the list. A separator entry becomes a separator item.
			if (isSeparator()) {
				new MenuItem(menu, SWT.SEPARATOR, index);
				return;
			}
			MenuItem menuItem = new MenuItem(menu, SWT.NONE, index);

			menuItem.setText(contextMenuBase.getMessage());
			menuItem.setEnabled(contextMenuBase.isEnabled());
			// Selecting the item runs the entry's performAction; SWT does not fire selection for
			// an item disabled above.
			menuItem.addSelectionListener(createSelectionListener());

			Optional<ContextMenuFactory.ContextMenuImages> imageType = contextMenuBase.getImageType();
			// The shortcut is set only inside this block, so a previous-issue or next-issue entry
			// without an image gets no accelerator text.
			imageType.ifPresent((ContextMenuFactory.ContextMenuImages contextMenuImageType) -> {
				menuItem.setImage(UIUtils.getContextMenuImage(contextMenuImageType));
				setKeyboardShortcut(contextMenuImageType, menuItem);
			});
		}

		private void setKeyboardShortcut(ContextMenuFactory.ContextMenuImages iconType, MenuItem menuItem) {
			// Only the two issue-navigation icons map to commands; every other icon leaves the
			// accelerator unset.
			switch (iconType) {
			case PREVIOUS_ISSUE_ICON:
				menuItem.setAccelerator(getAcceleratorForCommand(PreviousIssueHandler.commandId));
				break;
			case NEXT_ISSUE_ICON:
				menuItem.setAccelerator(getAcceleratorForCommand(NextIssueHandler.commandId));
				break;
			default:
				break;
			}
		}

		private SelectionAdapter createSelectionListener() {
			return new SelectionAdapter() {
				public void widgetSelected(SelectionEvent selectionEvent) {
					contextMenuBase.performAction();
				}
			};
		}
	}
}
