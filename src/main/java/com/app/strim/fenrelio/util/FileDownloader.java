package com.app.strim.fenrelio.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private static final int  MEGABYTE = 1024 * 1024;
    private static String TAG = FileDownloader.class.getCanonicalName();

    /**
     * destination is the file written, and it is overwritten. The body is copied in 1 MiB chunks
     * until read returns -1. Returns false when the download failed; the connection is closed
     * either way.
     */
    public static boolean downloadFile(String fileUrl, File destination){
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // An HTTP error status makes getInputStream throw an IOException, which is logged
            // and gives false. A partially written file may remain.
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(destination);
            int totalSize = urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            while((bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            inputStream.close();
            return true;
        }catch(FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }catch(final MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }catch(final IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return false;
    }

}
