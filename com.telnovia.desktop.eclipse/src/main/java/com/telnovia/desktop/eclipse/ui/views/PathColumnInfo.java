/*
 * Base for path columns: it colours an issue's cell with the error text colour when the issue's
 * main-event or first-occurrence path does not name an existing regular file. An empty path yields
 * null, the default colour, and elements that are not Issues use ColumnInfo's colour.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Color;

public abstract class PathColumnInfo extends ColumnInfo {

    public PathColumnInfo(String name, int width) {
        super(name, width);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof Issue) {
            Issue issue = (Issue) element;
            String fullFileName = issue.getMainEventOrFirstOccurrenceFilePath();
            if(StringUtils.isEmpty(fullFileName)){
                return null;
            }
            File file = new File(fullFileName);
            // isFile is false for directories as well as for missing paths, and a relative path
            // resolves against the process's working directory.
            if (file.isFile()) {
                return null;
            }
            return UIUtils.getErrorTextColor();
        }
        return super.getForeground(element);
    }
}
