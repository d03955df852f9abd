/*
 * Declares the calls a scan configuration form is assembled from: one add method per DisplayKind,
 * plus titles, separators, startGroup/endGroup pairs and endForm. Most field methods take a
 * consumer for updated values. The source field instead takes a Supplier for its select action,
 * and the scope field takes neither.
 */
package com.telnovia.desktop.core.scan.configuration;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface FormBuilder {
	void addBoldTitle(String title);
	
	void addFileField(ScanConfigurationField field, Consumer<String> onTextUpdate);

	void addDirectoryField(ScanConfigurationField field, Consumer<String> onTextUpdate);

	void addSingleSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> onTextUpdate);

	void addTextField(ScanConfigurationField field, Consumer<String> onTextUpdate);

	void addSourceField(ScanConfigurationField field, String source, Supplier<String> onSourceSelectClicked);

	void addScopeField(ScanConfigurationField field);

	void addMultiSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> onTextUpdate);

	void startGroup(String groupName, boolean showBackgroundColor);

	void endGroup();

	void endForm();
	
	void setCheckModifiedCallback(Runnable checkModifiedCallback);
	
	void addHorizontalSeparator();
}
