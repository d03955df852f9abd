/*
 * Holds the descriptive data of an issue type in final fields: local effect, description, checker
 * name, category, external links and a title. The constructor takes the title as its second
 * argument, and getTypeTitle returns it. The links list is stored and returned as given.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.ExternalLink;

import java.util.List;

public class CodeIssueType {

	private final String localEffect;
	private final String description;
	private final String checkerName;
	private final String category;
	private final List<ExternalLink> externalLinks;
	private final String type;

	public CodeIssueType(String localEffect, String type, String description, String checkerName, String category,
			List<ExternalLink> externalLinks) {
		this.localEffect = localEffect;
		this.type = type;
		this.description = description;
		this.checkerName = checkerName;
		this.externalLinks = externalLinks;
		this.category = category;
	}

	public String getLocalEffect() {
		return localEffect;
	}

	public String getDescription() {
		return description;
	}

	public String getCheckerName() {
		return checkerName;
	}

	public List<ExternalLink> getExternalLinksList() {
		return externalLinks;
	}

	public String getCategory() {
		return category;
	}

	public String getTypeTitle() {
		return type;
	}
}
