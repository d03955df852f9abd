package com.telnovia.desktop.eclipse.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * An animated image of a round spinner.
 */
public class AnimatedSpinner extends AnimatedImage {

    public AnimatedSpinner(Composite parent, int style, int width, int height) {
        // The path is resolved inside the com.telnovia.desktop.core bundle, not this plugin.
        super(parent, style, width, height, "src/main/resources/icons/spinner_light_theme_cropped.gif");
    }
}
