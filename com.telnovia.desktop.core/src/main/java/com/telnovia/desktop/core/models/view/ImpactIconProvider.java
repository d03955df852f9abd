/*
 * Declares a single lookup from an impact string to a Swing Icon.
 */
package com.telnovia.desktop.core.models.view;

import javax.swing.Icon;

public interface ImpactIconProvider {
    
    Icon getImpactIcon(String impact);
}
