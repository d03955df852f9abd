package com.telnovia.desktop.core.models.view;

/*
    SidePanelContentTypeEnum is view agnostic. Enums that are intended to relate solely to views, and thus contain
    View related descriptors, should be found in StatusViewTabEnum.
 */
public enum SidePanelContentTypeEnum {
    /**
     * Kinds of side panel content. View-specific wording is kept in StatusViewTabEnum.
     */
    DETAIL_VIEW, REMOTE_FILTER_VIEW
}
