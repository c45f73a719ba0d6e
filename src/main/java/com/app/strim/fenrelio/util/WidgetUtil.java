/*
 * Thin wrapper that passes hashing straight through to FSecurity.getMd5Hash.
 */
package com.app.strim.fenrelio.util;

public class WidgetUtil {

    /**
     * Lowercase hex MD5 of the text, as sent for the login password.
     */
    public static String MD5(String text) {
        return FSecurity.getMd5Hash(text);
    }
}
