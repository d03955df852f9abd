/*
 * Wraps the controller's component licence message, keeping it by reference, and exposes its
 * family and name through the matching getters.
 */
package com.telnovia.desktop.core.models.issues;

public class License {
	com.telnovia.sig.desktop.controller.v1.services.analysis.Component.License license;

	public License(com.telnovia.sig.desktop.controller.v1.services.analysis.Component.License license) {
		this.license = license;
	}

	public String getFamily() {
		return this.license.getFamily();
	}

	public String getName() {
		return this.license.getName();
	}
}
