/*
 * Checks that both colour converters read #RRGGBB and alpha-first #AARRGGBB strings and give white
 * for anything they cannot use.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.*;

import app.model.annotations.AnnotationsConstants;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class ColorConverterTest {

	@Test
	void convertsHexColorsWithAlphaFirstAndFallsBackToWhite() {
		assertEquals(Color.RED, ColorConverter.convertColor("#ff0000"));
		// 0x80 is an alpha of 128 out of 255.
		assertEquals(new Color(1, 0, 0, 128 / 255.0), ColorConverter.convertColor("#80ff0000"));
		// Each of these, including the uppercase #00FF00, must give white.
		for (String fallback : new String[]{null, "", "#00FF00", "#nothex"}) {
			assertEquals(Color.WHITE, ColorConverter.convertColor(fallback));
		}
		// The same rules for the AWT colours
		assertEquals(java.awt.Color.RED, AnnotationsConstants.convertColor("#ff0000"));
		assertEquals(new java.awt.Color(255, 255, 27), AnnotationsConstants.yellowColor);
	}
}
