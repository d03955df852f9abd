/*
 * Holds one node of the configuration form tree: a named group, whether it starts expanded, its
 * fields and its nested child groups. copy() duplicates the whole subtree, so an edited copy does
 * not share field lists with the source.
 */
package com.telnovia.desktop.core.scan.configuration;

import java.util.ArrayList;
import java.util.List;

public class ScanConfigurationGroup {
    private final String name;
    private final boolean expanded;
    private final List<ScanConfigurationField> fields;
    private final List<ScanConfigurationGroup> children;

    /**
     * Stores the given lists as they are, so callers that keep changing those lists will see the
     * changes here.
     */
    public ScanConfigurationGroup(String name, boolean expanded, List<ScanConfigurationField> fields, List<ScanConfigurationGroup> children) {
        this.name = name;
        this.expanded = expanded;
        this.fields = fields;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public List<ScanConfigurationField> getFieldsList() {
        return this.fields;
    }

    public List<ScanConfigurationGroup> getChildrenList() {
        return this.children;
    }

    /**
     * Copies recursively into new lists: every field through its own copy() and every child group
     * through this method.
     */
    public ScanConfigurationGroup copy() {
        ArrayList<ScanConfigurationField> copiedFields = new ArrayList<>();
        for (ScanConfigurationField field : this.fields) {
            copiedFields.add(field.copy());
        }
        ArrayList<ScanConfigurationGroup> copiedChildren = new ArrayList<>();
        for (ScanConfigurationGroup child : this.children) {
            copiedChildren.add(child.copy());
        }
        return new ScanConfigurationGroup(this.name, this.expanded, copiedFields, copiedChildren);
    }
}
