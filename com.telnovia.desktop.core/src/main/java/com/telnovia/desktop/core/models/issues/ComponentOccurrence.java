/*
 * Wraps one protobuf component occurrence and works out its dependency chain up front: the direct
 * parent, the topmost ancestor and how many levels up that ancestor sits. Building an occurrence
 * recursively builds wrappers for its whole parent chain. The remediation getters turn unset
 * protobuf upgrade options into null.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.v1.services.analysis.Component.ReferenceStyle;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component.Remediation.UpgradeOption;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a Component Occurrence that resolves some of the conditionals of its protobuf message equivalent
 */
public class ComponentOccurrence {
    private final com.telnovia.sig.desktop.controller.v1.services.analysis.Component.ComponentOccurrence componentOccurrence;
    private final ComponentOccurrence parentOccurrence;
    private final ComponentOccurrence rootParentOccurrence;
    /**
     * Zero when there is no parent, one when the parent is itself the root, and otherwise the
     * number of steps from this occurrence up to the root.
     */
    private final int rootParentLevel;

    public ComponentOccurrence(com.telnovia.sig.desktop.controller.v1.services.analysis.Component.ComponentOccurrence componentOccurrence) {
        this.componentOccurrence = componentOccurrence;

        // An unset parent reads back as the default instance, which marks a top-level occurrence
        // with no parent and no root.
        if (Objects.equals(componentOccurrence.getParentComponent(), com.telnovia.sig.desktop.controller.v1.services.analysis.Component.ComponentOccurrence.getDefaultInstance())) {
            parentOccurrence = null;
            rootParentOccurrence = null;
            rootParentLevel = 0;
        } else {
            parentOccurrence = new ComponentOccurrence(componentOccurrence.getParentComponent());
            int tempRootParentLevel = 1;

            // For a chain occurrence, A, B, C the walk starts at A and moves to B then C, raising
            // the level to 3 and making C the root. When the parent has no parent of its own, the
            // parent wrapper serves as root and the level stays 1.
            if (componentOccurrence.getParentComponent().hasParentComponent()) {
                var tempRoot = componentOccurrence.getParentComponent();
                while (tempRoot.hasParentComponent()) {
                    tempRoot = tempRoot.getParentComponent();
                    ++tempRootParentLevel;
                }

                // The root gets its own wrapper here, separate from the one reached by following
                // getParent up the chain.
                rootParentOccurrence = new ComponentOccurrence(tempRoot);
            } else {
                rootParentOccurrence = parentOccurrence;
            }

            rootParentLevel = tempRootParentLevel;
        }
    }

    public ComponentOccurrence getParent() {
        return parentOccurrence;
    }

    public ComponentOccurrence getRootParent() {
        return rootParentOccurrence;
    }

    public String getNameAndVersion() {
        return componentOccurrence.getName() + " " + componentOccurrence.getVersion();
    }

    public String getRootParentNameAndVersion() {
        if (rootParentOccurrence != null) {
            return rootParentOccurrence.getNameAndVersion();
        } else {
            return null;
        }
    }

    public ReferenceStyle getReferenceStyle() {
        return componentOccurrence.getReferenceStyle();
    }

    @Nullable
    public ComponentRemediation getSuggestedUpgrade() {
        // An unset suggested upgrade equals the default UpgradeOption and comes back as null, so
        // callers must check before use.
        UpgradeOption upgrade = componentOccurrence.getRemediation().getSuggestedUpgrade();
        if (Objects.equals(upgrade, UpgradeOption.getDefaultInstance())) {
            return null;
        }

        return new ComponentRemediation(upgrade);
    }

    @Nullable
    public ComponentRemediation getLatestVersion() {
        var upgrade = componentOccurrence.getRemediation().getLatest();
        if (Objects.equals(upgrade, UpgradeOption.getDefaultInstance())) {
            return null;
        }

        return new ComponentRemediation(upgrade);
    }

    public List<String> getNoUpgradeAdviceList() {
        return componentOccurrence.getRemediation().getNoUpgradeUpdateAdviceList();
    }

    public int getRootParentLevel() {
        return rootParentLevel;
    }

    public String getOccurrenceId() {
        return componentOccurrence.getOccurrenceId().getId();
    }

    public String getFilePath() {
        return componentOccurrence.getLocation().getPath();
    }

    public int getLineNumber() {
        return componentOccurrence.getLocation().getLineNumber();
    }
}
