/*
 * Declares a popover view over AuthenticationModel that takes page titles and body texts through
 * setters, shows status text tagged with a LicensedToolsConfig.Type, and reports tutorial link
 * clicks as strings.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.function.Consumer;

public interface AuthenticationPopoverView extends PopoverView<AuthenticationModel> {

    void setAuthPageTitleAndIntro(String title, String introText);

    void setToolAvailablePageTitleAndContent(String title1, String content1, String title2, String content2, String link, String link2Text);

    void showStatusText(String text, boolean isSuccess, LicensedToolsConfig.Type type);

    void setOnTutorialLinkClicked(Consumer<String> action);

}
