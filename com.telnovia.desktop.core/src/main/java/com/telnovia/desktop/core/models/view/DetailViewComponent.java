package com.telnovia.desktop.core.models.view;

/**
 * This interface denotes a component that is a part of the issue details list
 * and inherits special treatment.
 */
public interface DetailViewComponent {

	/**
	 * Whether the mouse position within the viewport should be maintained after
	 * scrolling this component into view.
	 * <p/>
	 * Default implementation returns false to scroll to the top of the component.
	 */
	default boolean isMaintainMousePosition() {
		// Returning false scrolls the component's top into view.
		return false;
	}
}
