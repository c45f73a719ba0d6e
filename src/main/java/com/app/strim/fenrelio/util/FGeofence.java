package com.app.strim.fenrelio.util;

import android.util.Log;

public class FGeofence {

    private static String TAG = FGeofence.class.getCanonicalName();

    /**
     * Haversine great-circle distance in meters: the radius is in miles and the result is scaled
     * by 1609 meters per mile. For example, one degree of latitude gives about 3958.75 × 0.01745 ≈
     * 69.09 miles ≈ 111,170 m.
     */
    public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double haversine = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double centralAngle = 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1-haversine));
        double dist = earthRadius * centralAngle;

        int meterConversion = 1609;

        return (float) (dist * meterConversion);
    }

    /**
     * Returns true when the first distance, or the distance with the second point's latitude and
     * longitude swapped, is within max; max is compared in meters, the unit distFrom returns.
     */
    public static boolean validGeofence(double lat1, double lng1, double lat2, double lng2,
                                        long max) throws Exception {
        try {
            boolean flag = true;

            Log.e("Geofence range", "lat1:"+lat1+" lng1:"+lng1+"  ==  lat2:"+lat2+" lng2: "+lng2);
            float distance = distFrom(lat1, lng1, lat2, lng2);
            Log.e(TAG, "1. distance: "+distance+" max: "+max);
            if (distance > max) {
                Log.e("Geofence range1", String.format("%.2f", distance) + " > " + max);
                // second check with the second point's latitude and longitude swapped
                distance = distFrom(lat1, lng1, lng2, lat2);
                Log.e(TAG, "2. distance: "+distance+" max: "+max);
                if (distance > max) {
                    Log.e("Geofence range2", String.format("%.2f", distance) + " > " + max);
                    flag = false;
                }
            }
            return flag;
        } catch(Exception e) {
            throw e;
        }
    }

}
