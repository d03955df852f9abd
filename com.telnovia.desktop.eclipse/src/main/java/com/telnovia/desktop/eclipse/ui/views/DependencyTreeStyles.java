/*
 * Stylers for dependency tree labels: purple and light purple foregrounds, the bold system font,
 * and bold combined with each purple. Each color styler puts its RGB into the JFace color registry
 * under a fixed key when constructed, if the key is absent, and applyStyles reads the Color back
 * from the registry. The registry therefore owns the colors, and the plain and bold variants share
 * one entry per key. The bold stylers read the current display's system font, so applyStyles has
 * to run on the UI thread.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class DependencyTreeStyles {

	static class PurpleStyle extends StyledString.Styler {

		public PurpleStyle() {
			// Once the key is present, later constructions leave it unchanged, so every instance
			// uses the RGB from the first one.
			if (!JFaceResources.getColorRegistry().hasValueFor("synopsys_purple")) {
				JFaceResources.getColorRegistry().put("synopsys_purple", UIUtils.getPurpleRGB());
			}
		}

		@Override
		public void applyStyles(final TextStyle textStyle) {
			textStyle.foreground = org.eclipse.jface.resource.JFaceResources.getColorRegistry().get("synopsys_purple");
		}
	}

	static class LightPurpleStyle extends StyledString.Styler {

		public LightPurpleStyle() {
			if (!JFaceResources.getColorRegistry().hasValueFor("synopsys_light_purple")) {
				JFaceResources.getColorRegistry().put("synopsys_light_purple", UIUtils.getSelectedPurpleRGB());
			}
		}

		@Override
		public void applyStyles(final TextStyle textStyle) {
			textStyle.foreground = JFaceResources.getColorRegistry().get("synopsys_light_purple");
		}
	}

	static class BoldFontStyle extends StyledString.Styler {

		public BoldFontStyle() {
			// Nothing needs to happen here
		}

		@Override
		public void applyStyles(final TextStyle textStyle) {
			// Uses the first FontData entry of the system font to ask the font registry for a bold
			// font.
			FontData defaultFontData = Display.getCurrent().getSystemFont().getFontData()[0];
			textStyle.font = JFaceResources.getFontRegistry().getBold(defaultFontData.getName());
		}
	}

	static class BoldedPurpleStyle extends StyledString.Styler {

		public BoldedPurpleStyle() {
			// Uses the same key as PurpleStyle, so both stylers share one registered Color.
			if (!JFaceResources.getColorRegistry().hasValueFor("synopsys_purple")) {
				JFaceResources.getColorRegistry().put("synopsys_purple", UIUtils.getPurpleRGB());
			}
		}

		@Override
		public void applyStyles(final TextStyle textStyle) {
			FontData defaultFontData = Display.getCurrent().getSystemFont().getFontData()[0];
			textStyle.font = JFaceResources.getFontRegistry().getBold(defaultFontData.getName());
			textStyle.foreground = JFaceResources.getColorRegistry().get("synopsys_purple");
		}
	}

	static class BoldedLightPurpleStyle extends StyledString.Styler {

		public BoldedLightPurpleStyle() {
			// Uses the same key as LightPurpleStyle, so the selected bold and non-bold labels
			// share one Color.
			if (!JFaceResources.getColorRegistry().hasValueFor("synopsys_light_purple")) {
				JFaceResources.getColorRegistry().put("synopsys_light_purple", UIUtils.getSelectedPurpleRGB());
			}
		}

		@Override
		public void applyStyles(final TextStyle textStyle) {
			FontData defaultFontData = Display.getCurrent().getSystemFont().getFontData()[0];
			textStyle.font = JFaceResources.getFontRegistry().getBold(defaultFontData.getName());
			// The font and the foreground are set together, so a label styled this way gets both
			// effects from a single styler.
			textStyle.foreground = JFaceResources.getColorRegistry().get("synopsys_light_purple");
		}
	}
}
