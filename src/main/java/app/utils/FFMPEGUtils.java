/*
 * Wraps the ffmpeg and ffprobe command-line tools. A private runner starts the process, collects
 * its merged output and turns a non-zero exit into a RuntimeException. The public methods build
 * argument lists on top of it to read a duration, grab a thumbnail, stabilize a video in two
 * passes, or burn a numbered series of overlay images into a video, and they return the path given
 * to ffmpeg for its output.
 */
package app.utils;

import java.io.File;
import java.io.IOException;

public class FFMPEGUtils {

	// Runs ffmpeg or ffprobe (from PATH) in the given directory; returns its output, throws when it fails
	private static String run(File directory, String... command) {
		try {
			// Standard error is merged into standard output, and the whole output is read before
			// waitFor, so the child cannot stall on a full pipe; a missing executable surfaces
			// here as IOException.
			Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());
			if (process.waitFor() != 0) {
				throw new RuntimeException(String.join(" ", command) + " failed:\n" + output);
			}
			return output;
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static long getVideoDuration(String videoFilePath) {
		String output = run(null, "ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "default=noprint_wrappers=1:nokey=1", videoFilePath);
		// ffprobe prints seconds, so 3.040000 becomes 3040 ms; the cast drops any fraction of a
		// millisecond, and output that is not a number throws NumberFormatException.
		return (long) (Double.parseDouble(output.trim()) * 1000);
	}

	public static String createThumbnail(String videoFilePath) {
		String thumbnailPath = System.getProperty("java.io.tmpdir") + File.separator + new File(videoFilePath).getName() + ".png";
		// -y overwrites, so videos with the same file name in different folders share one
		// thumbnail path; scale=320:-2 keeps the aspect ratio with an even height, so 1280x720
		// becomes 320x180.
		run(null, "ffmpeg", "-y", "-v", "error", "-i", videoFilePath, "-frames:v", "1", "-vf", "scale=320:-2", thumbnailPath);
		return thumbnailPath;
	}

	public static String stabilizeVideo(String videoFilePath, String outputDirectoryPath) {
		File outputDirectory = new File(outputDirectoryPath);
		String stabilizedFilePath = new File(outputDirectory, "stabilized_" + new File(videoFilePath).getName()).getAbsolutePath();
		// The transforms file is written and read relative to the output directory
		run(outputDirectory, "ffmpeg", "-y", "-v", "error", "-i", videoFilePath, "-vf", "vidstabdetect=result=transforms.trf", "-f", "null", "-");
		run(outputDirectory, "ffmpeg", "-y", "-v", "error", "-i", videoFilePath, "-vf", "vidstabtransform=input=transforms.trf",
				"-c:a", "copy", stabilizedFilePath);
		new File(outputDirectory, "transforms.trf").delete();
		return stabilizedFilePath;
	}

	public static String renderAnnotations(String videoFilePath, String annotationsDirectoryPath) {
		String renderedFilePath = new File(annotationsDirectoryPath, "annotated_" + new File(videoFilePath).getName()).getAbsolutePath();
		// One overlay image a second: image n is drawn over second n of the video
		run(null, "ffmpeg", "-y", "-v", "error", "-i", videoFilePath,
				"-framerate", "1", "-i", annotationsDirectoryPath + File.separator + "annotationsOverlay%06d.png",
				"-filter_complex", "[0:v][1:v]overlay=eof_action=repeat[v]", "-map", "[v]", "-map", "0:a?", "-c:a", "copy",
				renderedFilePath);
		return renderedFilePath;
	}
}
