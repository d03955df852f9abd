/*
 * Label provider for the dependency tree that picks an icon and a styled label for each
 * EclipseDependencyTreeElement. Elements are classed as direct or transitive and as vulnerable or
 * not. Vulnerable ones get the main icon variant and a purple style, which is lighter when the
 * element is drawn as selected. getText returns an empty string, so visible text comes only from
 * the styled methods. The listener and dispose methods do nothing, and the icons are shared
 * UIUtils images that are not disposed here.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class DependencyTreeCellRenderer implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	private Image directDependencyIcon = UIUtils.BLACK_DUCK_DIRECT_DEPENDENCY;
	private Image mainDirectDependencyIcon = UIUtils.BLACK_DUCK_MAIN_DIRECT_DEPENDENCY;
	private Image transitiveDependencyIcon = UIUtils.BLACK_DUCK_TRANSITIVE_DEPENDENCY;
	private Image mainTransitiveDependencyIcon = UIUtils.BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY;
	/**
	 * Looked up once in the constructor, so the service must be registered before a renderer is
	 * created.
	 */
	private final MessageService messageService;

	public DependencyTreeCellRenderer() {
		messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
	}
	
	@Override
	public Image getImage(Object element) {
		// Any element that is not an EclipseDependencyTreeElement throws ClassCastException.
		EclipseDependencyTreeElement treeElement = (EclipseDependencyTreeElement) element;
		if (treeElement.isVulnerable()) {
			// Direct is checked before transitive, so an element flagged as both gets the direct
			// icon, and an element flagged as neither gets no icon.
			if (treeElement.isDirect()) {
				return this.mainDirectDependencyIcon;
			} else if (treeElement.isTransitive()) {
				return this.mainTransitiveDependencyIcon;
			}
		} else {
			if (treeElement.isDirect()) {
				return this.directDependencyIcon;
			} else if (treeElement.isTransitive()) {
				return this.transitiveDependencyIcon;
			}
		}
		return null;
	}

	/**
	 * This method must be implemented to satisfy the JFace interfaces,
	 * but it is not used for getting styled labels
	 */
	@Override
	public String getText(Object element) {
		return "";
	}
	
	@Override
	public void addListener(ILabelProviderListener listener) {}
	
	@Override
	public void dispose() {}
	
	@Override
	public boolean isLabelProperty(Object element, String property) { return false; }
	
	@Override
	public void removeListener(ILabelProviderListener listener) {}

	@Override
	public StyledString getStyledText(Object element) {
		return this.getStyledText(element, false);
	}
	
	/**
	 * The selected variant changes only vulnerable elements, which get the lighter purple so they
	 * stay readable on a selected row.
	 */
	public StyledString getSelectedStyledText(Object element) {
		return this.getStyledText(element, true);
	}

	private StyledString getStyledText(Object element, boolean isSelected) {
		EclipseDependencyTreeElement treeElement = (EclipseDependencyTreeElement) element;
		StyledString displayText = new StyledString();
		
		// The message pattern receives the element index as argument 0 and the name and version as
		// argument 1.
		String nameAndVersionString = MessageFormat.format(messageService.getMessage("DependencyTreeStyledElementPattern"), treeElement.getIndex(), treeElement.getNameAndVersion());
		// Direct elements are bold, and bold purple if vulnerable; vulnerable transitive elements
		// are purple; every other element is plain text.
		if (treeElement.isDirect()) {
			if (treeElement.isVulnerable()) {
				displayText.append(nameAndVersionString, (isSelected) ? new DependencyTreeStyles.BoldedLightPurpleStyle() : new DependencyTreeStyles.BoldedPurpleStyle());
			} else {
				displayText.append(nameAndVersionString, new DependencyTreeStyles.BoldFontStyle());
			}
		} else if (treeElement.isTransitive()) {
			if (treeElement.isVulnerable()) {
				displayText.append(nameAndVersionString, (isSelected) ? new DependencyTreeStyles.LightPurpleStyle() : new DependencyTreeStyles.PurpleStyle());
			} else {
				displayText.append(nameAndVersionString);
			}
		} else {
			displayText.append(nameAndVersionString);
		}
		
		String location = treeElement.getLocation();
		if(!StringUtils.isEmpty(location)) {
			displayText.append(" - " + treeElement.getLocation());
			
			int lineNumber = treeElement.getLineNumber();
			if (lineNumber != 0) {
				displayText.append(" : Line " + lineNumber);
			}
		}

		return displayText;
	}
}
