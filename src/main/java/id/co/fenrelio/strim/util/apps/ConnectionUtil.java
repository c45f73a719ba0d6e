/*
 * A single static check over ConnectivityManager. A missing manager or no active network gives
 * false instead of throwing.
 */
package id.co.fenrelio.strim.util.apps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

	/**
	 * True when the device has an active network that is connected or connecting.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager is treated the same as having no network.
		NetworkInfo netinfo = cm == null ? null : cm.getActiveNetworkInfo();
		return netinfo != null && netinfo.isConnectedOrConnecting();
	}
}
