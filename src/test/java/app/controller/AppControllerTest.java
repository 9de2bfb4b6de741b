/*
 * Drives the main window's controller the way the UI would, but without real drag and drop. The
 * window is built with loadApp or the app's own start, drops are simulated by calling the
 * managers' setFiles on the FX thread, and buttons are fired directly. Private fields are read by
 * reflection, and every wait polls through waitFor. Videos and comparison frames come from ffmpeg
 * on the PATH, and the shared AppSettings instance is reset before each test.
 */
package app.controller;

import static app.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.AnnotationToolApp;
import app.model.AppSettings;
import app.model.RideDataManager;
import app.model.VideoFilesManager;
import app.utils.FFMPEGUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AppControllerTest {
	private Stage stage;

	@BeforeEach
	void setUp() throws Exception {
		// AppSettings is one shared instance that some tests change, such as turning stabilizing
		// on, so both flags go back to false before every test.
		AppSettings.getInstance().openOutputDirectoryWhenDone = false;
		AppSettings.getInstance().stabilizeVideos = false;
		// A Stage has to be created on the FX application thread.
		stage = onFx(Stage::new);
	}

	/**
	 * Runs the application's own start method, which shows the window, unlike loadApp, which only
	 * sets the scene.
	 */
	private Stage startApp() throws Exception {
		return onFx(() -> {
			new AnnotationToolApp().start(stage);
			return stage;
		});
	}

	private String text(AppController appController, String labelName) throws Exception {
		return ((Label) field(appController, labelName)).getText();
	}

	private void dropRideData(AppController appController, File file) throws Exception {
		RideDataManager rideDataManager = field(appController, "rideDataManager");
		onFx(() -> {
			// Clears earlier ride data first, so a second drop in the same test is not mixed with
			// the first.
			rideDataManager.resetData();
			rideDataManager.setFiles(List.of(file));
			return null;
		});
	}

	private void dropVideos(AppController appController, File... files) throws Exception {
		VideoFilesManager videoFilesManager = field(appController, "videoFilesManager");
		FlowPane thumbnailsPane = field(appController, "thumbnailsPane");
		onFx(() -> {
			videoFilesManager.setFiles(List.of(files));
			return null;
		});
		// Expects one thumbnail per passed File, so a directory that holds exactly one video
		// counts as one.
		waitFor(() -> thumbnailsPane.getChildren().size() == files.length);
	}

	private void create(File outputDirectory, File... expectedOutputs) throws Exception {
		Button createButton = node(stage, "createButton");
		onFx(() -> {
			((TextField) node(stage, "outputPathTextField")).setText(outputDirectory.getAbsolutePath());
			createButton.fire();
			return null;
		});
		// Waits until the button is enabled again and every expected file exists; with no expected
		// files only the button is checked.
		waitFor(() -> !createButton.isDisabled() && List.of(expectedOutputs).stream().allMatch(File::exists));
	}

	@Test
	void startOpensTheWindowWithEmptyDropAreas() throws Exception {
		startApp();
		onFx(() -> {
			assertTrue(stage.isShowing());
			assertTrue(node(stage, "createButton").isDisabled());
			assertFalse(node(stage, "rideInfoVBox").isVisible());
			assertEquals("Drag your ride data here", ((Label) node(stage, "dragRideDataLabel")).getText());
			assertEquals("Drag your videos here", ((Label) node(stage, "dragVideoFilesLabel")).getText());
			stage.close();
			return null;
		});
	}

	@Test
	void rideDataDropShowsTheRideInfoUntilReset() throws Exception {
		AppController appController = onFx(() -> loadApp(stage));
		File rideDirectory = newDirectory("ride");
		// The data sits two folders deep, so the drop has to find it by searching below the
		// dropped folder.
		File deepDirectory = new File(rideDirectory, "a/b");
		deepDirectory.mkdirs();
		writeRideData(deepDirectory, 10, true);
		File otherDirectory = newDirectory("other");
		Files.writeString(new File(otherDirectory, "notes.txt").toPath(), "no ride data");
		Node rideInfo = node(stage, "rideInfoVBox");

		dropRideData(appController, rideDirectory);
		waitFor(rideInfo::isVisible);
		assertEquals("Ride", text(appController, "trainingTypeLabel"));
		assertEquals("01/05/2024 10:00:00", text(appController, "startTimeLabel"));
		// The end time is the start plus total_time_sec, 3725 s, and the annotation end is the
		// last UI.CSV line, 10 s after the start.
		assertEquals("01/05/2024 11:02:05", text(appController, "endTimeLabel"));
		assertEquals("01:02:05", text(appController, "totalTimeLabel"));
		// 27.456 kph is shown with two decimals, and 28500 m becomes 28.50 km.
		assertEquals("27.46 Kph", text(appController, "avarageSpeedLabel"));
		assertEquals("28.50 Km", text(appController, "totalDistanceLabel"));
		assertEquals("01:00:00", text(appController, "movingTimeLabel"));
		assertEquals("01/05/2024 10:00:00", text(appController, "annotationDataStartTimeLabel"));
		assertEquals("01/05/2024 10:00:10", text(appController, "annotationDataEndTimeLabel"));

		// A drop without either file brings back the drop area
		dropRideData(appController, otherDirectory);
		waitFor(() -> !rideInfo.isVisible() && node(stage, "rideDataVBox").isVisible());
		assertEquals("Drag your ride data here", text(appController, "dragRideDataLabel"));

		dropRideData(appController, rideDirectory);
		waitFor(rideInfo::isVisible);
		onFx(() -> {
			((Button) field(appController, "resetRideData")).fire();
			return null;
		});
		waitFor(() -> !rideInfo.isVisible() && node(stage, "createButton").isDisabled());
	}

	@Test
	void videoDropShowsThumbnailsUntilReset() throws Exception {
		AppController appController = onFx(() -> loadApp(stage));
		File videoDirectory = newDirectory("videos");
		makeVideo(videoDirectory, "ride", "2024-05-01T10-00-00-000+0000", 3);
		Files.writeString(new File(videoDirectory, "notes.txt").toPath(), "not a video");

		// The folder also holds notes.txt, yet only one thumbnail appears, so dropVideos waits for
		// exactly one.
		dropVideos(appController, videoDirectory);
		FlowPane thumbnailsPane = field(appController, "thumbnailsPane");
		onFx(() -> {
			assertEquals("01/05/2024 10:00:00", ((Label) thumbnailsPane.lookup("#dateLabel")).getText());
			// The date comes from the start time in the file name, and the 3 s duration is shown
			// as minutes and seconds.
			assertEquals("00:03", ((Label) thumbnailsPane.lookup("#durationLabel")).getText());
			((Button) field(appController, "resetVideos")).fire();
			// Checked in the same FX call as the reset, so clearing the thumbnails is not
			// deferred.
			assertTrue(thumbnailsPane.getChildren().isEmpty());
			assertTrue(node(stage, "videosVBox").isVisible());
			return null;
		});
	}

	/**
	 * Upper bounds are exclusive. The blue, green and red differences are summed, from 0 to 765,
	 * and a pixel counts only above 120: white against black (765) counts, while noise of 10 per
	 * channel (30) does not.
	 */
	private long changedPixels(BufferedImage first, BufferedImage second, int x0, int y0, int x1, int y1) {
		long count = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				int a = first.getRGB(x, y), b = second.getRGB(x, y);
				int difference = Math.abs((a & 0xff) - (b & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff)) + Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff));
				count += difference > 120 ? 1 : 0;
			}
		}
		return count;
	}

	private BufferedImage frame(File video, String time) throws Exception {
		File frame = new File(video.getParentFile(), video.getName() + time + ".png");
		// -ss before -i seeks the input, and the PNG is written beside the video, named after the
		// video plus the time, such as ride_X.mp41.5.png; the exit code is not checked.
		new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", time, "-i", video.getAbsolutePath(), "-frames:v", "1", frame.getAbsolutePath())
				.inheritIO().start().waitFor();
		return ImageIO.read(frame);
	}

	@Test
	void createBurnsTheOverlaysInAndCopiesVideosOutsideTheRide() throws Exception {
		AppController appController = onFx(() -> loadApp(stage));
		File rideDirectory = newDirectory("ride");
		writeRideData(rideDirectory, 10, true);
		File videoDirectory = newDirectory("videos");
		// This video starts 2 s into the ride and lasts 3 s, so it lies inside the 0 to 10 s of
		// ride data; lateVideo starts a day later.
		File video = makeVideo(videoDirectory, "ride", "2024-05-01T10-00-02-000+0000", 3);
		File lateVideo = makeVideo(videoDirectory, "late", "2024-05-02T10-00-00-000+0000", 2);
		File outputDirectory = newDirectory("output");
		File output = new File(outputDirectory, video.getName());
		File lateOutput = new File(outputDirectory, lateVideo.getName());

		dropRideData(appController, rideDirectory);
		dropVideos(appController, video, lateVideo);
		waitFor(() -> !node(stage, "createButton").isDisabled());
		create(outputDirectory, output, lateOutput);

		// Burning in the overlays must keep the duration within 100 ms.
		assertEquals(FFMPEGUtils.getVideoDuration(video.getAbsolutePath()), FFMPEGUtils.getVideoDuration(output.getAbsolutePath()), 100);
		// The upper left value box (speed) is drawn over the video
		assertTrue(changedPixels(frame(video, "1.5"), frame(output, "1.5"), 300, 170, 420, 250) > 300);
		// A video outside the ride is copied byte for byte.
		assertArrayEquals(Files.readAllBytes(lateVideo.toPath()), Files.readAllBytes(lateOutput.toPath()));
	}

	@Test
	void createStabilisesVideosWithoutRideData() throws Exception {
		AppSettings.getInstance().stabilizeVideos = true;
		AppController appController = onFx(() -> loadApp(stage));
		// No ride data is dropped in this test, so only stabilizing changes the output.
		File video = makeVideo(newDirectory("videos"), "ride", "2024-05-01T10-00-00-000+0000", 2);
		File secondVideo = makeVideo(video.getParentFile(), "second", "2024-05-01T10-00-00-000+0000", 1);
		File outputDirectory = newDirectory("output");
		File output = new File(outputDirectory, video.getName());

		dropVideos(appController, video, secondVideo);
		// The thumbnails' progress is shown on the JavaFX application thread only
		AtomicBoolean progressSetOffFxThread = new AtomicBoolean();
		onFx(() -> {
			FlowPane thumbnailsPane = field(appController, "thumbnailsPane");
			// The listeners are added after dropVideos has waited for the thumbnails, so every
			// thumbnail's progress node is found.
			thumbnailsPane.lookupAll("#thumbnailProgress").forEach(progress -> progress.opacityProperty().addListener((property, oldValue, newValue) -> {
				if (!Platform.isFxApplicationThread()) progressSetOffFxThread.set(true);
			}));
			return null;
		});
		waitFor(() -> !node(stage, "createButton").isDisabled());
		create(outputDirectory, output, new File(outputDirectory, secondVideo.getName()));

		assertEquals(FFMPEGUtils.getVideoDuration(video.getAbsolutePath()), FFMPEGUtils.getVideoDuration(output.getAbsolutePath()), 100);
		// Same duration but different bytes shows the video was re-encoded rather than copied.
		assertFalse(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(output.toPath())));
		assertFalse(progressSetOffFxThread.get());
	}

	// Closes the error alert and returns its message
	private String closeErrorAlert() throws Exception {
		// Any window whose scene holds a dialog pane counts as the alert. The pane is expected to
		// have a CLOSE button, because lookupButton returns null otherwise.
		waitFor(() -> Window.getWindows().stream().anyMatch(window -> window.getScene().lookup(".dialog-pane") != null));
		return onFx(() -> {
			DialogPane dialogPane = (DialogPane) Window.getWindows().stream().filter(window -> window.getScene().lookup(".dialog-pane") != null)
					.findFirst().get().getScene().lookup(".dialog-pane");
			((Button) dialogPane.lookupButton(ButtonType.CLOSE)).fire();
			return dialogPane.getContentText();
		});
	}

	private void clickStabilize(AppController appController) throws Exception {
		onFx(() -> {
			((CheckBox) field(appController, "stabilzeVideosCheck")).fire();
			return null;
		});
	}

	@Test
	void createGoesOnPastAVideoThatFails() throws Exception {
		AppController appController = onFx(() -> loadApp(stage));
		File rideDirectory = newDirectory("ride");
		writeRideData(rideDirectory, 5, true);
		dropRideData(appController, rideDirectory);
		File videoDirectory = newDirectory("videos");
		File video = makeVideo(videoDirectory, "ride", "2024-05-01T10-00-00-000+0000", 2);

		// A video moved away after the drop can be neither copied nor stabilised
		for (boolean stabilize : new boolean[]{false, true}) {
			// Made again on each pass, because the previous pass deleted it.
			File goneVideo = makeVideo(videoDirectory, "gone", "2024-05-01T10-00-00-000+0000", 2);
			File outputDirectory = newDirectory("output");
			dropVideos(appController, goneVideo, video);
			if (stabilize) {
				clickStabilize(appController);
			}
			// Deleted after the drop, so the manager still lists it when create runs.
			goneVideo.delete();
			// Only the remaining video is awaited: the run must still finish it.
			create(outputDirectory, new File(outputDirectory, video.getName()));
			assertFalse(new File(outputDirectory, goneVideo.getName()).exists());
			if (stabilize) {
				// Only the stabilizing pass is checked for an alert.
				assertEquals("Error while stabilizing video", closeErrorAlert());
			}
			onFx(() -> {
				((Button) field(appController, "resetVideos")).fire();
				return null;
			});
		}

		// Ride data lines that stop after the upper left value box: the video is copied as it is
		Files.write(new File(rideDirectory, "UI.CSV").toPath(), List.of("time,ulValue,ulColor,ulImage,ulUnits",
				rideStartMillis + ",25.5,#ffffff,speed,KPH", (rideStartMillis + 5000) + ",26.5,#ffffff,speed,KPH"));
		dropRideData(appController, rideDirectory);
		dropVideos(appController, video);
		clickStabilize(appController);
		File outputDirectory = newDirectory("output");
		File output = new File(outputDirectory, video.getName());
		create(outputDirectory, output);
		// Lines with only the first five columns make annotation generation fail, which shows this
		// alert, and the video is still copied unchanged.
		assertEquals("Error while generating file annotations", closeErrorAlert());
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(output.toPath()));
	}

	@Test
	void topBarButtonsMaximiseAndRestoreAndCancelCloses() throws Exception {
		startApp();
		Rectangle2D bounds = new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
		// The maximize button is found among the nodes with id topBarButton by its inline style.
		Button maximizeButton = onFx(() -> (Button) stage.getScene().getRoot().lookupAll("#topBarButton").stream()
				.filter(button -> button.getStyle().contains("maximize")).findFirst().get());
		onFx(() -> {
			maximizeButton.fire();
			return null;
		});
		// The window system reports the new bounds back before the next click
		Thread.sleep(1000);
		onFx(() -> {
			// Maximized, the window is as wide as the primary screen's visual bounds, and the
			// second click must restore the exact earlier bounds.
			assertEquals(Screen.getPrimary().getVisualBounds().getWidth(), stage.getWidth());
			maximizeButton.fire();
			assertEquals(bounds, new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
			return null;
		});
		Thread.sleep(1000);
		onFx(() -> {
			stage.getScene().getRoot().layout();
			Bounds videos = node(stage, "videosStackPane").localToScene(node(stage, "videosStackPane").getLayoutBounds());
			assertTrue(videos.getMaxX() <= stage.getScene().getWidth());
			// After restoring, the videos drop area must fit inside the scene's width and end
			// above the row that holds the output path field.
			assertTrue(videos.getMaxY() <= node(stage, "outputPathTextField").getParent().localToScene(0, 0).getY());
			((Button) node(stage, "cancelButton")).fire();
			// Cancel closes the window synchronously, within the same FX call.
			assertFalse(stage.isShowing());
			return null;
		});
	}
}
