/*
 * Tests which navigation labels the overlay draws for each arc type and left-center value. draw
 * renders one UI.CSV line with the value box images left empty, writes the PNG through the
 * overlay's asynchronous callback, then counts nearly opaque near-white and near-red pixels. The
 * assertions check only whether each count is zero or above 50, not where the pixels are.
 */
package app.model.annotations;

import static app.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.model.AppSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class AnnotationsOverlayTest {

	// Draws one line (value boxes left out) and counts the overlay's [white, red] pixels
	private int[] draw(AnnotationsOverlay overlay, String leftCenterValue, String arcType) throws Exception {
		// The six-digit name follows the overlay image pattern that renderAnnotations reads.
		File file = new File(newDirectory("overlay"), "annotationsOverlay000000.png");
		CompletableFuture<Boolean> written = new CompletableFuture<>();
		overlay.setLayoutType("up");
		// The line includes the center image column, matching the didFoundCenterImageDescription
		// flag the test sets to true.
		overlay.draw(uiLine(rideStartMillis, true, leftCenterValue, arcType, false).split(","));
		overlay.writeToFile(file.getAbsolutePath(), written::complete);
		// writeToFile reports completion through the callback, so the image is read only after it
		// fires, or after a 30 s timeout.
		written.get(30, TimeUnit.SECONDS);

		BufferedImage image = ImageIO.read(file);
		assertEquals(1280, image.getWidth());
		int[] counts = new int[2];
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int argb = image.getRGB(x, y);
				int alpha = argb >>> 24, red = argb >> 16 & 0xff, green = argb >> 8 & 0xff, blue = argb & 0xff;
				if (alpha > 200 && red > 200 && blue > 200 && green > 200) counts[0]++;
				// Red here means opaque, with red above 200 and both green and blue below 60.
				if (alpha > 200 && red > 200 && blue < 60 && green < 60) counts[1]++;
			}
		}
		return counts;
	}

	@Test
	void theNavigationArcLabelsFollowTheArcType() throws Exception {
		AppSettings.getInstance().didFoundCenterImageDescription = true;
		int[] justRide = draw(new AnnotationsOverlay(), "1.2", "JustRide");
		// JustRide draws neither white nor red labels.
		assertArrayEquals(new int[]{0, 0}, justRide);

		int[] onRoute = draw(new AnnotationsOverlay(), "1.2", "OnRoute");
		assertTrue(onRoute[0] > 50);
		assertEquals(0, onRoute[1]);

		int[] offRoute = draw(new AnnotationsOverlay(), "1.2", "OffRoute");
		assertTrue(offRoute[0] > 50);
		assertTrue(offRoute[1] > 50);

		int[] noGps = draw(new AnnotationsOverlay(), "no gps", "OnRoute");
		// The no gps value drops the white labels and draws red even with OnRoute.
		assertEquals(0, noGps[0]);
		assertTrue(noGps[1] > 50);

		// Drawing again on the same overlay starts from a clear frame
		AnnotationsOverlay overlay = new AnnotationsOverlay();
		draw(overlay, "1.2", "OffRoute");
		// If the earlier OffRoute labels stayed, the JustRide frame would not be empty.
		assertArrayEquals(new int[]{0, 0}, draw(overlay, "1.2", "JustRide"));
	}
}
