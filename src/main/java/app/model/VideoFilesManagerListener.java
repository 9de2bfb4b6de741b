/*
 * Callbacks from VideoFilesManager after a scan finishes and after resetData.
 */
package app.model;

public interface VideoFilesManagerListener {

	public void onVideosManagerFileCountUpdated(int filesCount);
	
	public void onVideosManagerResetData();
}
