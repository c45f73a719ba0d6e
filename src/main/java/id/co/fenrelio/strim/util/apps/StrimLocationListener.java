/*
 * Receives location callbacks from the LocationManager it is given. The first fix ends the
 * registration through cancel. Then, only if sendTracking is set, the fix is written to both
 * preference stores before the broadcast goes out, so a receiver of the broadcast already finds
 * the new values.
 */
package id.co.fenrelio.strim.util.apps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.strim.fenrelio.main.AppMain;

/**
 * One-shot listener: it deregisters on the first fix. When sendTracking is true it stores that fix
 * under TrackingManager's keys, in AppMain.secPref (read by the tracking sender) and in the default
 * preferences (read by TrackingManager.getLastValidLocation), and broadcasts
 * TrackingManager.LOCATION_UPDATE_ACTION.
 */
public class StrimLocationListener implements LocationListener {
	private final String TAGNAME = "StrimLocationListener";

	private Context context;
	private LocationManager locationManager;
	private boolean sendTracking;

	public StrimLocationListener(Context context, LocationManager locationManager, boolean sendTracking) {
		this.context = context;
		this.locationManager = locationManager;
		this.sendTracking = sendTracking;
	}

	/**
	 * Stops the location updates this listener was registered for.
	 */
	public void cancel() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The listener deregisters before doing any work, so no further fixes arrive. This happens
		// even when sendTracking is false.
		cancel();
		try {
			if (sendTracking) {
				// The coordinates are stored as Double.toString text, so -6.2000 is kept as -6.2.
				String latitude = Double.toString(location.getLatitude());
				String longitude = Double.toString(location.getLongitude());
				// The stored time is the moment this callback runs, not the fix's own location
				// time.
				long time = System.currentTimeMillis();
				AppMain.secPref.put(TrackingManager.LAST_LATITUDE_PREFS, latitude);
				AppMain.secPref.put(TrackingManager.LAST_LONGITUDE_PREFS, longitude);
				AppMain.secPref.put(TrackingManager.LAST_POSITION_TIME_PREFS, time);
				// commit writes synchronously, so the default preferences hold the fix before the
				// broadcast below is sent.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString(TrackingManager.LAST_LATITUDE_PREFS, latitude)
						.putString(TrackingManager.LAST_LONGITUDE_PREFS, longitude)
						.putLong(TrackingManager.LAST_POSITION_TIME_PREFS, time).commit();
				context.sendBroadcast(new Intent(TrackingManager.LOCATION_UPDATE_ACTION));
			}
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
