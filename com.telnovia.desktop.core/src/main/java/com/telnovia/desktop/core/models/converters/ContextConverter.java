/*
 * Translates between the request's source-selection context enum and the desktop model's context
 * enum in both directions. Each direction matches two values exactly and sends everything else to
 * the remote value.
 */
package com.telnovia.desktop.core.models.converters;

import com.telnovia.desktop.core.issues.models.SourceSelectionContext;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextConverter implements TwoWayConverter<GetIssueSourceStructureRequest.Context, SourceSelectionContext> {

    @Override
    @Nullable
    public GetIssueSourceStructureRequest.Context convertBack(@NotNull SourceSelectionContext value) {
        switch (value) {
            case SCAN:
                return GetIssueSourceStructureRequest.Context.Scan;
            case DIFF:
                return GetIssueSourceStructureRequest.Context.Diff;
            // Every other model value, REMOTE included, becomes Remote, so every branch returns a
            // non-null constant.
            default:
                return GetIssueSourceStructureRequest.Context.Remote;
        }
    }

    @Override
    @Nullable
    public SourceSelectionContext convert(GetIssueSourceStructureRequest.@NotNull Context context) {
        switch (context) {
            case Scan:
                return SourceSelectionContext.SCAN;
            case Diff:
                return SourceSelectionContext.DIFF;
            // Any remaining request context, Remote included, maps to REMOTE, so unmatched wire
            // values still get a usable context.
            default:
                return SourceSelectionContext.REMOTE;
        }
    }
}
