/*
 * Reads the device's cached location without requesting any updates.
 */
package com.app.strim.fenrelio.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class GPSTracker {
    /**
     * Used only as the log tag for permission failures.
     */
    private static String TAGNAME = GPSTracker.class.getCanonicalName();

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known GPS fix, else the last network fix; null when there is none or location
     * permission is missing.
     */
    public Location getLocation() {
        Location location = null;
        try {
            // getLastKnownLocation returns a cached fix that may be old; no new fix is requested
            // here.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.e(TAGNAME, e.getMessage(), e);
        }
        return location;
    }
}
