/*
 * Callbacks that RideDataManager fires after loading files and after resetData.
 */
package app.model;

public interface RideDataManagerListener {

	public void onRideDataManagerDataUpdated(boolean isDataFound);
	
	public void onRideDataManagerResetData();
}
