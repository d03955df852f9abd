/*
 * Holds one editable value of a configuration field: a text value, a selection flag, option
 * children for select fields and an IssueSource for source fields. Form edit handlers write into
 * it through setTextValue, updateSelection and setIssueSource.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.sig.desktop.controller.IssueSource;

import java.util.ArrayList;
import java.util.List;

public class ScanConfigurationValue {
    private final String id;
    private String value;
    private final List<ScanConfigurationValue> children;
    private IssueSource issueSource; // used only for source fields
    private final String displayValue;
    private boolean selected;

    public ScanConfigurationValue(String id, String value, String displayValue, boolean selected, List<ScanConfigurationValue> children, IssueSource source) {
        this.id = id;
        this.value = value;
        this.displayValue = displayValue;
        this.selected = selected;
        this.children = children;
        this.issueSource = source;
    }

    public List<ScanConfigurationValue> getChildrenList() {
        return this.children;
    }

    public IssueSource getIssueSource() {
        return issueSource;
    }

    public void setIssueSource(IssueSource source) {
        this.issueSource = source;
    }

    /**
     * Children are copied recursively into a new list, but the same IssueSource reference and the
     * same strings are kept.
     */
    public ScanConfigurationValue copy() {
        ArrayList<ScanConfigurationValue> copiedChildren = new ArrayList<>();
        for (ScanConfigurationValue child : this.children) {
            copiedChildren.add(child.copy());
        }
        return new ScanConfigurationValue(this.id, this.value, this.displayValue, this.selected, copiedChildren, this.issueSource);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Same effect as setValue; the form's text, directory and file fields are bound to this
     * method.
     */
    public void setTextValue(String newValue) {
        this.value = newValue;
    }

    /**
     * Applies the selection flag of valueOption to every child whose value string equals its
     * value; when none match, nothing changes. For example, with children valued x and y, passing
     * a selected option valued y sets y to selected and leaves x as it is.
     */
    public void updateSelection(ScanConfigurationValue valueOption) {
        for (ScanConfigurationValue option : this.children) {
            if (option.getValue().equals(valueOption.getValue())) {
                option.setSelected(valueOption.isSelected());
            }
        }
    }

    private void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getId() {
        return id;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
