/*
 * Parses hex color strings into JavaFX colors, returning white for null, empty, "#00ff00" in any
 * letter case, or unparseable input.
 */
package app.utils;

import javafx.scene.paint.Color;

public class ColorConverter {

	// Same rules as AnnotationsConstants.convertColor; "#AARRGGBB" carries the alpha first
	public static Color convertColor(String hexString) {
		if (hexString == null || hexString.isEmpty() || hexString.toLowerCase().equals("#00ff00")) {
			return Color.WHITE;
		}
		try {
			if (hexString.length() == 9) {
				// Moves the alpha pair last, the order Color.web reads: #80FF0000 becomes
				// #FF000080.
				return Color.web("#" + hexString.substring(3) + hexString.substring(1, 3));
			}
			return Color.web(hexString);
		} catch (Exception e) {
			return Color.WHITE;
		}
	}
}
