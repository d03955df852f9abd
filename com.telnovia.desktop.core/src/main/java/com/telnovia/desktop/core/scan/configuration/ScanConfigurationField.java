/*
 * Describes one form field: its id, display kind, current value, label, required flag and hint
 * text. Every field is final, so the only mutable part is the ScanConfigurationValue object
 * itself. copy gives that value its own copy and shares everything else.
 */
package com.telnovia.desktop.core.scan.configuration;

public class ScanConfigurationField {
	private final String id;
	private final DisplayKind displayKind;
	private final ScanConfigurationValue value;
	private final String displayName;
	private final boolean required;
	private final String hintText;
	
	public ScanConfigurationField(String id, DisplayKind displayKind, ScanConfigurationValue value, String displayName, boolean required, String hintText) {
		this.id = id;
		this.displayKind = displayKind;
		this.value = value;
		this.displayName = displayName;
		this.required = required;
		this.hintText = hintText;
	}
	
	public DisplayKind getDisplayKind() {
		return displayKind;
	}
	public ScanConfigurationValue getValue() {
		return value;
	}
	public String getDisplayName() {
		return displayName;
	}
	public boolean getRequired() {
		return required;
	}
	public String getHintText() {
		return hintText;
	}
	
	public ScanConfigurationField copy() {
		return new ScanConfigurationField(id, displayKind, value.copy(), displayName, required, hintText);
	}
	
	public String getId() {
		return id;
	}
}
