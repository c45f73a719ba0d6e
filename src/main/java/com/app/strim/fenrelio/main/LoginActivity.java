/*
 * Runs the sign-in screen. onCreate builds the form, registers receivers for progress, toast and
 * update broadcasts, and can jump straight to MainActivity when a session is still open. A Login
 * tap passes through onClick's location checks; startLogin then hands the credentials and device
 * id to SubmitDataThread, asking for confirmation first when the account differs from the last
 * one. The worker reports back by broadcast: each receiver stores a value in a field and posts a
 * Runnable to mHandler, which reshapes or closes the dialog on the UI thread. progressState is the
 * step shared by those Runnables and showLoadingProgress, and it survives rotation through
 * onRetainNonConfigurationInstance.
 */
package com.app.strim.fenrelio.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.util.FUtils;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.net.apps.WebEngine;
import id.co.fenrelio.strim.util.apps.ConnectionUtil;
import id.co.fenrelio.strim.util.apps.DateUtil;
import id.co.fenrelio.strim.util.apps.TrackingManager;
import id.co.fenrelio.strim.util.apps.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Login screen. A tap on Login goes ahead only with a location permission granted, a last known
 * GPS or network fix, and a fix that is not mocked. Login progress arrives as local broadcasts and is
 * mirrored in a progress dialog.
 */
public class LoginActivity extends Activity implements OnClickListener, SystemParam, LocationListener {
	
	/**
	 * Request code for the location settings screen opened from checkGpsEnable; it is a
	 * startActivityForResult code, kept apart from the dialog ids below.
	 */
	private final int GPS_SETTING_REQUEST_ID = 1002;
	private static final int REQUEST_MULTIPLE_PERMISSIONS = 117;
	private final String TAGNAME = "LoginActivity";
	/**
	 * Holds the lowercased username of the last successful login; startLogin compares the typed
	 * name against it to decide whether to confirm an account switch.
	 */
	private final String PREFS_LAST_USERNAME_KEY = "id.co.fenrelio.strim.LAST_USERNAME";
	/**
	 * Holds the date string of the last route download; onCreate compares it with today's string
	 * to decide whether an open session can be reused, and the change-user dialog blanks it.
	 */
	private final String PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY = "id.co.fenrelio.strim.LAST_ROUTE_DOWNLOAD_TIMESTAMP";
	/**
	 * Dialog ids for showDialog; onCreateDialog builds CHANGE_USER_DIALOG_ID itself and passes any
	 * other id to the superclass.
	 */
	private final int CHANGE_USER_DIALOG_ID = 1001;
	private final int UPDATE_OTA_DIALOG_ID = 1002;

    private String regId = "";
	private EditText editUsername;
	private EditText editPassword;
	private String versionName;
	private StorageDB db;
	private String otaUpdateUrl;
	/**
	 * Device id sent with the login: the telephony device id below Android Q, otherwise
	 * Settings.Secure.ANDROID_ID; filled in onResume and again in startLogin.
	 */
	private String imei = "";
	private ConnectionUtil connUtil;
	private PackageInfo info;
	private ClipboardManager myClipboard;
	private ClipData myClip;
	private TelephonyManager telephonyManager = null;
	private Context context = null;

	// Progress dialog & its state
	private ProgressDialog progressDialog;
	/**
	 * Current login step as last reported by SubmitDataThread; read by showLoadingProgress and
	 * mUpdateProgress, set to 0 on cancel, toast and update, and carried over rotation.
	 */
	private int progressState = 0;
	/**
	 * Text from the last SHOW_TOAST broadcast or from startLogin's failure path; mShowToast shows
	 * it only when it is not empty.
	 */
	private String toastMessage = "";
	/**
	 * Created with the activity on the main thread, so Runnables the receivers post here run on
	 * the UI thread and may touch the dialog.
	 */
	private Handler mHandler = new Handler();
    TextView txtImei;
	// Get Api Target
	private int targetSdkVersion;
	/**
	 * Filled by getLocation and onLocationChanged; onClick does its own last-known lookup rather
	 * than reading these.
	 */
	public double latitude;
	public double longitude;
	/**
	 * SDK level parsed in onCreate; it picks the device-id source and the mock-check path.
	 */
	public int api;
	/**
	 * Result of the latest mock-location check, set by onClick and by onLocationChanged; a true
	 * value blocks login.
	 */
	boolean isMock = false;

	// GPS trakingt activity
	public LocationManager locationManager;
	private static final String TAG = "TAG";
	public Criteria criteria;
	public String bestProvider;

	/**
	 * checkPermissions requests every entry here that is not yet granted, all at once under
	 * REQUEST_MULTIPLE_PERMISSIONS.
	 */
	String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.WRITE_CALENDAR,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_LOGS,
			Manifest.permission.CHANGE_CONFIGURATION,
			Manifest.permission.BROADCAST_STICKY,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_CONFIGURATION,
			Manifest.permission.RECEIVE_BOOT_COMPLETED
	};
	
	@Override
    public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			setContentView(R.layout.login);
			// Non-null only when the activity is rebuilt after a configuration change; it then
			// holds the boxed progressState that onRetainNonConfigurationInstance returned.
			Object retainedInstance = getLastNonConfigurationInstance();
			getActionBar().setIcon(R.drawable.iconstrim);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setTitle(null);

			context=this;
			TextView textWarning = (TextView) findViewById(R.id.textWarning1);
			txtImei = (TextView) findViewById(R.id.txtImei);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy =
						new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

			// Only shows a dialog when GPS is off; setup goes on either way.
			checkGpsEnable();
			String versionSDK = android.os.Build.VERSION.SDK;
			// The SDK string is parsed to an int, e.g. "29" becomes 29, which is Android Q.
			api = Integer.valueOf(versionSDK);
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
			// Runtime permissions start above LOLLIPOP_MR1; on older devices checkPermissions is
			// not called at all.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				boolean hasPermissions = checkPermissions();
				if (hasPermissions) {
					Log.e("PERMISION","Permission sukses");
					Toast.makeText(this, "Success Grant Permisson  ", Toast.LENGTH_LONG).show();
				}
			}

			myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deleteCache(this);
			// The receivers are registered before the possible early return below; that path calls
			// finish, and onDestroy then unregisters them.
			ContextCompat.registerReceiver(this, progressDialogStateReceiver, new IntentFilter("id.co.fenrelio.strim.UPDATE_PROGRESS"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, showToastReceiver, new IntentFilter("id.co.fenrelio.strim.SHOW_TOAST"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, showUpdateDialogReceiver, new IntentFilter("id.co.fenrelio.strim.OTA_UPDATE_AVAILABLE"), ContextCompat.RECEIVER_NOT_EXPORTED);
			// A rebuilt activity resumes at the step the old one had reached, so the dialog below
			// shows the same message.
			if (retainedInstance != null)
				progressState = (Integer) retainedInstance;
			// An open session is reused only on a fresh start when routes were already downloaded
			// today: a stored date equal to today's string opens MainActivity, any other value
			// logs out and leaves the form showing.
			if (WebEngine.isLoggedIn && retainedInstance == null) {
				String currentDateString = DateUtil.toDateString(Calendar.getInstance().getTime());
				String lastRouteDownloadDate = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY, "");
				if (currentDateString.equals(lastRouteDownloadDate)) {
					startActivity(new Intent(this, MainActivity.class));
					finish();
					return;
				}
				WebEngine.logout();
			}

			db = StorageDB.getInstance(this);

			editUsername = (EditText) findViewById(R.id.editUsername);
			editPassword = (EditText) findViewById(R.id.editPassword);
			AppMain.secPref.remove("poiList");

			TextView textAppVersion = (TextView) findViewById(R.id.textAppVersion);
			TextView textAppInfo = (TextView) findViewById(R.id.textAppInfo);
			textAppInfo.setText(R.string.BUILD_INFO);
			try {
				FUtils.createFolder(context);
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = String.format(getString(R.string.version_label), pInfo.versionName);
				textAppVersion.setText("STRIM LAYANAN & e-Ticket v. "+ versionName );
				textAppVersion.setTextSize(13);
				final CheckBox cbShowPassw = (CheckBox) findViewById(R.id.cbShowPassword);
				cbShowPassw.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cbShowPassw.isChecked()) {
							String pass = editPassword.getText().toString();
							editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							if (pass.length() != 0) editPassword.setText(pass);
						} else {
							editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							String pass = editPassword.getText().toString();
							if (pass.length() != 0) editPassword.setText(pass);
						}
					}
				});
				} catch (PackageManager.NameNotFoundException e) {
				textAppVersion.setText(String.format(getString(R.string.version_label), "-"));
				Log.e("ERROR", e.getMessage(), e);
			}

			TextView btnLogin = (TextView) findViewById(R.id.btnLogin);
			btnLogin.setOnClickListener(this);

			// The old instance's dialog does not carry over, so one is rebuilt here for any
			// retained step that is neither closed nor finished.
			if (progressState != SubmitDataThread.PROGRESS_STATE_DISMISSED && progressState != SubmitDataThread.PROGRESS_STATE_LOGIN_SUCCESS)
				showLoadingProgress();


		}catch (Exception e){
			Log.e("ERROR",e.getMessage(),e);
		}
	}

	/** Keeps the login step across a configuration change; onCreate reads it back. */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return progressState;
	}

	/**
	 * Returns true only when every listed permission is already granted; otherwise it starts the
	 * system request and returns false without waiting for the answer. An exception is logged and
	 * treated as granted.
	 */
	private boolean checkPermissions() {
		try {
			int result;
			List<String> listPermissionsNeeded = new ArrayList<>();
			for (String p : permissions) {
				result = ContextCompat.checkSelfPermission(this, p);
				if (result != PackageManager.PERMISSION_GRANTED) {
					Log.e("PERMISION","Permission "+ p);
					listPermissionsNeeded.add(p);
				}
			}
			if (!listPermissionsNeeded.isEmpty()) {
				ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_MULTIPLE_PERMISSIONS);
				return false;
			}
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage(), e);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_MULTIPLE_PERMISSIONS:
			if (grantResults.length > 0) {
				int PermissionCamera = grantResults[0];
			}
			break;
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	 * e.g. when onCreate failed before the register calls; the catch logs it.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Dismissing here keeps the dialog window from outliving the activity.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (progressDialogStateReceiver != null)
				unregisterReceiver(progressDialogStateReceiver);
			if (showToastReceiver != null)
				unregisterReceiver(showToastReceiver);
			if (showUpdateDialogReceiver != null)
				unregisterReceiver(showUpdateDialogReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(TAGNAME, ex.getMessage());
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		try {
			// May show the GPS-off dialog, but the click still goes on through the checks below.
			checkGpsEnable();
			// Refreshes latitude and longitude, or registers for a single update when no fix is
			// cached.
			getLocation();
			// Without either location permission the tap is ignored with no message.
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Location location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			// Without a GPS fix the network provider's last fix is the one checked below.
			if (location == null)
				location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// With no fix from GPS or network the tap ends in a toast asking the user to wait;
			// login needs another tap once a fix exists.
			if (location == null) {
				Toast.makeText(this, "Anda baru merubah ke System GPS Provide. Mohon ditunggu dalam 10 detik." , Toast.LENGTH_SHORT).show();
			}else{
				// From API 18 the fix itself reports a mock provider; e.g. on API 17 the check
				// falls to Util.getDetectFake instead.
				if (api >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
						isMock = location.isFromMockProvider();
					}
				}else{
					isMock = Util.getDetectFake(context);
				}
				if (isMock) {
					Log.e("FAKE GPS :: ", "Found FAKE GPS " + isMock);
					Toast.makeText(this, "Anda terdeteksi menggunakan Fake GPS.  Kami Segera laporkan ke admin.", Toast.LENGTH_SHORT).show();
				}else{
					// Only the Login button reaches startLogin; any other view passes the checks
					// and does nothing.
					switch (viewId) {
						case R.id.btnLogin: {
							startLogin();
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("ERROR", e.getMessage(), e);
		}
	}


	/**
	 * On API 18 and up the answer comes from the Location; older devices read ALLOW_MOCK_LOCATION,
	 * where any value other than "0" counts as on and a failed read leaves "0", meaning off.
	 */
	public static boolean isMockLocationOn(Location location, Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return location.isFromMockProvider();
		}
		else {
			String mockLocation="0";
			try {
				mockLocation = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return !mockLocation.equals("0");
		}
	}

	/**
	 * Resolves path under the external storage root; returns true when the folder already exists
	 * or mkdirs creates it, false only when creation fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {

			// getDeviceId needs READ_PHONE_STATE; without it a SecurityException lands in the
			// catch below, and the label and username prefill are skipped.
			if (api < Build.VERSION_CODES.Q){
				imei = telephonyManager.getDeviceId();
			}else{
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			txtImei.setText("Imei : "+imei.toUpperCase() + "  - SDK Android: "+api);
			// A long press copies the uppercased id to the clipboard.
			txtImei.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					myClip = ClipData.newPlainText("text",imei.toUpperCase());
					myClipboard.setPrimaryClip(myClip);
					Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT).show();
					return true;
				}
			});

			txtImei.setTextSize(16);
			// Prefills the username stored by startLogin at the last attempt, whether or not that
			// attempt succeeded.
			String userLogin = AppMain.secPref.getString("USER_LOGIN","");
			String userPassw = AppMain.secPref.getString("USER_PASSWORD","");
			editUsername.setText(userLogin);

		} catch (SecurityException ex) {
			Log.e("ERROR", ex.getMessage(), ex);
		}

	}



	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id) {
			case CHANGE_USER_DIALOG_ID:
				b.setTitle(R.string.app_name);
				b.setMessage(R.string.confirm_change_user);
				b.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Switching accounts wipes the local POIs and the route date, so a later
						// launch cannot reuse a session made for the previous user.
						db.deleteAllPoI();
						Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
						prefEdit.putString(PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY, "");
						prefEdit.commit();

						final TelephonyManager telephonyManager= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// The worker is started at the check-update step here, whereas
						// startLogin's direct path starts from -1.
						progressState = SubmitDataThread.PROGRESS_STATE_CHECK_UPDATE;
						showLoadingProgress();
						SubmitDataThread adt = SubmitDataThread.getInstance(LoginActivity.this);
						String username = editUsername.getText().toString().trim().toLowerCase();
						String password = editPassword.getText().toString().trim();
						adt.startAuthentication(username, password, imei, LoginActivity.this, versionName);
					}
				});
				b.setNegativeButton(R.string.no_label, null);
				return b.create();

			default:
				return super.onCreateDialog(id);
		}
	}

	/*
	 * Updates the progress dialog according to the current progress state
	 */
	private Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			// A broadcast can arrive while no dialog exists, e.g. after rotation or cancel; one is
			// then built first for any step that is not terminal.
			if (progressState != SubmitDataThread.PROGRESS_STATE_DISMISSED && progressState != SubmitDataThread.PROGRESS_STATE_LOGIN_SUCCESS && progressDialog == null)
				showLoadingProgress();
			if (progressDialog != null) {
				// CONNECTING and SYNC_WSID have no case here, so an existing dialog keeps its
				// previous text during those steps, though showLoadingProgress has messages for
				// both.
				switch (progressState) {
				case SubmitDataThread.PROGRESS_STATE_DISMISSED:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					break;
				case SubmitDataThread.PROGRESS_STATE_CHECK_UPDATE:
					progressDialog.setMessage(getString(R.string.check_update_label));
					break;
				case SubmitDataThread.PROGRESS_STATE_AUTHENTICATING:
					progressDialog.setMessage(getString(R.string.authenticating_label));
					break;
				case SubmitDataThread.PROGRESS_STATE_GET_CONFIG:
					progressDialog.setMessage(getString(R.string.load_configuration_label));
					break;
				case SubmitDataThread.PROGRESS_STATE_SYNC_NEWS:
					progressDialog.setMessage(getString(R.string.load_news_label));
					break;
				case SubmitDataThread.PROGRESS_STATE_SYNC_ROUTE:
					progressDialog.setMessage(getString(R.string.load_route_label));
					break;
				case SubmitDataThread.PROGRESS_STATE_SYNC_SURVEYS:
					progressDialog.setMessage(getString(R.string.load_survey_label));
					break;
				// On success the dialog closes, tracking starts when the agent has that module,
				// the username is saved, the POI fetch is started and MainActivity replaces this
				// screen.
				case SubmitDataThread.PROGRESS_STATE_LOGIN_SUCCESS:
					if (progressDialog != null)
						progressDialog.dismiss();
					progressDialog = null;
					ActiveAgent agent = ActiveAgent.getActiveAgent();
					if (agent.isModuleActive(ActiveAgent.TRACKING_MODULE_ID))
						TrackingManager.getInstance(LoginActivity.this).startTracking(agent);
					Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
					// This saved name is what startLogin compares against on the next login.
					prefEdit.putString(PREFS_LAST_USERNAME_KEY, editUsername.getText().toString().trim().toLowerCase());
					prefEdit.commit();
					// The agent's POIs fill the phone's POI list in the background; "Cari Rute" waits on FLAG_PROGRESS.
					new Thread(new Runnable() {
						public void run() {
							SubmitDataThread.getInstance(LoginActivity.this).getMasterPoiAll(agent.getId());
						}
					}).start();
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					LoginActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
					removeDialog(0);
					finish();
					break;
				default:
					break;
				}

			}
		}
	};

	/**
	 * Shows the OTA update dialog
	 */
	private Runnable mShowUpdateDialog = new Runnable() {
		@Override
		public void run() {
			// otaUpdateUrl is stored by the receiver before this runs; the step is reset to 0 and
			// the dialog dropped so later broadcasts start from a clean state.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressState = 0;
			progressDialog = null;
			showDialog(UPDATE_OTA_DIALOG_ID);
		}
	};

	/**
	 * Closes the progress dialog and shows the pending toast message
	 */
	private Runnable mShowToast = new Runnable() {
		@Override
		public void run() {
			// Any toast ends the current attempt: the step goes to 0 and the dialog is closed
			// before the message is shown.
			progressState = 0;
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			if (!toastMessage.equals("")) {
				Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Show & update the progress dialog with proper message
	 */
	private void showLoadingProgress() {
		// A new dialog every call. States with no case here, such as DISMISSED or LOGIN_SUCCESS,
		// leave it without a message.
		progressDialog = new ProgressDialog(this);
		switch (progressState) {
		case SubmitDataThread.PROGRESS_STATE_CONNECTING:
			progressDialog.setMessage(getString(R.string.check_connecting));
			break;
		case SubmitDataThread.PROGRESS_STATE_CHECK_UPDATE:
			progressDialog.setMessage(getString(R.string.check_update_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_AUTHENTICATING:
			progressDialog.setMessage(getString(R.string.authenticating_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_GET_CONFIG:
			progressDialog.setMessage(getString(R.string.load_configuration_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_SYNC_NEWS:
			progressDialog.setMessage(getString(R.string.load_news_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_SYNC_ROUTE:
			progressDialog.setMessage(getString(R.string.load_route_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_SYNC_SURVEYS:
			progressDialog.setMessage(getString(R.string.load_survey_label));
			break;
			case SubmitDataThread.PROGRESS_STATE_SYNC_WSID:
				progressDialog.setMessage(getString(R.string.load_wsid_label));
				break;
		}
		// Backing out of the dialog cancels the running authentication and resets the step; a
		// later non-terminal broadcast makes mUpdateProgress build a new dialog.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SubmitDataThread adt = SubmitDataThread.getInstance(LoginActivity.this);
				adt.cancelAuthentication();
				progressState = 0;
				progressDialog = null;
			}
		});
		// A finishing activity can no longer host a dialog window, so the dialog is only shown
		// while the activity stays alive.
		if (!isFinishing())
			progressDialog.show();
	}

	/**
	 * Validates the form, then either authenticates at once or asks first. Example: last username
	 * "user1" and typed "User1 " trims and lowercases to "user1", which matches and starts
	 * authentication; typed "user2" opens the change-user dialog.
	 */
	private void startLogin(){
		try {
			String regUsername = editUsername.getText().toString().trim().toLowerCase();
			String regPassWord = editPassword.getText().toString().trim();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String previousUsername = prefs.getString(PREFS_LAST_USERNAME_KEY, "");
			// Saved before validation, so even an empty or rejected name becomes the next prefill
			// in onResume.
			AppMain.secPref.put("USER_LOGIN", regUsername);
			if (regUsername.equals("") || regPassWord.equals(""))
				Toast.makeText(this, R.string.error_username_password_empty, Toast.LENGTH_SHORT).show();
			else {
				// An empty saved name means no earlier successful login, so any account may
				// proceed without confirmation.
				if (previousUsername.equals("") || regUsername.equals(previousUsername)) {
					// The dialog starts at -1 until the worker's first UPDATE_PROGRESS broadcast
					// replaces the step.
					progressState = -1;
					showLoadingProgress();
					// The device id is read again here so the value sent matches the current
					// device state.
					if (api < Build.VERSION_CODES.Q){
						imei = telephonyManager.getDeviceId();
					}else{
						imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
					Log.e("ERROR", "imei===> "+imei);
					SubmitDataThread adt = SubmitDataThread.getInstance(LoginActivity.this);
					adt.startAuthentication(regUsername, regPassWord, imei, LoginActivity.this, versionName);
				} else // If users change account
					showDialog(CHANGE_USER_DIALOG_ID);
			}
		}catch(Exception ex){
			// Any exception while starting is reported as a connection failure through mShowToast,
			// which also closes the dialog.
			Log.e("LoginActivity", ex.getMessage(),ex);
			toastMessage = "Koneksi Gagal Mohon Ulangi kembali..";
			mShowToast.run();
		}
		
	}

	/**
	 * Empties the app cache directory on every onCreate; errors are swallowed so setup continues.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {}
	}

	/**
	 * Works depth-first: for cache/a/b.txt it deletes b.txt, then a, then cache itself. The first
	 * child that fails stops the walk and returns false, leaving the rest in place; a plain file
	 * is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


    /**
     * When GPS is off, OK opens the system location settings under GPS_SETTING_REQUEST_ID; the
     * returned manager is discarded by both callers.
     */
    private TrackingManager checkGpsEnable() {
		TrackingManager tm = TrackingManager.getInstance(this);
		if (tm != null) {
			try {
				if (!tm.isGPSEnabled()) {
					final AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(R.string.app_name);
					b.setMessage(R.string.error_gps_disabled);
					b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTING_REQUEST_ID);
						}
					}); 
					b.create();
					b.show();
				}
			} catch (Exception ex) {
				Log.e(TAGNAME, ex.getMessage(), ex);
			}
		}
		return tm;
	}

	// GPS Trace
	@Override
	public void onLocationChanged(Location location) {
		// The listener removes itself on the first fix, so the request made in getLocation
		// delivers at most one update.
		this.locationManager.removeUpdates( this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			isMock = location.isFromMockProvider();
		}
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Uses the best enabled provider's cached fix; with none cached it asks that provider for
	 * updates, and onLocationChanged fills the coordinates later.
	 */
	protected void getLocation() {
		if (isLocationEnabled(LoginActivity.this)) {
			this.locationManager =  (LocationManager) getSystemService(LOCATION_SERVICE);
			this.criteria = new Criteria();
			String provider = this.locationManager.getBestProvider(this.criteria, true);
			this.bestProvider = String.valueOf(provider);

			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Location location = locationManager.getLastKnownLocation( bestProvider);
			if (location != null) {
				Log.e(TAG, "GPS is on");
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				// A 100 ms minimum interval with zero minimum distance delivers the first
				// available fix, after which onLocationChanged unregisters.
				this.locationManager.requestLocationUpdates( this.bestProvider, 100,0.0f, this);
			}
		}
	}

	/**
	 * Returns true for any context, so getLocation always goes on to the provider lookup.
	 */
	public static boolean isLocationEnabled(Context context) {
		return true;
	}

	/**
	 * Pre-Honeycomb devices get the older text clipboard, newer ones a ClipData; the toast echoes
	 * the copied text.
	 */
	private void setClipboard(Context context, String text) {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
					context.getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
					context.getSystemService(CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
					.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}

		Toast.makeText(this, text+" berhasil dicopy", Toast.LENGTH_LONG).show();
	}

	private BroadcastReceiver progressDialogStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as step 0; the field is set before posting so the Runnable
			// sees the new step.
			progressState = intent.getIntExtra("id.co.fenrelio.strim.UPDATE_PROGRESS_STATE", 0);
			mHandler.post(mUpdateProgress);
		}
	};

	private BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is stored before posting so mShowToast reads it on the UI thread.
			toastMessage = intent.getStringExtra("id.co.fenrelio.strim.SHOW_TOAST_MESSAGE");
			mHandler.post(mShowToast);
		}
	};

	private BroadcastReceiver showUpdateDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The update URL is stored before posting; mShowUpdateDialog then clears the progress
			// and asks for the update dialog.
			otaUpdateUrl = intent.getStringExtra("id.co.fenrelio.strim.OTA_UPDATE_URL");
			mHandler.post(mShowUpdateDialog);
		}
	};

	/**
	 * Public with a View parameter, the form a layout onClick attribute needs; no code in this
	 * class calls it.
	 */
	public void onForgotClick(View v) {
		ForgotActivity.navigate(this);
	}
}
