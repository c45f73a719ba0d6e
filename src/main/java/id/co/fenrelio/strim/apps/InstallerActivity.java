/*
 * Downloads an APK from the URL in the launching intent's "url" extra into a folder under the
 * app's internal files directory, then hands it to the system installer through a FileProvider
 * content URI. onCreate prepares the folder and starts DownloadFileAsync. The task shows a
 * horizontal progress dialog, streams the bytes while publishing percentages, and then either
 * launches the install intent or shows an alert. The alert's only button returns to LoginActivity.
 * The task reads the activity's path, filename, URL and dialog fields directly, since it is an
 * inner class.
 */
package id.co.fenrelio.strim.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.strim.fenrelio.main.LoginActivity;
import com.app.strim.fenrelio.main.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class InstallerActivity extends Activity{
	private static final String TAG = "Installer";
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	private String urlDownload;
	private String path;
	private String filename;
	
	private ProgressDialog mProgressDialog;
	private Context context;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context=this;
		// getExtras() must be non-null and hold a "url" string; the value is only used later, on
		// the background thread.
		this.urlDownload=getIntent().getExtras().getString("url");
		// The path ends with "/" so that filename can be appended with a plain concat wherever the
		// file is opened.
		this.path=getFilesDir().getPath().concat("/")
				.concat(getResources().getString(R.string.FOLDER_DOWNLOAD)).concat("/");
		this.filename="Strim.apk";
		File f=new File(this.path);
		// When the folder is missing it is created, so no earlier APK can exist; otherwise any
		// Strim.apk left from a previous run is deleted before downloading again.
		if(!f.isDirectory()){
			f.mkdirs();
		}else{
			f=new File(this.path.concat(this.filename));
			if(f.isFile()){
				f.delete();
			}
		}
		// The task takes no arguments; everything it needs comes from the fields set above.
		new DownloadFileAsync().execute();
	}
	
	/**
	 * Reached through showDialog in onPreExecute. The dialog is kept in mProgressDialog so
	 * onProgressUpdate can set its percentage, and it is not cancelable so it stays up until
	 * onPostExecute dismisses it.
	 */
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Download file "+filename+" please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Only re-applies the layout, so the running task and its progress dialog stay attached to
	    // this instance.
	    setContentView(R.layout.login);
	}
	
    /**
     * Returns null on success or the error text on failure; onPostExecute picks the branch from
     * that value.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;


            InputStream input = null;
            OutputStream output = null;
            String error = null;
            try {
                URL url = new URL(urlDownload);
                // This connection is only used to read the content length; the bytes are read from
                // a second stream opened by url.openStream().
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = conexion.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(path.concat(filename));

                byte data[] = new byte[1024];

                long total = 0;

                // Reads up to 1024 bytes per chunk. Progress is total*100/length, so 51200 of
                // 204800 bytes gives 25; total is a long so total*100 does not overflow for large
                // files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
            	Log.e(TAG, e.getMessage(),e);
            	error = e.toString();
            } finally {
                // A failure while closing also sets error, so a file that may not have been fully
                // written is never offered for install.
                try {
                	if (output != null) {
	                    output.flush();
	                    output.close();
	                    input.close();
                	}
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.toString();
                }
            }
            return error;
        }
        protected void onProgressUpdate(String... progress) {
             // Runs on the UI thread and turns the published percentage string back into the
             // dialog's int progress.
             mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
        	try {
        		// The dialog is dismissed first, so it is gone whichever branch follows.
        		dismissDialog(DIALOG_DOWNLOAD_PROGRESS);	
        		if (error != null) {
        			alertConfirm("Install Error", getString(R.string.ERROR_INSTALL));
        			return;
        		}
        		// getUriForFile only succeeds if this authority matches a configured FileProvider
        		// covering the download folder; the read grant lets the installer open the content
        		// URI.
        		Intent promptInstall = new Intent(Intent.ACTION_VIEW)
        		.setDataAndType(FileProvider.getUriForFile(context, "com.app.strim.fenrelio.main.fileprovider", new File(path.concat(filename))),
        				"application/vnd.android.package-archive")
        		.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(promptInstall);
						
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
				mProgressDialog.dismiss();
				alertConfirm("Install Error",e.getMessage());
			}
        }

    	private void logError(Exception e) {
    	    Toast.makeText(context, R.string.ERROR_INSTALL, Toast.LENGTH_LONG)
    	            .show();
    	}
    }
    
	/**
	 * The alert is not cancelable, so its OK button, which opens LoginActivity and finishes this
	 * screen, is the only way out.
	 */
	private void alertConfirm(String title,String message){
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle(title);
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent i = new Intent(context, LoginActivity.class);
			    	startActivity(i);
			    	finish();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
}
