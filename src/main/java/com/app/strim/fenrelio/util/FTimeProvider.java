/*
 * Fetches network time over NTP and keeps the client, the resolved address and the last reply in
 * static fields of Apps. init must run first. getDateProvider reads the reply cached by init,
 * while getTimeInMilli sends a new request with the stored client and address. If there is no
 * connection, init sets none of those fields, and the readers log and return null or 0 while they
 * are unset.
 */
package com.app.strim.fenrelio.util;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.app.strim.fenrelio.Apps;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;

public class FTimeProvider {
    private static String TAG = FTimeProvider.class.getCanonicalName();

    public static final String TIME_SERVER1 = "time-a.nist.gov";
    public static final String TIME_SERVER2 = "0.pool.ntp.org";
    private static Apps app;

    public static void init(Context pContext){
        try{
            if (FCheckNetwork.isConnectingToInternet(pContext)) {
                app = (Apps) pContext.getApplicationContext();
                // permitAll lets the blocking DNS lookup and UDP request run on the calling
                // thread, and it stays set for that thread afterwards. A lost reply ends each
                // request after 5 seconds.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                Apps.timeClient = new NTPUDPClient();
                Apps.timeClient.setDefaultTimeout(5000);
                Apps.inetAddress = InetAddress.getByName(TIME_SERVER1);
                Apps.timeInfo = Apps.timeClient.getTime(Apps.inetAddress);
            }

        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the server transmit timestamp of the cached reply as a Date, or null if there is
     * none. pContext is not read.
     */
    public static Date getDateProvider(Context pContext){
        Date date = null;
        try{
            long returnTime = Apps.timeInfo.getMessage().getTransmitTimeStamp().getTime();
            date = new Date(returnTime);
        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return date;
    }

    /**
     * Blocks for one round trip, up to the 5 second timeout, and replaces the cached reply.
     * Returns 0 when init never resolved an address or the request fails.
     */
    public static long getTimeInMilli(Context pContext){
        long rtime =0;
        try{
            if (Apps.inetAddress != null) {
                Apps.timeInfo = Apps.timeClient.getTime(Apps.inetAddress);
                rtime = Apps.timeInfo.getMessage().getTransmitTimeStamp().getTime();
            }

        }catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return rtime;
    }
}
