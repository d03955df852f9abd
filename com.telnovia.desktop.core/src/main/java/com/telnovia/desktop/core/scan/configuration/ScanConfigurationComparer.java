/*
 * Decides whether an edited scan configuration matches its original by walking both in step. It
 * compares names and scan type first, then groups by position, and within each group it checks
 * child groups before fields. Fields compare by display kind, value string, each option's selected
 * flag and issue source. Because everything is matched by index, reordering groups or fields
 * counts as a difference.
 */
package com.telnovia.desktop.core.scan.configuration;

public class ScanConfigurationComparer {
	public static boolean areEqual(ScanConfiguration originalScanConfig, ScanConfiguration modifiedScanConfig){
		// Two nulls count as equal, and exactly one null counts as unequal.
		if(originalScanConfig == null && modifiedScanConfig == null) {
			return true;
		}
		if(originalScanConfig == null || modifiedScanConfig == null) {
			return false;
		}
		if(!originalScanConfig.getName().equals(modifiedScanConfig.getName())) {
			return false;
		}
		if(originalScanConfig.getScanType() != modifiedScanConfig.getScanType()) {
			return false;
		}
		if(originalScanConfig.getGroups().size() != modifiedScanConfig.getGroups().size()) {
			return false;
		}
		for(int i=0; i<originalScanConfig.getGroups().size(); i++) {
			ScanConfigurationGroup originalGroup = originalScanConfig.getGroups().get(i);
			ScanConfigurationGroup modifiedGroup = modifiedScanConfig.getGroups().get(i);
			if(!areEqual(originalGroup, modifiedGroup)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The group names and both list sizes must match before any child group or field is compared.
	 * For example, two fields against three returns false at once.
	 */
	private static boolean areEqual(ScanConfigurationGroup originalGroup, ScanConfigurationGroup modifiedGroup){
		if(!originalGroup.getName().equals(modifiedGroup.getName())) {
			return false;
		}
		if(originalGroup.getFieldsList().size() != modifiedGroup.getFieldsList().size()) {
			return false;
		}
		if(originalGroup.getChildrenList().size() != modifiedGroup.getChildrenList().size()) {
			return false;
		}
		for(int i=0; i<originalGroup.getChildrenList().size(); i++) {
			ScanConfigurationGroup originalField = originalGroup.getChildrenList().get(i);
			ScanConfigurationGroup modifiedField = modifiedGroup.getChildrenList().get(i);
			if(!areEqual(originalField, modifiedField)){
				return false;
			}
		}
		for(int i=0; i<originalGroup.getFieldsList().size(); i++) {
			ScanConfigurationField originalField = originalGroup.getFieldsList().get(i);
			ScanConfigurationField modifiedField = modifiedGroup.getFieldsList().get(i);
			if(originalField.getDisplayKind() != modifiedField.getDisplayKind()) {
				return false;
			}
			if(!originalField.getValue().getValue().equals(modifiedField.getValue().getValue())) {
				return false;
			}
			// Options are paired by index, and only their selected flag is compared here.
			for(int j=0; j<originalField.getValue().getChildrenList().size(); j++) {
				ScanConfigurationValue originalOption = originalField.getValue().getChildrenList().get(j);
				ScanConfigurationValue modifiedOption = modifiedField.getValue().getChildrenList().get(j);
				if(originalOption.isSelected() != modifiedOption.isSelected()) {
					return false;
				}
			}
			// Objects.equals treats a null issue source on both sides as equal.
			if(!java.util.Objects.equals(originalField.getValue().getIssueSource(), modifiedField.getValue().getIssueSource())) {
				return false;
			}
		}
		
		return true;
	}
}
