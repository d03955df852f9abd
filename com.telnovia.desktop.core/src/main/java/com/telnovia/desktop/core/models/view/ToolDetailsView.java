/*
 * Declares a row describing one tool. The presenter sets its name, version and a link with its
 * action, and shows or hides the version, the not-installed text, the icon and the link, and can
 * make the text bold.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.tools.ToolDetailsModel;

public interface ToolDetailsView extends View<ToolDetailsModel> {
    void setVersionVisibility(boolean visible);
    void setNotInstalledVisibility(boolean visible);
    void setIconVisibility(boolean visible);
    void setLinkVisibility(boolean visible);
    void setTextBoldness(boolean bold);
    void setVersion(String version);
    void setToolName(String name);
    void setLink(String linkText, Runnable linkActionListener);
    void setIcon();
}
