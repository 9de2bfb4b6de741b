/*
 * Holds one shared settings object: flags that other classes read and write directly, plus the
 * output, temp and thumbnails directory paths. Each path getter creates its directory on demand
 * and returns null when the directory can't be made.
 */
package app.model;

import java.io.File;

public class AppSettings {

	private static final AppSettings instance = new AppSettings();
	
	/**
	 * RideDataManager sets this when the header line of UI.CSV contains centerImageDescription.
	 */
	public boolean didFoundCenterImageDescription = false;
	public boolean openOutputDirectoryWhenDone = true;
	public boolean stabilizeVideos = true;
	
	private String outputPath = System.getProperty("user.home") + File.separator + "AnnotationToolOutput";
	/**
	 * These two paths are computed once from the starting outputPath, so setOutputDirectoryPath
	 * moves only the output directory, while temp and thumbnails stay under the home folder.
	 */
	private String tempDataPath = outputPath + File.separator + "tempData";
	private String thumbnailsPath = outputPath + File.separator + "thumbnails";
	
	private AppSettings() {
	}
	
	public static AppSettings getInstance() {
		return instance;
	}
	
	public String getTempDirectoryPath() {
		return createTempDirectory();
	}
	
	public String getThumbnailsDirectoryPath() {
		return createThumbnailsDirectory();
	}
	
	public String getOutputDirectoryPath() {
		return createOutputDirectory();
	}
	
	public void setOutputDirectoryPath(String path) {
		this.outputPath = path;
	}
	
	private String createThumbnailsDirectory() {
		File thumbnailsDirectory = new File(thumbnailsPath);
		
		// The exists check comes first because mkdirs returns false for a directory that already
		// exists.
		if (!thumbnailsDirectory.exists() && !thumbnailsDirectory.mkdirs()) {
			System.out.println("Failed to create thumbnails directory " + thumbnailsPath);
			return null;
		}
		
		return thumbnailsPath;
	}
	
	private String createTempDirectory() {
		File tempDataDirectory = new File(tempDataPath);
		
		if (!tempDataDirectory.exists() && !tempDataDirectory.mkdirs()) {
			System.out.println("Failed to create directory " + tempDataPath);
			return null;
		}
		
		return tempDataPath;
	}
	
	private String createOutputDirectory() {
		File outputPathDirectory = new File(outputPath);
		
		if (!outputPathDirectory.exists() && !outputPathDirectory.mkdirs()) {
			System.out.println("Failed to create directory " + outputPath);
			return null;
		}
		
		return outputPath;
	}
}
