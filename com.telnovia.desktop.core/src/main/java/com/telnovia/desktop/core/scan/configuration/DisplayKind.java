package com.telnovia.desktop.core.scan.configuration;

/**
 * Tells the FormBuilder which widget to render for a ScanConfigurationField.
 */
public enum DisplayKind {
	//Used when you need to display a directory selector with a string value. 
	DIRECTORY,
	//Used when you need to display a select box with { "value": "Value", "displayvalue": "Display Value" }
	//Supports IsSelected
	SINGLE_SELECT,
	//Used when you need to display a text field.
	TEXT,
	//Used when you only need to display a string with no interaction.
	SOURCE,
	//Used when you need to display a scope.
	SCOPE,
	//Used when you need to display a list of options (similar to SINGLE_SELECT) but with checkboxes.
	//Supports IsSelected
	MULTI_SELECT,
	//Used when you need to display a file selector with a string value.
	FILE;
}
