/*
 * Shared test helpers. The static block starts the JavaFX toolkit once per JVM, and onFx and
 * waitFor let test threads run code and poll conditions on the FX application thread. The
 * remaining methods build the app window, read private fields, and write ride CSV files and
 * ffmpeg-made videos into fresh folders under target/test-data.
 */
package app;

import app.controller.AppController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

// Test helpers: the JavaFX toolkit, the main window as AnnotationToolApp builds it, ride data and videos written by the tests
public class TestSupport {
	public static final long rideStartMillis = 1714557600000L; // 2024-05-01 10:00:00 UTC

	static {
		try {
			// startup throws IllegalStateException when the toolkit is already running, which is
			// ignored so loading this class works either way.
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Tests close their windows, and without this, closing the last one would shut the toolkit
		// down for the tests that follow.
		Platform.setImplicitExit(false);
	}

	/**
	 * Must not be called from the FX application thread, since it would wait on work queued behind
	 * itself until the 60 s timeout. An exception from the callable comes back wrapped in an
	 * ExecutionException.
	 */
	public static <T> T onFx(Callable<T> callable) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		return future.get(60, TimeUnit.SECONDS);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 120000;
		// Each check runs on the FX thread through onFx, every 100 ms, for up to 120 s.
		while (!onFx(condition)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(100);
		}
	}

	// The main window's scene as AnnotationToolApp.start builds it, with the controller at hand
	public static AppController loadApp(Stage stage) throws Exception {
		FXMLLoader loader = new FXMLLoader(TestSupport.class.getResource("/AnnotationToolApp.fxml"));
		AppController appController = new AppController(stage, new AnnotationToolApp());
		loader.setController(appController);
		Scene scene = new Scene(loader.load());
		scene.getStylesheets().add(TestSupport.class.getResource("/AnnotationToolApp.css").toExternalForm());
		stage.setScene(scene);
		return appController;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones; an unknown name throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	public static <T extends Node> T node(Stage stage, String id) {
		// Returns null when no node has the id; the cast is unchecked, so a wrong type fails only
		// where the result is used.
		return (T) stage.getScene().lookup("#" + id);
	}

	public static File newDirectory(String name) throws IOException {
		// Relative to the working directory; the nanoTime suffix gives each call its own folder.
		File directory = new File("target/test-data/" + name + "-" + System.nanoTime());
		directory.mkdirs();
		return directory;
	}

	// One UI.CSV line: speed upper left, cadence lower left, heart rate in the center, distance upper right, power lower right
	public static String uiLine(long timeMillis, boolean centerImageColumn, String leftCenterValue, String arcType, boolean valueBoxes) {
		// With valueBoxes false the five image columns stay empty, so no value box image is named.
		String[] images = valueBoxes ? new String[]{"speed", "cadence", "heartrate", "distance", "power"} : new String[]{"", "", "", "", ""};
		// With the center image column the line has 29 comma-separated fields, without it 28,
		// matching the header written in writeRideData.
		return timeMillis + ",25.5,#ffffff," + images[0] + ",KPH,85,#00FF00," + images[1] + ",RPM,140,#ffff0000,"
				+ (centerImageColumn ? images[2] + "," : "") + "BPM,12.4,#ffffff," + images[3] + ",KM,250,#ffffff," + images[4]
				+ ",W," + leftCenterValue + ",#ffffff,300,#ffffff,m,#ffffff," + arcType + ",45";
	}

	// UI.CSV (one line a second, from rideStartMillis, the seconds in skippedSeconds left out) and Summary.CSV
	public static void writeRideData(File directory, int seconds, boolean centerImageColumn, int... skippedSeconds) throws IOException {
		List<String> lines = new ArrayList<>();
		lines.add("time,ulValue,ulColor,ulImage,ulUnits,llValue,llColor,llImage,llUnits,cValue,cColor,"
				+ (centerImageColumn ? "centerImageDescription," : "") + "cUnits,urValue,urColor,urImage,urUnits,lrValue,lrColor,lrImage,lrUnits,"
				+ "lcValue,lcColor,rcValue,rcColor,rcUnits,rcUnitsColor,arcType,arcAngle");
		// The label lets a skipped second jump straight to the next outer iteration.
		second:
		for (int second = 0; second <= seconds; second++) {
			for (int skipped : skippedSeconds) {
				if (skipped == second) continue second;
			}
			lines.add(uiLine(rideStartMillis + second * 1000L, centerImageColumn, "1.2", "OnRoute", true));
		}
		Files.write(new File(directory, "UI.CSV").toPath(), lines);
		// total_time_sec 3725 is 1 h 2 min 5 s and moving_time_sec 3600 is exactly one hour, the
		// durations the controller test expects.
		Files.write(new File(directory, "Summary.CSV").toPath(), List.of("TrainingType,Ride", "RideStartTime," + rideStartMillis,
				"total_time_sec,3725", "moving_time_sec,3600", "speed_avg_kph,27.456", "total_distance_meters,28500"));
	}

	// A 1280x720 test video of the given length, named after its UTC start time
	public static File makeVideo(File directory, String name, String startTime, int seconds) throws Exception {
		File video = new File(directory, name + "_" + startTime + ".mp4");
		// lavfi testsrc generates the frames, so no input file is needed; inheritIO sends ffmpeg's
		// errors to the test output.
		Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=25:duration=" + seconds,
				"-pix_fmt", "yuv420p", video.getAbsolutePath()).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IOException("ffmpeg failed");
		}
		return video;
	}
}
