/*
 * Wraps one mp4 file. Construction asks FFMPEGUtils for the duration and a thumbnail, moves the
 * thumbnail into the settings' thumbnails directory, and parses the start time from the file name.
 * The start time plus the duration give the span that is matched against ride data.
 */
package app.model;

import app.utils.FFMPEGUtils;
import app.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class VideoFile {

	private File videoFile;
	private long durationMillis = 0;
	private long startTimeMillis = 0;
	private String thumbnailPath;

	public VideoFile(File videoFile) {
		
		this.videoFile = videoFile;
		// A floor of 1 ms keeps the duration positive, so the end always comes after the start.
		this.durationMillis = Math.max(FFMPEGUtils.getVideoDuration(videoFile.getAbsolutePath()), 1);
		this.startTimeMillis = parseVideoStartTime(videoFile.getName());

		String thumbnailPath = FFMPEGUtils.createThumbnail(videoFile.getAbsolutePath());
		// The last segment of the path is the thumbnail's file name, which is kept when the file
		// is moved.
		String[] thumbnailParts = thumbnailPath.split(Pattern.quote(File.separator));
		String thumbnailFileName = thumbnailParts[thumbnailParts.length - 1];
		this.thumbnailPath = AppSettings.getInstance().getThumbnailsDirectoryPath() + File.separator + thumbnailFileName;
		FileUtils.move(thumbnailPath, this.thumbnailPath);
	}
	
	/**
	 * Splits the name on underscores and takes the second part, or the whole name if there is no
	 * underscore. It removes ".mp4" and parses the rest as yyyy-MM-dd'T'HH-mm-ss-SSS plus a zone
	 * offset, with UTC as the default zone.
	 */
	private long parseVideoStartTime(String videoFileName) {
		
		String[] parseVideoFileName = videoFileName.split("_");
		String velodyneParam = parseVideoFileName[parseVideoFileName.length > 1 ? 1 : 0];
		velodyneParam = velodyneParam.replace(".mp4", "");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss-SSSZ");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Date strToDate = null;
		try {
		    strToDate = f.parse(velodyneParam);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		// A name without the start time gives 0: the video lies outside any ride data
		return strToDate == null ? 0 : strToDate.getTime();
	}
	
	public String getThumbnailPath() {
		return this.thumbnailPath;
	}
	
	public String getAbsolutePath() {
		return this.videoFile.getAbsolutePath();
	}
	
	public String getName() {
		return this.videoFile.getName();
	}
	
	public long getDurationMillis() {
		return this.durationMillis;
	}
	
	public long getStartTimeMillis() {
		return this.startTimeMillis;
	}
	
	public long getEndTimeMillis() {
		return this.startTimeMillis + durationMillis;
	}
}
