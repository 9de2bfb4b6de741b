/*
 * Tests ride data loading with the test class itself as the manager's listener, keeping the last
 * flag passed to onRideDataManagerDataUpdated in dataFound. load builds a manager and calls
 * setFiles, and the assertions read dataFound right after it returns, so they rely on the callback
 * having run by then. The data comes from TestSupport.writeRideData, with one UI.CSV line a second
 * from rideStartMillis.
 */
package app.model;

import static app.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.model.annotations.AnnotationsDataParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class RideDataManagerTest implements RideDataManagerListener {
	/**
	 * Null until the first callback arrives.
	 */
	private Boolean dataFound;

	@Override public void onRideDataManagerDataUpdated(boolean isDataFound) {
		dataFound = isDataFound;
	}

	@Override public void onRideDataManagerResetData() {
	}

	private RideDataManager load(File... files) {
		RideDataManager rideDataManager = new RideDataManager(this);
		rideDataManager.setFiles(List.of(files));
		return rideDataManager;
	}

	@Test
	void findsTheRideDataInAZipAndInAFolder() throws Exception {
		File topDirectory = newDirectory("ride");
		File rideDirectory = new File(topDirectory, "a/b");
		rideDirectory.mkdirs();
		writeRideData(rideDirectory, 10, true);
		File zip = new File(newDirectory("zip"), "ride.zip");
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[]{"UI.CSV", "Summary.CSV"}) {
				// In the zip the files sit under ride/data/, in the folder under a/b, so both
				// drops need the files found below the top level.
				zipOutputStream.putNextEntry(new ZipEntry("ride/data/" + name));
				zipOutputStream.write(Files.readAllBytes(new File(rideDirectory, name).toPath()));
			}
		}

		for (File drop : new File[]{zip, topDirectory}) {
			RideDataManager rideDataManager = load(drop);
			assertTrue(dataFound);
			assertTrue(rideDataManager.isAnnotationDataFileFound());
			assertEquals("Ride", rideDataManager.getTrainingType());
			// The end is the start plus total_time_sec, 3725 s; the annotation data ends at the
			// last line, second 10.
			assertEquals(rideStartMillis + 3725000, rideDataManager.getEndTimeMillis());
			assertEquals(rideStartMillis + 10000, rideDataManager.getAnnotationDataEndTimeMillis());
		}
	}

	@Test
	void aDropWithoutRideDataFindsNothing() throws Exception {
		File directory = newDirectory("other");
		Files.writeString(new File(directory, "notes.txt").toPath(), "no ride data");
		assertFalse(load(directory).isAnnotationDataFileFound());
		assertFalse(dataFound);
	}

	@Test
	void theHeaderTellsWhetherTheCenterImageColumnIsThere() throws Exception {
		for (boolean centerImageColumn : new boolean[]{false, true}) {
			// The singleton keeps the flag between loads, so it is cleared before each one.
			AppSettings.getInstance().didFoundCenterImageDescription = false;
			File directory = newDirectory("ride");
			writeRideData(directory, 2, centerImageColumn);
			RideDataManager rideDataManager = load(directory);
			assertEquals(centerImageColumn, AppSettings.getInstance().didFoundCenterImageDescription);

			AnnotationsDataParser parser = new AnnotationsDataParser();
			// Whether the column is present or not, the first line's fields must be read at the
			// same meaning, which shows the parser follows the flag set while loading.
			parser.setAnnotationData(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis, rideStartMillis + 1000).get(0));
			assertEquals("BPM", parser.getCenterValueUnits());
			assertEquals("power", parser.getLowerRightImageType());
			assertEquals("OnRoute", parser.getArcType());
			assertEquals(45f, parser.getArcAngle());
		}
	}

	private List<String> times(ArrayList<String[]> lines) {
		List<String> times = new ArrayList<>();
		// Maps each entry to whole seconds after rideStartMillis, or "-" for an empty array, which
		// stands for a second with no line.
		lines.forEach(line -> times.add(line.length == 0 ? "-" : Long.toString((Long.parseLong(line[0]) - rideStartMillis) / 1000)));
		return times;
	}

	@Test
	void linesInTimeRangeOneASecond() throws Exception {
		File directory = newDirectory("ride");
		// Lines for seconds 0 to 10 with second 5 left out, 10 lines in all.
		writeRideData(directory, 10, true, 5);
		RideDataManager rideDataManager = load(directory);

		// A range entirely after the data gives null, and so does an empty range where start
		// equals end.
		assertNull(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis + 11000, rideStartMillis + 20000));
		assertNull(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis + 3000, rideStartMillis + 3000));
		// Seconds before and after the data have no line
		assertEquals(List.of("-", "-", "0", "1"), times(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis - 2000, rideStartMillis + 1000)));
		assertEquals(List.of("9", "10", "-", "-"), times(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis + 9000, rideStartMillis + 12000)));
		// A missing second takes the next line's data
		assertEquals(List.of("4", "6", "6", "7"), times(rideDataManager.getAnnotationDataLinesInTimeRange(rideStartMillis + 4000, rideStartMillis + 7000)));
	}
}
