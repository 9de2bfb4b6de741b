/*
 * Tests VideoFilesManager with the test class as its listener. onVideosManagerFileCountUpdated
 * completes a future, which the test waits on with a timeout, since the tests wait on it with a
 * timeout rather than reading it right after setFiles. Each step reads the manager's video list
 * only after that count arrives.
 */
package app.model;

import static app.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class VideoFilesManagerTest implements VideoFilesManagerListener {
	private CompletableFuture<Integer> fileCount = new CompletableFuture<>();

	@Override public void onVideosManagerFileCountUpdated(int filesCount) {
		// complete has no effect on a future that is already done, so only the first count per
		// future is kept.
		fileCount.complete(filesCount);
	}

	@Override public void onVideosManagerResetData() {
	}

	@Test
	void readsEachVideoOnceWithDurationAndThumbnailAndResetDeletesTheThumbnails() throws Exception {
		File directory = newDirectory("videos");
		File video = makeVideo(directory, "ride", "2024-05-01T10-00-00-000+0000", 3);
		Files.writeString(new File(directory, "notes.txt").toPath(), "not a video");

		VideoFilesManager videoFilesManager = new VideoFilesManager(this);
		// The video is passed both directly and through its folder but counted once, and notes.txt
		// is not counted.
		videoFilesManager.setFiles(List.of(directory, video));
		assertEquals(1, fileCount.get(60, TimeUnit.SECONDS));

		VideoFile videoFile = videoFilesManager.getVideoFiles().get(0);
		assertEquals(3000, videoFile.getDurationMillis(), 100);
		assertEquals(rideStartMillis, videoFile.getStartTimeMillis());
		File thumbnail = new File(videoFile.getThumbnailPath());
		assertTrue(thumbnail.isFile());
		assertEquals(new File(AppSettings.getInstance().getThumbnailsDirectoryPath()), thumbnail.getParentFile());
		// The folder still holds only the video and notes.txt, so the thumbnail was written
		// elsewhere.
		assertEquals(2, directory.list().length);

		videoFilesManager.resetData();
		assertTrue(videoFilesManager.getVideoFiles().isEmpty());
		assertFalse(thumbnail.exists());

		// A name without the start time gives a video outside any ride
		File plainVideo = new File(directory, "plain.mp4");
		Files.move(video.toPath(), plainVideo.toPath());
		// A fresh future, because the earlier one is already complete and would return the old
		// count at once.
		fileCount = new CompletableFuture<>();
		videoFilesManager.setFiles(List.of(plainVideo));
		assertEquals(1, fileCount.get(60, TimeUnit.SECONDS));
		// A start time of 0 marks a video with no parsable start time in its name.
		assertEquals(0, videoFilesManager.getVideoFiles().get(0).getStartTimeMillis());
	}
}
