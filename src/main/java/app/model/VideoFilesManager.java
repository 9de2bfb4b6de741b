/*
 * Keeps the list of imported mp4 videos. setFiles walks the given files and folders on a new
 * thread, adds each mp4 not yet listed, and reports the total count to the listener from that
 * thread. resetData deletes each thumbnail, empties the list and notifies the listener.
 */
package app.model;

import app.utils.FFMPEGUtils;
import app.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoFilesManager {

	// Filled by the folder scan's thread while the UI thread reads it
	private List<VideoFile> videoFiles = new CopyOnWriteArrayList<>();
	private VideoFilesManagerListener listener;
	
	public VideoFilesManager(VideoFilesManagerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Duplicates are matched by absolute path with a linear scan of the list.
	 */
	private boolean isFileExists(File file) {
		for (VideoFile videoFile : videoFiles) {
			if (videoFile.getAbsolutePath().equals(file.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}
	
	private void handleFile(File file) {
		if (FileUtils.getFileExtension(file.getName()).equals("mp4") && !isFileExists(file)) {
			videoFiles.add(new VideoFile(file));
		}
	}
	
	public void resetData() {
		videoFiles.forEach(videoFile -> {
			FileUtils.delete(new File(videoFile.getThumbnailPath()));
		});
		videoFiles.clear();
		listener.onVideosManagerResetData();
	}
	
	public void setFiles(List<File> files) {
		
		Runnable runnable = () -> {
			ArrayList<File> allFiles = new ArrayList<>();
			files.forEach(file -> {
				FileUtils.getFilesRecursive(allFiles, file);
			});
			allFiles.forEach(file -> {
				handleFile(file);
			});
			// This runs on the background thread, not the JavaFX application thread.
			listener.onVideosManagerFileCountUpdated(videoFiles.size());
		};
		new Thread(runnable).start();
	}
	
	public List<VideoFile> getVideoFiles() {
		return videoFiles;
	}
	
	public String stabilizeVideoFile(String videoFilePath) {
		return FFMPEGUtils.stabilizeVideo(videoFilePath, AppSettings.getInstance().getTempDirectoryPath());
	}
}
