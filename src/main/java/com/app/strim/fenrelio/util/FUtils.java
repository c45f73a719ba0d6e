/*
 * Resolves the app's image directory. On Android 10 (Q) and later it is the app-specific external
 * files directory named by Constants.imageStoragePath2; on older versions it is the fixed path
 * Constants.imageStoragePath. folder creates the directory if missing and returns it, createFolder
 * does the same without returning it, and path only returns the location as a string. All three
 * repeat the same version check, so a change of location must be made in each.
 */
package com.app.strim.fenrelio.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;

import id.co.fenrelio.strim.model.apps.Constants;

import java.io.File;

public class FUtils {
    private static String TAGNAME = FUtils.class.getCanonicalName();

    /**
     * mkdir makes only the last path element and returns false otherwise. Its result is only
     * logged, so the caller gets the File whether or not it exists.
     */
    public static File folder(Context pContext) throws Exception {
        try {
            ContextWrapper cw = new ContextWrapper(pContext);
            File directory = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // getExternalFilesDir can return null when shared storage is unavailable, and the
                // exists call below then throws.
                directory = cw.getExternalFilesDir(Constants.imageStoragePath2);
            } else {
                directory = new File(Constants.imageStoragePath);
            }

            if (!directory.exists()) {
                if (directory.mkdir()) {
                    Log.e(TAGNAME, "Folder berhasil di created");
                }
            } else {
                Log.e(TAGNAME, directory.getAbsolutePath() + " sudah di created");
            }

            return directory;
        }catch(Exception e) {
            throw e;
        }
    }

    public static String path(Context pContext) throws Exception {
        String rpath = null;
        try {
            ContextWrapper cw = new ContextWrapper(pContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A null result from getExternalFilesDir makes toString throw, which is rethrown
                // to the caller.
                rpath = cw.getExternalFilesDir(Constants.imageStoragePath2).toString();
            } else {
                rpath = Constants.imageStoragePath;
            }
        }catch(Exception e) {
            throw e;
        }
        return rpath;
    }

    /**
     * Declares no checked exceptions, so only unchecked ones can leave through the rethrow.
     */
    public static void createFolder(Context pContext) {
        try {
            ContextWrapper cw = new ContextWrapper(pContext);
            File directory = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                directory = cw.getExternalFilesDir(Constants.imageStoragePath2);
            } else {
                directory = new File(Constants.imageStoragePath);
            }

            if (!directory.exists()) {
                if (directory.mkdir()) {
                    Log.e(TAGNAME, "Folder berhasil di created");
                }
            } else {
                Log.e(TAGNAME, directory.getAbsolutePath() + " sudah di created");
            }

        }catch(Exception e) {
            throw e;
        }
    }
}
