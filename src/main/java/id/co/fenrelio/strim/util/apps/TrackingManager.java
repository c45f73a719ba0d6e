/*
 * Keeps one shared tracker per process that starts and stops the app's tracking service and
 * reports a last-known position. The first call to getInstance builds it from the given context,
 * fetching the location service, the default preferences and a listener. Later calls return that
 * same instance and ignore their context argument. getLastValidLocation tries the GPS provider,
 * then the network provider, then saved preferences, and wraps whichever answers first in a
 * TrackLog.
 */
package id.co.fenrelio.strim.util.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.app.strim.fenrelio.main.AppMain;
import com.app.strim.fenrelio.main.TrackingService;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.model.apps.TrackLog;

public class TrackingManager {
	public static final String LAST_LATITUDE_PREFS = "id.co.fenrelio.strim.LAST_LATITUDE";
	public static final String LAST_LONGITUDE_PREFS = "id.co.fenrelio.strim.LAST_LONGITUDE";
	public static final String LOCATION_UPDATE_ACTION = "id.co.fenrelio.strim.LOCATION_UPDATE";
	public static final String LAST_POSITION_TIME_PREFS = "id.co.fenrelio.strim.LAST_POSITION_TIME";
	
	private static TrackingManager trackingManager = null;

	private LocationManager locationManager = null;
	private Context context = null;
	private StrimLocationListener locationListener = null;
	private SharedPreferences prefs = null;
	private AppMain app = new AppMain();
	
	public StrimLocationListener getLocationListener() {
		return locationListener;
	}

	public void setLocationListener(StrimLocationListener locationListener) {
		this.locationListener = locationListener;
	}

	/**
	 * Creates the instance lazily, so the context passed on the first call is the one kept for
	 * every later service start and preference read.
	 */
	public static TrackingManager getInstance(Context context) {
		if (trackingManager == null) {
			trackingManager = new TrackingManager(context);
		}
		return trackingManager;
	}

	private TrackingManager(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The listener is built with the same location manager, so getLastValidLocation has one to
		// register; setLocationListener can replace it afterwards.
		if (locationListener == null) {
			locationListener = new StrimLocationListener(context, locationManager, false);
		}
	}

	public boolean isGPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void stopTracking() {
		Intent locationIntent = new Intent(context,
				TrackingService.class);
		context.stopService(locationIntent);
	}

	public void startTracking(ActiveAgent agent) {
		// Stopping before starting means each call restarts the service, instead of only
		// redelivering a start to an instance that is already running.
		stopTracking();
		Intent locationIntent = new Intent(context,
				TrackingService.class);
		context.startService(locationIntent);
	}

	public LocationManager getLocationManager() {
		return this.locationManager;
	}

	public TrackLog getLastValidLocation(boolean gpsRetry) {
		if (gpsRetry) {
			// With gpsRetry, the listener is registered for GPS updates no more often than every
			// 5000 ms or 20 metres of movement. The position returned below still comes from the
			// last-known cache, not from this request.
			locationManager
					.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							5000, 20, locationListener);
		}
		Location lastLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastLocation == null) {
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// Without any known location, fall back to the last position stored in the preferences
		if (lastLocation == null) {
			// If nothing was ever stored, both coordinates default to 360 and the time to 0. A
			// stored string that does not parse as a double makes parseDouble throw
			// NumberFormatException.
			return new TrackLog(Double.parseDouble(prefs.getString(
					LAST_LATITUDE_PREFS, "360")), Double.parseDouble(prefs
					.getString(LAST_LONGITUDE_PREFS, "360")), prefs.getLong(
					LAST_POSITION_TIME_PREFS, 0));
		} else {
			return new TrackLog(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getTime());
		}
	}
}
