/*
 * Loads ride data from dropped files, folders or zip archives. It takes the first UI.CSV and the
 * first Summary.CSV found, indexes the annotation rows by whole second, reads the summary
 * key-value pairs and then notifies the listener. getAnnotationDataLinesInTimeRange turns a
 * video's time span into one row per second. resetData clears every loaded value and the found
 * flags, so the next setFiles loads again.
 */
package app.model;

import app.utils.FileUtils;
import app.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RideDataManager {

	private static String annotationDataFileName = "UI.CSV";
	private static String summeryDataFileName = "Summary.CSV";
	
	private boolean annotationDataFileFound = false;
	private boolean summeryDataFileFound = false;
	
	private long annotationDataStartTimeMillis = 0;
	private long annotationDataEndTimeMillis = 0;
	
	private String trainingType;
	private long startTimeMillis;
	private long totalTimeSec;
	private long movingTimeSec;
	private long endTimeMillis = 0;
	private double avarageSpeedKph;
	private double totalDistanceMeters;
	
	private RideDataManagerListener listener;
	private String unzippedRideDataDirectoryPath;
	
	/**
	 * The key is the row's millisecond timestamp divided by 1000, so a later row in the same
	 * second replaces an earlier one.
	 */
	private HashMap<String /*timeSec*/, String[] /*values*/> annotationDataLines = new HashMap<>();
	
	public RideDataManager(RideDataManagerListener listener) {
		this.listener = listener;
	}
	
	public boolean isAnnotationDataFileFound() {
		return annotationDataFileFound;
	}
	
	public void setFiles(List<File> files) {
		
		ArrayList<File> allFiles = new ArrayList<>();
		files.forEach(file -> {
			if (FileUtils.getFileExtension(file.getName()).equals("zip")) {
				try {
					// Create a directory; all files will be unzipped into it
		            ZipUtils zipUtils = new ZipUtils();
		            // Each archive gets its own fresh temp directory, and its contents are added
		            // to the same file list as the plain files.
		            unzippedRideDataDirectoryPath = Files.createTempDirectory("rideDataTemp").toFile().getAbsolutePath();
		            zipUtils.unzip(file.getAbsolutePath(), unzippedRideDataDirectoryPath);
		            FileUtils.getFilesRecursive(allFiles, new File(unzippedRideDataDirectoryPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				FileUtils.getFilesRecursive(allFiles, file);
			}
		});
		
		// The found flags stop a second file of the same name from loading, both within this scan
		// and in later calls until resetData.
		for (File file : allFiles) {
			if (file.getName().equals(annotationDataFileName) && !annotationDataFileFound) {
				loadAnnotationData(file);
				annotationDataFileFound = true;
			}
			if (file.getName().equals(summeryDataFileName) && !summeryDataFileFound) {
				loadRideSummeryData(file);
				summeryDataFileFound = true;
			}
		}
		
		// The unzipped copy can be deleted here because both CSVs have already been read into
		// memory.
		if (unzippedRideDataDirectoryPath != null) {
			FileUtils.deleteRecursive(new File(unzippedRideDataDirectoryPath));
		}
		
		// Reports true if either file was found, including by an earlier call, because the flags
		// persist.
		listener.onRideDataManagerDataUpdated(annotationDataFileFound || summeryDataFileFound);
	}
	
	/**
	 * Returns one entry per whole second from the start second through the end second, inclusive.
	 * A second outside the annotation span gets an empty array. A second with no row borrows the
	 * next later row. For example, with data from 11000 to 12999 ms and a range of 10500 to 13200
	 * ms, the seconds 10 to 13 give four entries: 10 and 13 are empty, and 11 and 12 hold rows.
	 */
	public ArrayList<String[]> getAnnotationDataLinesInTimeRange(long startTimeMillis, long endTimeMillis) {
		
		ArrayList<String[]> annotationData = new ArrayList<>();
		
		// Returns null instead of an empty list when the range misses the data entirely or is
		// empty or reversed.
		if (startTimeMillis > annotationDataEndTimeMillis || endTimeMillis < annotationDataStartTimeMillis || startTimeMillis >= endTimeMillis) {
			return null;
		}
		
		// Integer division truncates, so 10500 ms becomes second 10.
		long videoStartTimeSec = startTimeMillis / 1000;
		long videoEndTimeSec = endTimeMillis / 1000;
		long rideStartTimeSec = annotationDataStartTimeMillis / 1000;
		long rideEndTimeSec = annotationDataEndTimeMillis / 1000;
		
		for (long time = videoStartTimeSec; time <= videoEndTimeSec; time++) {
			
			if (time < rideStartTimeSec || time > rideEndTimeSec) {
				annotationData.add(new String[]{});
				continue;
			}
			
			int timeOffset = 0;
			String[] data = null;
			String timeSec = Long.toString(time);
			// Scans forward for the next indexed second. If the scan reaches the video's last
			// second first, the entry is empty.
			while ((data = annotationDataLines.get(timeSec)) == null) {
				timeOffset++;
				timeSec = Long.toString(time + timeOffset);
				if (time + timeOffset == videoEndTimeSec) {
					data = new String[]{};
					break;
				}
			}
			if (data != null) {
				annotationData.add(data);
			}
		}
		
		return annotationData;
	}
	
	/**
	 * The first non-empty line is treated as the header and skipped. Each later line is split on
	 * commas, with column 0 read as a millisecond timestamp. A parse error stops reading but keeps
	 * the rows already indexed.
	 */
	private void loadAnnotationData(File annotationDataFile) {
		
		
		annotationDataLines.clear();
		ArrayList<String[]> tempAnnotationDataLines = new ArrayList<>();
		
		try (FileReader fileReader = new FileReader(annotationDataFile.getAbsolutePath());
			 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			boolean headerLine = true;
			while (bufferedReader.ready()) {
				String line = bufferedReader.readLine();
				if (line == null || line.length() == 0) {
					continue;
				}
				if (headerLine) {
					if (line.contains("centerImageDescription")) {
						AppSettings.getInstance().didFoundCenterImageDescription = true;
					}
					headerLine = false;
					continue;
				}
				String[] parts = line.split(",");
				// For example, "12345.6" becomes 12345 ms, which gives the key "12".
				String timeSec = Long.toString(Double.valueOf(parts[0]).longValue() / 1000);
				annotationDataLines.put(timeSec, parts);
				tempAnnotationDataLines.add(parts);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The span comes from the first and last rows in file order, not from the smallest and
		// largest timestamps.
		if (annotationDataLines.size() > 0) {
			String[] firstDataParts = tempAnnotationDataLines.get(0);
			annotationDataStartTimeMillis = Double.valueOf(firstDataParts[0]).longValue();
			String[] lastDataParts = tempAnnotationDataLines.get(tempAnnotationDataLines.size() - 1);
			annotationDataEndTimeMillis = Double.valueOf(lastDataParts[0]).longValue();
		}
	}
	
	/**
	 * Reads "key,value" lines and keeps only the six recognised keys, ignoring any others. Every
	 * value is reset first, so missing keys leave "--" or 0.
	 */
	private void loadRideSummeryData(File rideDataFile) {
		
		totalTimeSec = 0;
		startTimeMillis = 0;
		trainingType = "--";
		movingTimeSec = 0;
		avarageSpeedKph = 0;
		totalDistanceMeters = 0;
		
		try (FileReader fileReader = new FileReader(rideDataFile.getAbsolutePath());
			 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			while (bufferedReader.ready()) {
				String line = bufferedReader.readLine();
				if (line == null || line.length() == 0) {
					continue;
				}
				String[] parts = line.split(",");
				if (parts.length > 1) {
					if (parts[0].equals("TrainingType")) {
						trainingType = parts[1];
					}
					if (parts[0].equals("RideStartTime")) {
						startTimeMillis = Long.valueOf(parts[1]);
					}
					if (parts[0].equals("total_time_sec")) {
						totalTimeSec = Long.valueOf(parts[1]);
					}
					if (parts[0].equals("moving_time_sec")) {
						movingTimeSec =  Long.valueOf(parts[1]);
					}
					if (parts[0].equals("speed_avg_kph")) {
						avarageSpeedKph =  Double.valueOf(parts[1]);
					}
					if (parts[0].equals("total_distance_meters")) {
						totalDistanceMeters =  Double.valueOf(parts[1]);
					}
				}
			}
			// For example, a start of 1000000 ms and 60 total seconds give an end of 1060000 ms.
			// This is skipped if any line threw while parsing.
			endTimeMillis = startTimeMillis + totalTimeSec * 1000;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike loading, this also clears the found flags and annotation span, so the next setFiles
	 * reads the files again.
	 */
	public void resetData() {
		
		totalTimeSec = 0;
		startTimeMillis = 0;
		trainingType = "--";
		movingTimeSec = 0;
		avarageSpeedKph = 0;
		totalDistanceMeters = 0;
		endTimeMillis = 0;
		annotationDataStartTimeMillis = 0;
		annotationDataEndTimeMillis = 0;
		annotationDataFileFound = false;
		summeryDataFileFound = false;
		
		annotationDataLines.clear();
		listener.onRideDataManagerResetData();
	}
	
	public String getTrainingType() {
		return this.trainingType;
	}
	
	public long getAnnotationDataStartTimeMillis() {
		return this.annotationDataStartTimeMillis;
	}

	public long getAnnotationDataEndTimeMillis() {
		return this.annotationDataEndTimeMillis;
	}

	public long getStartTimeMillis() {
		return this.startTimeMillis;
	}
	
	public long getEndTimeMillis() {
		return this.endTimeMillis;
	}
	
	public long getTotalTimeSec() {
		return this.totalTimeSec;
	}
	
	public long getMovingTimeSec() {
		return this.movingTimeSec;
	}
	
	public double getAvarageSpeedKph() {
		return this.avarageSpeedKph;
	}
	
	public double getTotalDistanceMeters() {
		return this.totalDistanceMeters;
	}
}
