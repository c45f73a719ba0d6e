/*
 * Error logging gated by the Constants.enableLog switch; while it is off, calls do nothing.
 */
package com.app.strim.fenrelio.util;

import android.util.Log;

import com.app.strim.fenrelio.constant.Constants;

public class LogUtils {

    /**
     * Logs at error level while Constants.enableLog is on.
     */
    public static void logError(String tag, String message) {
        if (Constants.enableLog) {
            Log.e(tag, message);
        }
    }
}
