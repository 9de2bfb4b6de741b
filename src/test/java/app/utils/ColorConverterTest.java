package app.utils;

import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class ColorConverterTest {

	@Test
	void convertsHexColorsWithAlphaFirstAndFallsBackToWhite() {
		assertEquals(Color.RED, ColorConverter.convertColor("#ff0000"));
		assertEquals(new Color(1, 0, 0, 128 / 255.0), ColorConverter.convertColor("#80ff0000"));
		for (String fallback : new String[]{null, "", "#00FF00", "#nothex"}) {
			assertEquals(Color.WHITE, ColorConverter.convertColor(fallback));
		}
	}
}
