/*
 * Shows news items from StorageDB in a list, with a subtitle giving the last valid tracked
 * location, and keeps the screen on. Three broadcast receivers are registered in onCreate and
 * unregistered in onDestroy. They handle location updates, load completion and toast requests, and
 * each posts a Runnable to mHandler to change the views. Whether the loading dialog was open
 * survives a configuration restart through onRetainNonConfigurationInstance and is restored in
 * onCreate. When the tracking module is active and GPS is off, a dialog sends the user to location
 * settings, and the check runs again on return.
 */
package id.co.fenrelio.strim.apps;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.valuequest.adapter.NewsArrayAdapter;
import com.app.strim.fenrelio.main.MainActivity;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.util.ArrayList;

public class NewsListActivity extends Activity implements View.OnClickListener{
	
	private final String TAGNAME = "NewsListActivity";
	/**
	 * Passed to showDialog and matched in onCreateDialog; GPS_SETTING_REQUEST_ID is the request
	 * code checked in onActivityResult.
	 */
	private final int GPS_DISABLED_DIALOG_ID = 1000;
	
	private final int GPS_SETTING_REQUEST_ID = 2000;
	
	private TextView emptyListText;
	private TextView locationText;
	private ListView contentList;
	
	private StorageDB db;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Created only the first time setContent finds news; later refreshes go through
	 * notifyDataSetChanged on this same adapter.
	 */
	private NewsArrayAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// db must be set before setContent runs below, since setContent reads news from it.
		db = StorageDB.getInstance(this);
		
		setContentView(R.layout.template_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. onReceive runs on
		// the main thread, so nothing posted from it runs before onCreate has found the views.
		ContextCompat.registerReceiver(this, locationUpdateReceiver, new IntentFilter("id.co.fenrelio.strim.LOCATION_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, progressDialogStateReceiver, new IntentFilter("id.co.fenrelio.strim.UPDATE_PROGRESS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, showToastReceiver, new IntentFilter("id.co.fenrelio.strim.SHOW_TOAST"), ContextCompat.RECEIVER_NOT_EXPORTED);
		
		// Data transfer to activity
		Object savedData = getLastNonConfigurationInstance();
		
		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText(R.string.title_news);
		
		locationText = (TextView) findViewById(R.id.textSubtitle);
		locationText.setVisibility(View.VISIBLE);
		
		contentList = (ListView) findViewById(R.id.contentListLayout);
		emptyListText = (TextView) findViewById(R.id.textEmptyList);
		emptyListText.setText(R.string.empty_news_label);
		
		LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.template_list_layout);
		
		LayoutInflater inflater = getLayoutInflater();
		// The news menu is appended to the template body so that btnReload and imgButtonHome exist
		// for the lookups below.
		View menuLayout = inflater.inflate(R.layout.news_menu, null);
		
		bodyLayout.addView(menuLayout);
		
		ImageView btn = (ImageView) findViewById(R.id.btnReload);
		// Both image buttons share this activity's onClick, which branches on the view id.
		btn.setOnClickListener(this);
		
		btn = (ImageView) findViewById(R.id.imgButtonHome);
		btn.setOnClickListener(this);
		
		TrackingManager tracker = TrackingManager.getInstance(this);
		
		// The true-argument call is made only on a fresh start, not when the activity is recreated
		// after a configuration change.
		if (savedData == null) {
			tracker.getLastValidLocation(true);
		}
		
		setContent();
		
		// The GPS prompt is shown only when the active agent has the tracking module enabled.
		if (ActiveAgent.getActiveAgent().isModuleActive(ActiveAgent.TRACKING_MODULE_ID)) {
			if (tracker.isGPSEnabled() == false) {
				showDialog(GPS_DISABLED_DIALOG_ID);
			}
		}
		
		// Reopens the loading dialog if one was showing before the configuration change.
		if (savedData != null && ((Boolean) savedData).booleanValue() == true) {
			showLoadingProgress();
		}
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that is caught and logged here.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (locationUpdateReceiver != null) {
				unregisterReceiver(locationUpdateReceiver);				
			}
			
			if (progressDialogStateReceiver != null) {
				unregisterReceiver(progressDialogStateReceiver);
			}
			
			if (showToastReceiver != null) {
				unregisterReceiver(showToastReceiver);
			}
			
			super.onDestroy();
			
		} catch (IllegalArgumentException iae) {
			Log.e(TAGNAME, iae.getMessage());
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// True while the loading dialog is showing, because its dismiss listener sets the field
		// back to null.
		return new Boolean(progressDialog != null);
	}
	
	/**
	 * Created during field initialisation on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	
	private Runnable updateLocationText = new Runnable() {
		
		@Override
		public void run() {
			TrackingManager tracker = TrackingManager.getInstance(NewsListActivity.this);
			
			// When there is no valid location, the subtitle keeps whatever text it already has.
			TrackLog lastLocation = tracker.getLastValidLocation(false);
			
			if (lastLocation != null) {
				Log.i(TAGNAME, "Last location = "+lastLocation.getLogtime()+", "+lastLocation.getLatitude()+", "+lastLocation.getLongitude());
				
				locationText.setText(String.format(NewsListActivity.this.getString(R.string.last_location_label)
						, lastLocation.getLogtimeString(false), lastLocation.getLatitude(), lastLocation.getLongitude()));
			}
		}
	};
	
	private Runnable mShowToast = new Runnable() {
		
		@Override
		public void run() {
			// Any open loading dialog is closed before a toast appears. An empty message closes
			// the dialog without showing a toast.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!toastMessage.equals("")) {
				Toast.makeText(NewsListActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private Runnable mDismissProgress = new Runnable() {
		
		@Override
		public void run() {
			// Load completion closes the dialog, then reloads the screen from the database and
			// refreshes the adapter.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			setContent();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.post(updateLocationText);
		}
	};
	
	private BroadcastReceiver progressDialogStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.post(mDismissProgress);
		}
	};
	
	/**
	 * Written by showToastReceiver just before mShowToast is posted; both run on the main thread,
	 * so the runnable reads the latest message.
	 */
	private String toastMessage = "";
	
	private BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			toastMessage = intent.getStringExtra("id.co.fenrelio.strim.SHOW_TOAST_MESSAGE");
			mHandler.post(mShowToast);
		}
	};
	
	private void setContent() {
		TrackingManager tracker = TrackingManager.getInstance(this);
		
		// Reads the whole news table each time; a size of 0 shows the empty label and hides the
		// list, and any other size does the opposite.
		ArrayList newsList = db.getNewsData();
		
		Log.i(TAGNAME, "Num news data = "+newsList.size());
		
		TrackLog lastLocation = tracker.getLastValidLocation(false);
		
		if (lastLocation == null) {
			locationText.setText(getString(R.string.no_location_label));
		} else {
			Log.i(TAGNAME, "Last location = "+lastLocation.getLogtime()+", "+lastLocation.getLatitude()+", "+lastLocation.getLongitude());
			
			locationText.setText(String.format(getString(R.string.last_location_label)
					, lastLocation.getLogtimeString(false), lastLocation.getLatitude(), lastLocation.getLongitude()));
		}
		
		if (newsList.size() == 0) {
			emptyListText.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
		} else {
			emptyListText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			
			if (listAdapter == null) {
				listAdapter = new NewsArrayAdapter(this, newsList);
				contentList.setAdapter(listAdapter);	
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		Log.i(TAGNAME, "Activity result = "+requestCode+"-"+resultCode);
		
		// Checks again after returning from settings; if GPS is still off the same dialog appears,
		// so the prompt repeats until it is enabled.
		if (requestCode == GPS_SETTING_REQUEST_ID) {
			TrackingManager tracker = TrackingManager.getInstance(this);
			if (tracker.isGPSEnabled() == false) {
				showDialog(GPS_DISABLED_DIALOG_ID);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates this dialog once and reuses it on later calls with the same id.
		if (id == GPS_DISABLED_DIALOG_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.error_gps_disabled);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system location settings; the result returns to onActivityResult
					// under GPS_SETTING_REQUEST_ID.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 
							GPS_SETTING_REQUEST_ID);
				}
			});
			
			return builder.create();
		} else {
			return super.onCreateDialog(id);
		}
	}
	
	private void showLoadingProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.load_news_label));
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAGNAME, "Dismiss Progress");
				// Clearing the field lets onRetainNonConfigurationInstance and the runnables see
				// that no dialog is open.
				progressDialog = null;
			}
		});
		
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgButtonHome) onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Back always starts MainActivity with a slide animation and finishes this screen, rather
		// than simply returning to the previous one.
		Intent singleTop = new Intent(this, MainActivity.class);
		startActivity(singleTop);
		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
		super.onBackPressed();
	}
}
