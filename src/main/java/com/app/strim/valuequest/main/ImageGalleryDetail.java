/*
 * Shows one stored gallery photo together with the name, description, time and status passed in
 * the launching Intent's extras, and lets the user resend that photo to an upload service. Tapping
 * the send button shows a progress dialog and starts a worker thread, which reads the image file
 * into memory, Base64-encodes it into a JSON body and posts it. The worker then broadcasts the
 * returned status under ACTION_INFO. The receiver registered in onCreate turns that status into a
 * toast, and onDestroy unregisters it, so registration and unregistration must stay paired over
 * the activity's lifetime.
 */
package com.app.strim.valuequest.main;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.co.fenrelio.strim.model.apps.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ImageGalleryDetail extends Activity {
	/**
	 * These stream fields are only used inside process(). Each call sets them and its finally
	 * block closes them and resets them to null.
	 */
	private FileInputStream fis = null;
	private ByteArrayOutputStream bos = null;
	private String name = null;
	private ProgressDialog pdialog = null;
	private Context context = null;
	private String fileName = null;
	
	/**
	 * The worker thread uses this as the broadcast action, and mHandlerInfo uses it as its filter,
	 * so both sides must use the same value.
	 */
	private String ACTION_INFO = "ACTION_INFO";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery_detail);
        
        getActionBar().setIcon(R.drawable.iconstrim);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(null);
        
        context = this;
        
        Bundle extras = getIntent().getExtras();
        // fileName and name are kept in fields because the click handler, the worker thread and
        // process() read them later. The code assumes the extras bundle is present.
        fileName = extras.getString("fileName");
        name = extras.getString("name");
        String description = extras.getString("description");
        String status = extras.getString("status");
        String time = extras.getString("time");
        
        ImageView galleryImg = (ImageView) findViewById(R.id.gallery_img);
		TextView txtName = (TextView) findViewById(R.id.gallery_txt_name);
		TextView txtDesc = (TextView) findViewById(R.id.gallery_txt_desc);
		TextView txtTime = (TextView) findViewById(R.id.gallery_txt_time);
		TextView txtStatus = (TextView) findViewById(R.id.gallery_txt_status);
		
		Button btn = (Button)findViewById(R.id.btnSend);
		
		// The receiver is registered before any send can start, so the worker's broadcast always
		// has a listener. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		ContextCompat.registerReceiver(this, mHandlerInfo, new IntentFilter(ACTION_INFO), ContextCompat.RECEIVER_NOT_EXPORTED);
		
		File imgFile = new  File(fileName);
		
		// When the path is missing, the ImageView stays empty. When it exists, the image is
		// decoded at full size without sampling.
		if(imgFile.exists()){	
			Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            galleryImg.setImageBitmap(bm);
		}
		
		txtDesc.setText(description);
		txtTime.setText(time);
		txtStatus.setText(status);
		txtName.setText(name);
		
		pdialog = new ProgressDialog(context);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pdialog.setMessage("Proses kirim ulang gambar..");
				pdialog.show();
				
				// File reading and the HTTP post run off the main thread. The status comes back
				// through a broadcast, and the receiver shows the toast.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						File imgFile = new  File(fileName);
						
						String result = process(imgFile);
						pdialog.dismiss();
						Intent i = new Intent(ACTION_INFO);
						i.putExtra("result", result);
						// result is null when process() threw before the post completed. The
						// receiver treats null the same as any non-OK status.
						sendBroadcast(i);
					}
				}).start();
			}
		});
	}
	
	/**
	 * Copies the whole file into a ByteArrayOutputStream and posts it. Returns the server's status
	 * string, or null if reading throws before sendImageHttp is reached.
	 */
	private String process(File imgFile){
		String rs = null;
		
		try{
			byte[] buffer = new byte[256];
			
			Log.e("ReSend Image", "Image file "+fileName);
			// If the given path does not exist, it is retried relative to
			// Constants.imageStoragePath, so a fileName of "a.jpg" becomes imageStoragePath +
			// "a.jpg".
			if(!imgFile.exists())
				imgFile = new File(Constants.imageStoragePath+fileName);
			
			fis = new FileInputStream(imgFile);
			bos = new ByteArrayOutputStream();
			
			int i = 0;
			// read returns -1 at end of file, which ends the loop. Each write copies only the i
			// bytes actually read, never the whole 256-byte buffer.
			while((i = fis.read(buffer)) > 0)
				bos.write(buffer,0,i);
			
			// The server receives the flag "poi" only when name equals the title_new_poi string
			// resource; any other name sends "survey".
			if(name.equals(getString(R.string.title_new_poi)))
				rs = sendImageHttp("http://upload-server.example:8888/SolidSurveyRestServices/spring/uploadBase64", bos, imgFile, "poi", null);
			else
				rs = sendImageHttp("http://upload-server.example:8888/SolidSurveyRestServices/spring/uploadBase64", bos, imgFile, "survey", null);
		}catch(Exception ex){
			Log.e("ReSend Image", ex.getMessage(), ex);
		}finally{
			try{
				// Cleanup depends on bos alone; fis is closed inside the same block.
				if(bos != null){
					bos.flush();
					bos.close();
					
					fis.close();
					
					bos = null;
					fis = null;
				}
			}catch (Exception e) {
				Log.e("ReSend Image", e.getMessage(), e);
			}
		}
		
		return rs;
	}
	
	/**
	 * Returns "FAILED" when any exception is thrown, and otherwise the status field taken from the
	 * response. A new client is built for every call, and its connection manager is shut down in
	 * finally, so the client cannot be reused afterwards.
	 */
	public String sendImageHttp(String url, ByteArrayOutputStream baos, File imgFile, String flag, String item){
		HttpClient client = new DefaultHttpClient();
		String result = "FAILED";
		
		try{
			HttpPost post = new HttpPost(url);
			
			String filename = imgFile.getName();
			// imageToString closes baos in its finally block, so baos is not used again after this
			// call.
			String bitmapStr = imageToString(baos);
			
			JSONObject json = new JSONObject();
			json.put("filename", filename);
			json.put("flag", flag);
			json.put("picture", bitmapStr);
			json.put("submitRequestUrl", "Kirim ulang");
			
			post.setEntity(new StringEntity(json.toString()));
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			
	   		ResponseHandler<String> resp = new BasicResponseHandler();
	   		// BasicResponseHandler throws HttpResponseException, an IOException, for HTTP status
	   		// codes of 300 and above. In that case result keeps "FAILED".
	   		String response = client.execute(post, resp);
	   		// The body must be a JSON object with a nested "response" object that holds "status".
	   		// A missing key throws JSONException, which the generic catch logs, leaving result as
	   		// "FAILED".
	   		String status = new JSONObject(response).getJSONObject("response").getString("status");
			Log.e("response", "status : " +status + " response" + response);
			
			result = status;
		}catch (IOException ex) {
			Log.e("sendImageHttp", ex.getMessage(), ex);
		}catch (Exception ex) {
			Log.e("sendImageHttp", ex.getMessage(), ex);
		}finally{
			client.getConnectionManager().shutdown();
			System.gc();
		}
		
		return result;	    
	}
	
	/**
	 * Returns the Base64 text of the buffer's bytes, or null if encoding throws. The buffer is
	 * closed in every case.
	 */
	public String imageToString(ByteArrayOutputStream baos){
		String rs = null;
        
		try{
			rs = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}catch(Exception ex){
			Log.e("convertBitmapToString", ex.getMessage(), ex);
		}finally{
			if(baos != null){
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					Log.e("convertBitmapToString", e.getMessage(), e);
				}
			}
		}
		
		return rs;
	}
	
	/**
	 * Shows the success toast only when result equals "OK", ignoring case. Any other value,
	 * including "FAILED" or null, shows the retry message. An intent without extras shows nothing.
	 */
	public final BroadcastReceiver mHandlerInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle extras = intent.getExtras();
				
				if (extras != null){
					String result = extras.getString("result");
					if (result != null && result.equalsIgnoreCase("OK")){
						Toast.makeText(getApplicationContext(), "Status " + result + " terkirim", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "Gambar gagal terkirim. Silahkan ulangi", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception ex) {
				Log.e("mHandlerInfo", ex.getMessage(), ex);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// This matches the registration in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mHandlerInfo);
		super.onDestroy();
	}
}
