/*
 * The caller builds this listener and registers it with the same LocationManager it passes in. The
 * Context's application must be Apps, since the constructor casts it and later writes go through
 * its secPref. The cancelled flag, set by cancel(), and sendTracking are read once, when the first
 * fix arrives.
 */
package com.app.strim.fenrelio.listener;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.app.strim.fenrelio.Apps;

import java.util.Date;

/**
 * One-shot location listener. It deregisters on the first fix. When sendTracking is true and
 * cancel() was not called, it stores that fix in app.secPref and broadcasts LOCATION_UPDATE_ACTION.
 */
public class TrackingListener implements LocationListener {
    private final String TAGNAME = "TrackingListener";

    private Context context;
    private Apps app;

    private boolean sendTracking = true;
    private boolean cancelled = false;

    private LocationManager locationManager;

    public TrackingListener(Context context, LocationManager locationManager, boolean sendTracking) {
        Log.e(TAGNAME, "Location Listener added " + sendTracking);

        this.sendTracking = sendTracking;
        this.context = context;
        this.app = (Apps)context.getApplicationContext();

        this.locationManager = locationManager;

        // This replaces the thread policy of whichever thread runs the constructor, not only this
        // object's work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                    permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * This only sets a flag: updates stay registered, and the next fix still deregisters but skips
     * storing and broadcasting.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removal comes before the try, so it happens even when storing or broadcasting throws.
        locationManager.removeUpdates(this);

        Date dateNow = new Date();
        try {
            Log.e(TAGNAME, "Location received = " + location.getLatitude() + ", " + location.getLongitude() + " at " + dateNow.getTime() + " - " + sendTracking);
            if (sendTracking && !cancelled) {
                app.secPref.put("LAST_LATITUDE_PREFS", Double.toString(location.getLatitude()));
                app.secPref.put("LAST_LONGITUDE_PREFS", Double.toString(location.getLongitude()));
                // Coordinates are stored as decimal strings but the time as a Long of epoch
                // milliseconds, so readers must use matching types.
                app.secPref.put("LAST_POSITION_TIME_PREFS", Long.valueOf(dateNow.getTime()));

                context.sendBroadcast(new Intent("LOCATION_UPDATE_ACTION"));
                Log.e(TAGNAME, "Insert Tracking latitude: " + location.getLatitude() + ", longitude: " + location.getLongitude());
            }
        } catch (Exception e){
            Log.e(TAGNAME, e.getMessage(), e);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e(TAGNAME, provider + " - disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e(TAGNAME, provider + " - enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
