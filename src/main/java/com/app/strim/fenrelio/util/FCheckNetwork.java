/*
 * Answers whether the device has an active network, or one being set up.
 */
package com.app.strim.fenrelio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FCheckNetwork {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isConnectingToInternet(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false. Connecting counts as true, so a
        // request may still fail.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
