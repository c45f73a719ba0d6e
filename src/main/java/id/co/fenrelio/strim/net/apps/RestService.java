/*
 * Sends JSON requests to a single REST endpoint and hands each result back through the
 * OnTaskCompleted listener. restRequestService checks network connectivity and calls sendHttp on a
 * background AsyncTask thread. On the main thread it then runs decode, which writes the static
 * status and content fields, and it reads those fields back at once to build the listener's
 * result. Because status and content are static, every instance and every call shares them.
 * listener must be set before a request is started.
 */
package id.co.fenrelio.strim.net.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.util.apps.ConnectionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For RestService API Call
 */
public class RestService implements SystemParam {


    public String regid = null;
    private JSONObject json = null;
    private String TAGNAME = this.getClass().getName();
    public OnTaskCompleted listener;
    public int currentVersion;

    public String currentVersionName;
    public int registeredVersion;
    private ConnectionUtil connUtil;


    /**
     * Shows an indeterminate dialog that the user can cancel; the title argument is not passed to
     * the dialog.
     */
    public ProgressDialog showProgress(Context context, String title, String message) {
        ProgressDialog pd = ProgressDialog.show(context, null, message, true);
        pd.setCancelable(true);
        pd.show();
        return pd;
    }

    /**
     * Shared by every instance and call; each decode first resets both to null and then fills them
     * from the newest reply.
     */
    public static String content;
    public static String status;
    public static JSONObject obj;

    /**
     * Expects a reply shaped as {"response":{"method":...,"data":[{"status":...,"content":...}]}};
     * getJSONObject and getString throw if "response" or "method" is missing.
     */
    public static void decode(String response) throws Exception {

        JSONObject json = new JSONObject(response);
        JSONObject jsonresponse = json.getJSONObject("response");
        String method =jsonresponse.getString("method");
        status = null;
        content = null;
        if(json.has("response")){
            if(jsonresponse.has("data")){
                JSONArray jdata = jsonresponse.getJSONArray("data");
                // Only the first entry of the data array is read; any later entries are ignored.
                status = jdata.getJSONObject(0).getString("status");
                content = jdata.getJSONObject(0).getString("content");
            }
        }
    }


    /**
     * Runs the request on a background thread and reports on the main thread. The dialog is
     * dismissed here only on failure; on success it stays open for the listener to close.
     */
    public void restRequestService(final Context context, final String method, final String action, final JSONObject data, final String TAG, final ProgressDialog pgDialog, final String file){
        new AsyncTask<String, Integer, String>(){
            final ProgressDialog dlg = pgDialog;
            protected String doInBackground (String... params){
                String result = null;
                try {
                    String resultHttpPostData = null;

                    NetworkInfo netinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // When there is no active network, sendHttp is never called and the null
                    // result is handled later as a network failure.
                    boolean connected = netinfo != null && netinfo.isConnectedOrConnecting();
                    if (connected) {
                        resultHttpPostData = sendHttp(method,action,data,file);

                    }

                    if(resultHttpPostData !=null){

                        Log.e(TAG, "KIRIM DATA " + action + " ==> " + data);
                    }
                    // the answer is decoded and handed to the listener on the main thread, in onPostExecute
                    result = resultHttpPostData;
                }catch(Exception e){
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {


                try{

                    if(result!=null) {
                        decode(result);

                        // The reply must contain a data array: without one, status stays null, the
                        // call here throws, the exception is only logged, and the listener is not
                        // called.
                        if (status.equalsIgnoreCase("FAILED")) {
                            if( dlg!=null ) dlg.dismiss();
                        }
                    }else{
                        if( dlg!=null ) dlg.dismiss();
                        status = "FAILED";
                        content = "Jaringan internet tidak tersedia.";
                    }

                    // The listener always receives a JSONObject holding action, data and status;
                    // when content is null, org.json leaves the data key out.
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("action", action);
                    jsonData.put("data", content);
                    jsonData.put("status", status);
                    listener.onTaskCompleted(jsonData);

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        }.execute(new String[] { null, null, null });
    }



/**
 * Wraps the payload as {"request":{"data":[...],"action":...,"method":...,"att":file}}; if data
 * has its own "data" array, that array is sent as is, otherwise data becomes its single element,
 * so {"id":1} is sent as [{"id":1}]. Returns the reply body, or null on any failure, including a
 * reply status of 300 or above, which BasicResponseHandler turns into an exception.
 */
public String sendHttp(String method, String action, JSONObject data, String file){

    HttpClient httpClient = new DefaultHttpClient();
    try {
        HttpPost httpPost = new HttpPost(
                "http://mobile.app.example:8888/SolidSurveyRestServices/spring/service");

        JSONObject post = new JSONObject();
        JSONObject requestMessage = new JSONObject();
        JSONArray listData = new JSONArray();

        if (data.has("data")) {
            post.put("data", data.getJSONArray("data"));
        } else {
            post.put("data", listData.put(data));
        }
        post.put("action", action);
        post.put("method", method);
        post.put("att", file);
        requestMessage.put("request", post);
        httpPost.setEntity(new StringEntity(requestMessage.toString()));
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");

        return httpClient.execute(httpPost, new BasicResponseHandler());

    }catch (IOException e) {
        Log.e("sendImageHttp", e.getMessage(), e);
    } catch (Exception e) {
        Log.e("sendImageHttp", e.getMessage(), e);
    } finally{
        // Runs only after the response handler has read the whole body into a String, so the
        // returned text is complete when the connection manager shuts down.
        httpClient.getConnectionManager().shutdown();
    }
    return null;
}

    /**
     * Callbacks from restRequestService always pass a JSONObject as result.
     */
    public interface OnTaskCompleted{
        public void onTaskCompleted(Object result);
    }

    /**
     * Returns null when the connection fails, and BitmapFactory also returns null when the bytes
     * cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
