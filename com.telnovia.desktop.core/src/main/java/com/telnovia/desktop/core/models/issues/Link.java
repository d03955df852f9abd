/*
 * Immutable holder of a link's display text, type label and URL, exposed as public final fields.
 */
package com.telnovia.desktop.core.models.issues;

import java.net.URL;

public class Link {
	public final String displayText;
	public final String linkType;
	public final URL url;

	public Link(String displayText, String linkType, URL url) {
		this.displayText = displayText;
		this.linkType = linkType;
		this.url = url;
	}
}
