/*
 * Holds one node of a dependency-tree view built from a ComponentOccurrence, plus its child nodes.
 * The constructor copies every display field from the occurrence once into final fields, so the
 * node's text is fixed after construction. add appends without any duplicate check, and
 * checkIfNodeExists lets a caller find an equal child first. toString gives the tree label and
 * copyTreeElementString gives a line of copy text. Both choose a message pattern by whether a
 * location and a line number are present.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * This utilised during population of dependency tree view causes of an open source issue.
 * Built from a ComponentOccurrence instance.
 * Can be appended with additional child EclipseDependencyTreeElement instances to represent nodes deeper in the dependency tree.
 */
public class EclipseDependencyTreeElement {

    private final String nameAndVersion;
    /**
     * Display text from MessageUtils, not the raw file path; when null or empty it selects the
     * no-location patterns.
     */
    private final String location;
    /**
     * When the reference style is neither Direct nor Transitive, both flags are false, and
     * copyTreeElementString then uses the Unknown patterns.
     */
    private final boolean isDirect;
    private final boolean isTransitive;
    private final boolean isVulnerable;
    /**
     * One more than the occurrence's root parent level, so an occurrence at level 0 gets index 1;
     * it is the first argument of every pattern.
     */
    private final int index;
    /**
     * Zero counts as no line number in both text methods.
     */
    private final int lineNumber;
    private ArrayList<EclipseDependencyTreeElement> children;
    private final ComponentOccurrence componentOccurrence;

    /**
     * componentOccurrence must not be null, since every field is read from it at once.
     */
    public EclipseDependencyTreeElement(ComponentOccurrence componentOccurrence, boolean isVulnerable) {
        this.componentOccurrence = componentOccurrence;
        this.children = new ArrayList<>();
        this.nameAndVersion = componentOccurrence.getNameAndVersion();
        // Equality in checkIfNodeExists compares this converted text, so two paths that give the
        // same text count as the same location.
        this.location = MessageUtils.getBlackduckIssueFileNameText(componentOccurrence.getFilePath());
        this.isDirect = componentOccurrence.getReferenceStyle() == Component.ReferenceStyle.Direct;
        this.isTransitive = componentOccurrence.getReferenceStyle() == Component.ReferenceStyle.Transitive;
        this.index = componentOccurrence.getRootParentLevel() + 1;
        this.lineNumber = componentOccurrence.getLineNumber();
        this.isVulnerable = isVulnerable;
    }

    /**
     * Scans only the direct children and returns the first one whose name-and-version, location
     * and line number all equal the given node's, or null if none does. Vulnerability, reference
     * style and index are not compared.
     */
    public EclipseDependencyTreeElement checkIfNodeExists(EclipseDependencyTreeElement childNode) {
        for (EclipseDependencyTreeElement child : this.children) {
            if (child.nameAndVersion.equals(childNode.nameAndVersion) && child.location.equals(childNode.location) && child.lineNumber == childNode.lineNumber) {
                return child;
            }
        }
        return null;
    }

    /**
     * Appends even if an equal child is already present, so a caller that wants no duplicates
     * looks the node up with checkIfNodeExists first.
     */
    public void add(EclipseDependencyTreeElement e) {
        this.children.add(e);
    }

    @Override
    public String toString() {
        // toString takes its patterns from the MessageService, while copyTreeElementString uses
        // the static Messages lookup.
        MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);

        if (StringUtils.isEmpty(location)) {
            return MessageFormat.format(messageService.getMessage("DependencyTreeElementNoLocationPattern"),
                    index, nameAndVersion);
        } else if (lineNumber == 0) {
            return MessageFormat.format(messageService.getMessage("DependencyTreeElementNoLineNumberPattern"),
                    index, nameAndVersion, location);
        } else {
            return MessageFormat.format(messageService.getMessage("DependencyTreeElementFullPattern"),
                    index, nameAndVersion, location, lineNumber);
        }
    }

    /**
     * Follows the same location-then-line-number order as toString, then splits each case into
     * direct, transitive or unknown reference style, for nine patterns in all.
     */
    public String copyTreeElementString() {
        StringBuilder copyText = new StringBuilder();

        if (StringUtils.isEmpty(location)) {
            if (isDirect) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyNoLocationCopyPattern"), index, nameAndVersion)
                );
            } else if (isTransitive) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyNoLocationCopyPattern"), index, nameAndVersion)
                );
            } else {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyNoLocationCopyPattern"), index, nameAndVersion)
                );
            }
        } else if (lineNumber == 0) {
            if (isDirect) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            } else if (isTransitive) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            } else {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            }
        } else {
            if (isDirect) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            } else if (isTransitive) {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            } else {
                copyText.append(
                        MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyCopyPattern"), index, nameAndVersion, location, lineNumber)
                );
            }
        }

        // The trailing newline lets the strings of several nodes be concatenated one per line.
        copyText.append("\n");

        return copyText.toString();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this node's children.
     */
    public ArrayList<EclipseDependencyTreeElement> getChildren() {
        return this.children;
    }

    public ComponentOccurrence getComponentOccurrence() {
        return this.componentOccurrence;
    }

    public String getNameAndVersion() {
        return this.nameAndVersion;
    }

    public String getLocation() {
        return this.location;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public boolean isDirect() {
        return this.isDirect;
    }

    public boolean isTransitive() {
        return this.isTransitive;
    }

    public boolean isVulnerable() {
        return this.isVulnerable;
    }

    public int getIndex() {
        return this.index;
    }
}
