/*
 * Formats a date with a pattern given on each call.
 */
package com.app.strim.fenrelio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FDate {

    /**
     * Formats the date with a SimpleDateFormat pattern.
     */
    public static String formatDate(String format, Date date) {
        // A new formatter per call uses the default locale and time zone, and no instance is
        // shared between threads.
        return new SimpleDateFormat(format).format(date);
    }
}
