/*
 * Runs the app's server traffic on background threads and reports back to the screens only through
 * broadcasts: toast messages, or progress states as integers. The login path runs
 * startAuthentication, then CheckUpdateThread, then continueAuthentication, then LoginThread.
 * LoginThread loads the configuration, news, route, surveys and WSID data in that order. Survey
 * submissions are either posted at once (SendSurveyThread) or queued first (saveDataToDB). Failed
 * or queued reports and tracking pings sit in PendingReportDB, and SendUnsentTransactionTimerTask
 * replays them, rescheduling itself while anything is left. One singleton holds the thread
 * handles, the timer and the static db, prefs and app references that all of these share.
 */
package id.co.fenrelio.strim.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.AppMain;
import com.app.strim.fenrelio.main.R;
import com.app.strim.fenrelio.util.FUtils;
import com.app.strim.fenrelio.util.WidgetUtil;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Constants;
import id.co.fenrelio.strim.model.apps.FormData;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MappingOfficeAgent;
import id.co.fenrelio.strim.model.apps.MasterConfig;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.NewsItem;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.UnsentReportImageItem;
import id.co.fenrelio.strim.model.apps.UnsentReportItem;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.net.apps.NotAuthenticatedException;
import id.co.fenrelio.strim.net.apps.ResponseCodeException;
import id.co.fenrelio.strim.net.apps.WebData;
import id.co.fenrelio.strim.net.apps.WebEngine;
import id.co.fenrelio.strim.util.apps.AutoSendEmail;
import id.co.fenrelio.strim.util.apps.ConnectionUtil;
import id.co.fenrelio.strim.util.apps.DateUtil;
import id.co.fenrelio.strim.util.apps.TrackingManager;
import id.co.fenrelio.strim.util.apps.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDataThread implements SystemParam {
	
	public static final String TAGNAME = "SubmitDataThread";

	public final static String PREFS_LAST_USERNAME_KEY = "id.co.fenrelio.strim.LAST_USERNAME";
	/**
	 * Written by loadRoute after each route download, holding today's date string from
	 * DateUtil.toDateString.
	 */
	public final static String PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY = "id.co.fenrelio.strim.LAST_ROUTE_DOWNLOAD_TIMESTAMP";

	/**
	 * These actions and extras are the only way worker threads reach the UI. SHOW_TOAST carries a
	 * message string, UPDATE_PROGRESS carries one of the PROGRESS_STATE integers, and the update
	 * action carries the text returned by the update check.
	 */
	public final static String SHOW_TOAST_ACTION = "id.co.fenrelio.strim.SHOW_TOAST";
	public final static String SHOW_TOAST_MESSAGE_EXTRA = "id.co.fenrelio.strim.SHOW_TOAST_MESSAGE";
	public final static String UPDATE_PROGRESS_ACTION = "id.co.fenrelio.strim.UPDATE_PROGRESS";
	public final static String UPDATE_PROGRESS_STATE_EXTRA = "id.co.fenrelio.strim.UPDATE_PROGRESS_STATE";
	public final static String SHOW_UPDATE_DIALOG_ACTION = "id.co.fenrelio.strim.OTA_UPDATE_AVAILABLE";
	public final static String UPDATE_URL_EXTRA = "id.co.fenrelio.strim.OTA_UPDATE_URL";

	/**
	 * CONNECTING is -1, DISMISSED is 0 and CHECK_UPDATE is 1. The states from AUTHENTICATING
	 * onward are chained by adding one, so receivers rely on the numeric positions.
	 */
	public final static int PROGRESS_STATE_CONNECTING = -1;
	public final static int PROGRESS_STATE_DISMISSED = 0;
	public final static int PROGRESS_STATE_CHECK_UPDATE = 1;
	public final static int PROGRESS_STATE_AUTHENTICATING = 2;
	/**
	 * Each state is the previous one plus one: GET_CONFIG is 3, SYNC_NEWS 4, SYNC_ROUTE 5,
	 * SYNC_SURVEYS 6, LOGIN_SUCCESS 7 and so on, up to SEND_UNSEND_TRANSACTION_FAILED at 14.
	 * Inserting a state in the middle shifts every value after it.
	 */
	public final static int PROGRESS_STATE_GET_CONFIG = PROGRESS_STATE_AUTHENTICATING + 1;
	public final static int PROGRESS_STATE_SYNC_NEWS = PROGRESS_STATE_GET_CONFIG + 1;
	public final static int PROGRESS_STATE_SYNC_ROUTE = PROGRESS_STATE_SYNC_NEWS + 1;
	public final static int PROGRESS_STATE_SYNC_SURVEYS = PROGRESS_STATE_SYNC_ROUTE + 1;
	public final static int PROGRESS_STATE_LOGIN_SUCCESS = PROGRESS_STATE_SYNC_SURVEYS + 1;
	public final static int PROGRESS_STATE_FORM_VALIDATION = PROGRESS_STATE_LOGIN_SUCCESS + 1;
	public final static int PROGRESS_STATE_SEND_SURVEY = PROGRESS_STATE_FORM_VALIDATION + 1;
	public final static int PROGRESS_STATE_SEND_SURVEY_SUCCESS = PROGRESS_STATE_SEND_SURVEY + 1;
	public final static int PROGRESS_STATE_SEND_SURVEY_SAVED_TO_UNSENT = PROGRESS_STATE_SEND_SURVEY_SUCCESS + 1;
	public final static int PROGRESS_STATE_REFRESH_NEWS_DONE = PROGRESS_STATE_SEND_SURVEY_SAVED_TO_UNSENT + 1;
	public final static int PROGRESS_STATE_SEND_UNSEND_TRANSACTION_SUCCESS = PROGRESS_STATE_REFRESH_NEWS_DONE + 1;
	public final static int PROGRESS_STATE_SEND_UNSEND_TRANSACTION_FAILED = PROGRESS_STATE_SEND_UNSEND_TRANSACTION_SUCCESS + 1;

	/**
	 * Appended after the end of the chain, so it evaluates to 15 and the earlier values keep their
	 * numbers.
	 */
	public final static int PROGRESS_STATE_SYNC_WSID = PROGRESS_STATE_SEND_UNSEND_TRANSACTION_FAILED + 1;
	
	/**
	 * SendTrackingThread reads these position keys as strings and parses them to double, using
	 * "360" when a key is absent.
	 */
	public final static String LAST_POSITION_TIME_PREFS = "id.co.fenrelio.strim.LAST_POSITION_TIME";
	public final static String LAST_LATITUDE_PREFS = "id.co.fenrelio.strim.LAST_LATITUDE";
	public final static String LAST_LONGITUDE_PREFS = "id.co.fenrelio.strim.LAST_LONGITUDE";
	
	/**
	 * Set once, from the context given to the first getInstance call, and used for every
	 * broadcast, database and resource lookup afterwards.
	 */
	private Context context = null;
	private ConnectionUtil util;
	/**
	 * Each handle is non-null while its worker is considered active. startAuthentication,
	 * sendSurvey, sendTracking and the cancel methods read these fields to refuse a new run or to
	 * stop the previous one.
	 */
	private CheckUpdateThread checkUpdateThread;
	private LoginThread loginThread;
	private SendSurveyThread sendSurveyThread;
	private SendTrackingThread sendTrackingThread;
	private SendRegistrationIdThread sendRegistrationIdThread;
	private SendUnregisterIdThread sendUnregisterIdThread;
	private SendSurveySuccessUpdatedThread sendSurveySuccessUpdatedThread;
	private SendPoiSuccessUpdatedThread sendPoiSuccessUpdatedThread;
	private String username;
	private String password;
	private String versionName;
	private String deviceId;
	/**
	 * Activity passed to startAuthentication; CheckUpdateThread finishes it when the server
	 * reports an update.
	 */
	private Activity act;
	private static SubmitDataThread classInstance;
	private ConnectionUtil connectUtil = null;
	private ProgressDialog dialogProgress = null;
	/**
	 * Reassigned on every getInstance call. SendTrackingThread reads the last position from it.
	 */
	private static SharedPreferences prefs;
	/**
	 * Replaced with a fresh AppMain on every getInstance call; the settings themselves are read
	 * through the static AppMain.secPref.
	 */
	private static AppMain app;
	/**
	 * The timer and its task are replaced together by sendUnsentTransaction. The task's started
	 * and done state decides whether a new replay run may be scheduled.
	 */
	private Timer sendUnsentDataTimer;
	private SendUnsentTransactionTimerTask sendUnsentDataTimerTask;
	/**
	 * Static, and set from the constructor, so the static download methods below share the same
	 * StorageDB as the instance methods.
	 */
	private static StorageDB db;
	private ZipUtil zipUtil;
	
	private SubmitDataThread (Context context) {
		this.context = context;
		db = StorageDB.getInstance(context);
		this.connectUtil = new ConnectionUtil();
	}
	
	/**
	 * Builds the instance on the first call only, but refreshes prefs and app on every call. A
	 * later context is therefore not kept for broadcasts; the first one stays in use.
	 */
	public static SubmitDataThread getInstance(Context context) {
		if (classInstance == null)
			classInstance = new SubmitDataThread(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		app = new AppMain(context);
		return classInstance;
	}
	
	/**
	 * Ignored while an update check or a login is in flight. Otherwise the credentials, device id,
	 * version name and activity are stored in fields that LoginThread reads later. Without a
	 * connection nothing starts and no broadcast is sent, so the caller gets no reply.
	 */
	public void startAuthentication(String username, String password,
			String deviceId, Activity act, String versionName) {
		if (checkUpdateThread == null && loginThread == null) {
			this.username = username;
			this.password = password;
			this.deviceId = deviceId;
			this.versionName = versionName;
			this.act = act;
			if (ConnectionUtil.isConnected(act.getApplicationContext())) {
				checkUpdateThread = new CheckUpdateThread();
				new Thread(checkUpdateThread).start();
			}
		}
	}
	
	/**
	 * Login and initial data sync. stop is checked between steps; once it is set, the thread
	 * returns without broadcasting, and only cancelAuthentication clears the loginThread field in
	 * that case.
	 */
	private class LoginThread implements Runnable {
		
		private boolean stop = false;
		
		public void stopThread() {
			stop = true;
		}
		
		@Override
		public void run () {
			// With a null or empty username, password or device id, run does nothing: it sends no
			// broadcast and leaves loginThread set. Later startAuthentication calls are then
			// ignored until cancelAuthentication clears it.
			if (username != null && password != null && deviceId != null &&
					!username.equals("") && !password.equals("") && !deviceId.equals("")) {
				// stop any running tracking
				TrackingManager.getInstance(context).stopTracking();
				
				// If hashing throws, the empty string stays as the password hash that is sent to
				// authenticate.
				String passwordMD5 = "";
				try {
					passwordMD5 = WidgetUtil.MD5(password);
				} catch (Exception e) {
					Log.e(TAGNAME, e.getMessage(), e);
				}
				// Stores the mail-sender settings in secPref before authenticating; printError
				// later reads the agent name from the same store.
				getEmailAddress(context);
				// A result of 1 means success. The other results handled by the switch below are
				// turned into localized toast messages.
				int authenticateResult = WebEngine.authenticate(username, passwordMD5, deviceId, versionName);
				String toastMessage = null;
				// if login success
				if (authenticateResult == 1) {
					infoApps(context);
					if (stop)
						return;
					// The agent id and name are copied into the default preferences because
					// SendUnsentTransactionTimerTask and clearExpiredArchiveAndPictures read them
					// from there. The editor is committed only after the sync steps, so a return
					// taken on stop abandons these edits.
					ActiveAgent activeAgent = ActiveAgent.getActiveAgent();
					SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					
					// The remove and the put act on the same editor, so after commit the key holds
					// the new value.
					spEditor.remove("id.co.fenrelio.strim.PREFS_AGENT_ID");
					spEditor.putLong("id.co.fenrelio.strim.PREFS_AGENT_ID",  activeAgent.getId());
					spEditor.remove("id.co.fenrelio.strim.PREFS_AGENT_NAME");
					spEditor.putString("id.co.fenrelio.strim.PREFS_AGENT_NAME", activeAgent.getName());
					try {
						if (activeAgent != null) {
							AppMain.secPref.setActiveAgent(activeAgent);
						}
						// Returns null on success, or a message when the server sent an empty
						// configuration. Only on null do the news, route and survey steps run.
						toastMessage = loadConfiguration(activeAgent.getId());
						if ( toastMessage == null) {
							ActiveConfiguration activeConfiguration = ActiveConfiguration.getInstance();
							spEditor.remove("id.co.fenrelio.strim.PREFS_TRACK_INTERVAL");
							// The tracking interval comes from the ActiveConfiguration that
							// loadConfiguration has just built.
							spEditor.putInt("id.co.fenrelio.strim.PREFS_TRACK_INTERVAL", activeConfiguration.getTrackingInterval());
							if (stop) {
								return;
							}
							loadNews();
							if (stop) {
								return;
							}
							// route is only reloaded when the route module is active
							if (activeAgent.isModuleActive(ActiveAgent.ROUTE_MODULE_ID)) {
								// POIs are cleared on both branches. loadRoute only inserts ids
								// that are not yet stored, so wiping first makes every POI after
								// login come from the server.
								db.deleteAllPoI();
								loadRoute(false);
							} else {
								db.deleteAllPoI();
							}

							if (stop) {
								return;
							}
							
							// surveys are loaded when the survey or the route module is active
							if (activeAgent.isModuleActive(ActiveAgent.SURVEY_MODULE_ID) || activeAgent.isModuleActive(ActiveAgent.ROUTE_MODULE_ID)) {
								// loadSurvey also calls loadWsid at its end, so WSID data is
								// synced only on this branch.
								loadSurvey(false);
							} else {
								db.deleteAllSurvey();
							}
							
							if (stop) {
								return;
							}
							// Removes the locally stored tickets whose status is OPEN before the
							// queued reports are replayed.
							db.deleteTicketByStatus("OPEN");
							
							// false means the replay of queued reports and trackings starts after
							// a 20-second delay instead of at once.
							sendUnsentTransaction(false);
							
							// Uses the archive and picture periods that loadConfiguration just
							// stored in the active configuration.
							clearExpiredArchiveAndPictures(activeConfiguration);
						}
						
					} catch (IOException e) {
						// loadNews, loadRoute and loadSurvey trap their own errors, so failures
						// reaching these handlers come mainly from loadConfiguration. Network and
						// response-code errors map to the connection message. Number, JSON and
						// other errors map to the invalid-login message. NotAuthenticatedException
						// sets no message.
						toastMessage = context.getString(R.string.error_connection_failed);
						Log.e(TAGNAME, e.getMessage(), e);
					} catch (ResponseCodeException e) {
						toastMessage = context.getString(R.string.error_connection_failed);
						Log.e(TAGNAME, e.getMessage());
					} catch (NotAuthenticatedException e) {
						Log.e(TAGNAME, e.getMessage(), e);
					} catch (NumberFormatException e) {
						toastMessage = context.getString(R.string.error_invalid_login);
						Log.e(TAGNAME, e.getMessage(), e);
					}catch(JSONException e){
						toastMessage = context.getString(R.string.error_invalid_login);
						Log.e(TAGNAME, e.getMessage(), e);
					} catch (Exception e){
						Log.e(TAGNAME, e.getMessage(), e);
						toastMessage = context.getString(R.string.error_invalid_login);
					}
					// Written even when a sync step failed, so the agent id, name and tracking
					// interval are stored whenever authentication succeeded and no stop return was
					// taken.
					spEditor.commit();
				} else {
					switch (authenticateResult) {
					case WebEngine.LOGIN_ERROR_INVALID_LOGIN:
						toastMessage = context.getString(R.string.error_invalid_login);
						break;
					case WebEngine.LOGIN_ERROR_CONNECTION_FAILURE:
						toastMessage = context.getString(R.string.error_connection_failed);
						break;
					case WebEngine.LOGIN_ERROR_WRONG_DEVICE_ID:
						toastMessage = context.getString(R.string.error_invalid_device_id);
						break;
					case WebEngine.LOGIN_ERROR_WRONG_USER_DATA:
						toastMessage = context.getString(R.string.error_wrong_login_data);
						break;
					}
				}
				if (stop)
					return;
				Intent intent;
				// No message means every step passed, and LOGIN_SUCCESS (7) is broadcast; any
				// message is shown as a toast instead.
				if (toastMessage == null) {
					intent = new Intent(UPDATE_PROGRESS_ACTION);
					intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_LOGIN_SUCCESS);
				} else {
					intent = new Intent(SHOW_TOAST_ACTION);
					intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, toastMessage);
				}
				context.sendBroadcast(intent);
				// Clearing the handle lets startAuthentication accept a new login.
				loginThread = null;
			}
		}
	}
	
	/**
	 * Sends the installed versionCode to the update endpoint. A non-empty reply is treated as the
	 * download location: it is broadcast, the login activity is finished, InstallerActivity is
	 * started with it, and login stops. An empty reply, or any of the caught errors, falls through
	 * to continueAuthentication unless the check was cancelled.
	 */
	private class CheckUpdateThread implements Runnable {
			
		private boolean stop = false;
		
		public void stopThread() {
			stop = true;
		}
		
		@Override
		public void run () {
			try {
				int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				String uri = "http://api.survey.example:8888/SolidSurveyRestServices/rest/auth/update";
				// The query carries ty=2, the current versionCode as cid, and the client name from
				// the CLIENT string resource.
				uri += "?ty=2";
				uri += "&cid=" + currentVersion + "&client=" + context.getString(R.string.CLIENT);
				
				WebData webData = WebEngine.openHttpGetConnection(uri, null);
				String result = WebEngine.readResponse(webData.is);
				
				if (!result.equals("")) {
					Intent update = new Intent(SHOW_UPDATE_DIALOG_ACTION);
					update.putExtra(UPDATE_URL_EXTRA, result);
					context.sendBroadcast(update);
					Intent intent = new Intent(context, InstallerActivity.class);
					intent.putExtra("url", result);
					// The activity is finished before the installer starts, and this path returns
					// before continueAuthentication, so no login broadcast follows.
					act.finish();
					context.startActivity(intent);
					checkUpdateThread = null;
					// an update is being installed, login does not continue
					return;
				}
			} catch (ResponseCodeException e) {
				Log.e("CheckUpdateThread", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("CheckUpdateThread", e.getMessage(), e);
			} catch (NotAuthenticatedException e) {
				Log.e("CheckUpdateThread", e.getMessage(), e);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("CheckUpdateThread", e.getMessage(), e);
			}
			finally {
				
				// System.gc only asks the runtime for a collection; nothing here depends on it
				// having run.
				System.gc();
			}
			// tetap lanjut login
			checkUpdateThread = null;
			// stop is set only through cancelAuthentication. Otherwise this worker thread calls
			// continueAuthentication, which broadcasts AUTHENTICATING and spawns LoginThread.
			if (!stop)
				continueAuthentication();
		}
	}
	
	/**
	 * Nothing is sent when either the user name or the registration id is null or empty.
	 */
	public void sendRegistrationId(String userName, String regId) {
		if (regId != null && userName != null && 
			!regId.equals("") && !userName.equals("")) {
			sendRegistrationIdThread = new SendRegistrationIdThread(userName, regId);
			new Thread(sendRegistrationIdThread).start();
		}
	}

	/**
	 * Only null is rejected here; an empty user name is still sent.
	 */
	public void sendUnregisterId(String userName) {
		if (userName != null) {
			sendUnregisterIdThread = new SendUnregisterIdThread(userName);
			new Thread(sendUnregisterIdThread).start();
		}
	}

	/**
	 * A null agent id sends nothing; the version is sent as its decimal text.
	 */
	public void sendPoiSuccessfullyUpdated(String agentId, int version) {
		if (agentId != null) {
			sendPoiSuccessUpdatedThread = new SendPoiSuccessUpdatedThread(agentId, version);
			new Thread(sendPoiSuccessUpdatedThread).start();
		}
	}

	public void sendGCMDataSuccessfullyUpdated(long gcmDataId) {
		sendSurveySuccessUpdatedThread = new SendSurveySuccessUpdatedThread(gcmDataId);
		new Thread(sendSurveySuccessUpdatedThread).start();
	}

	/**
	 * Reports a processed push-data id with up to five attempts. The five-minute sleep runs only
	 * after a reply was parsed, so a thrown error skips it and the next attempt follows at once.
	 * For example, five connection failures end the thread almost immediately, while a false
	 * RESULT waits five minutes between tries.
	 */
	private class SendSurveySuccessUpdatedThread implements Runnable {
		
		private long dataId;
		
		public SendSurveySuccessUpdatedThread(long dataId) {
			this.dataId = dataId;
		}
		
	    @Override
	    public void run() {
			for (int i = 0; i < 5; i++){
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("dataId", Long.toString(dataId));
					WebData wd = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/gcm/dataUpdatedSuccess", params);
					String result = WebEngine.readResponse(wd.is);
					JSONObject jsonObject = new JSONObject(result);
					
					if(jsonObject.getBoolean("RESULT")){
						// Moving the counter past the limit of 5 ends the loop, but only after the
						// sleep below has run.
						i = 10;
						Log.i(TAGNAME, "GCM data updated is sended to server, ID="+dataId);
					}
	
					 Thread.sleep(5 * 60 * 1000);
	
				}
				catch (Exception e) {
	
					Log.e(TAGNAME, e.getMessage());
	
				}
			}
	    }
	}

	/**
	 * Same retry pattern as SendSurveySuccessUpdatedThread, reporting the POI version for an
	 * agent. Success is judged by the DATA_RECEIVED flag, and an error skips the five-minute wait.
	 */
	private class SendPoiSuccessUpdatedThread implements Runnable {
		
		private String agentId;
		private int version;
		
		public SendPoiSuccessUpdatedThread(String agentId, int version) {
			this.agentId = agentId;
			this.version = version;
		}
		
	    @Override
	    public void run() {
			for (int i = 0; i < 5; i++){
				Hashtable<String, String> params = new Hashtable<String, String>();
				try {
					params.put("agentId", agentId);
					params.put("version", Integer.toString(version));
					WebData wd = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/poi/putOutletVersion", params);
					
					String result = WebEngine.readResponse(wd.is);
					
					JSONObject jsonObject = new JSONObject(result);
	
					if(jsonObject.getBoolean("DATA_RECEIVED")){
						i = 10;
						Log.i(TAGNAME, "Handheld POI Version successfully send to server");
					}
	
					 Thread.sleep(5 * 60 * 1000);
				}
				catch (Exception e) {
	
					Log.e(TAGNAME, e.getMessage());
				}
			}
	    }
	}

	/**
	 * Makes a single unregister call. The reply is read but not inspected, and every error is only
	 * logged.
	 */
	private class SendUnregisterIdThread implements Runnable {

		private String userName;

		public SendUnregisterIdThread(String userName) {
			this.userName = userName;
		}

		@Override
		public void run() {

			Hashtable<String, String> params = new Hashtable<String, String>();

			try {
				 
				params.put("userId", userName);

				WebData wd = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/gcm/unreg", params);
				
				WebEngine.readResponse(wd.is);

			} catch (IOException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (ResponseCodeException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (NotAuthenticatedException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (Exception e) {

				Log.e(TAGNAME, e.getMessage());

			} finally {

				System.gc();
			}

		}
	}

	/**
	 * Registers the push id for the user and then reloads news. Only a successful run, or an error
	 * outside the three listed types, produces a broadcast. With an IO, response-code or
	 * authentication error, intent stays null and nothing is sent.
	 */
	private class SendRegistrationIdThread implements Runnable {

		private String userName;
		private String regId;

		public SendRegistrationIdThread(String userName,  String regId) {
			this.userName = userName;
			this.regId = regId;
		}

		@Override
		public void run() {
			Hashtable<String, String> params = new Hashtable<String, String>();
			Intent intent = null;
			try {
				params.put("regId", regId);
				params.put("userId", userName);

				WebData wd = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/gcm/reg", params);
				WebEngine.readResponse(wd.is);

				// loadNews traps its own errors, so REFRESH_NEWS_DONE (12) follows even when the
				// news sync itself failed.
				loadNews();
				
				intent = new Intent(UPDATE_PROGRESS_ACTION);
				intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_REFRESH_NEWS_DONE);

			} catch (IOException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (ResponseCodeException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (NotAuthenticatedException e) {

				Log.e(TAGNAME, e.getMessage());

			} catch (Exception e) {

				intent = new Intent(SHOW_TOAST_ACTION);
				intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, context.getString(R.string.error_loading_news));

				Log.e(TAGNAME, e.getMessage());

			} finally {

				if (intent != null)
					context.sendBroadcast(intent);
				System.gc();
			}

		}


	}
	

	/**
	 * Posts a survey directly. It validates the fields and builds the JSON request path, uploads
	 * each camera picture and puts the server's name for it into the path, posts the path, then
	 * updates the POI. Network and response-code failures queue the whole request in
	 * PendingReportDB for SendUnsentTransactionTimerTask. Validation, missing-picture and
	 * rejection failures only show a toast.
	 */
	private class SendSurveyThread implements Runnable{
		
		private Survey currentSurvey;
		private PoIItem currentPoI;
		private ArrayList<FormData> formData;
		private Hashtable<Integer, FormData> cameraInputs;
		private boolean stop = false;
		/**
		 * Set by picture-upload IO or response-code errors and by failures of the final request.
		 * It alone decides whether the request is queued for a later retry.
		 */
		private boolean isSavedToUnsentTransaction;
		
		public SendSurveyThread(Survey survey, PoIItem poiItem, ArrayList<FormData> formData, Hashtable<Integer, FormData> cameraInputs) {
			this.currentSurvey = survey;
			this.currentPoI = poiItem;
			this.formData = formData;
			this.cameraInputs = cameraInputs;
		}
		
		public void stopThread() {
			stop = true;
		}
		
		@Override
		public void run() {
			Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
			intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_FORM_VALIDATION);
			context.sendBroadcast(intent);
			String validateResult = null;
			Iterator<FormData> iter = formData.iterator();
			// Pictures are read into memory through this 256-byte buffer.
			byte[] imageBuff = new byte[256];
			FormData item = null;
			FileInputStream inp = null;
			ByteArrayOutputStream outp = null;
			isSavedToUnsentTransaction = false;
			try {
				// validate form values
				while (iter.hasNext() && validateResult == null) {
					item = iter.next();
					validateResult = item.validate();
				}
				
				if (validateResult != null) {
					intent = new Intent(SHOW_TOAST_ACTION);
					intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, validateResult);
					context.sendBroadcast(intent);
					return;
				}
				
				if (stop)
					return;
				
				intent = new Intent(UPDATE_PROGRESS_ACTION);
				intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_SURVEY);
				context.sendBroadcast(intent);
				
				String jsonToSend = buildJsonFromData();
				Log.i(TAGNAME, jsonToSend);
				// The one-argument URLEncoder.encode uses the platform default charset.
				// Placeholders of the form -_-name-_- pass through encoding unchanged, since '-'
				// and '_' are not escaped, which is what lets the later replace find them in the
				// encoded path.
				String requestPath = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/saveNew?json=" + URLEncoder.encode(jsonToSend);
				// A non-empty sla_type on the survey switches the request to the ticket endpoint.
				if (currentSurvey.getSla_type() != null && currentSurvey.getSla_type().length() != 0)
				{
					requestPath = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/save_ticket?json=" + URLEncoder.encode(jsonToSend);
				}
				
				// check if there are camera inputs
				if (cameraInputs != null) {
					// send each one 
					Enumeration<FormData> items = cameraInputs.elements();
					String key = null;
					String value = null;
					
					// The loop stops once validateResult holds a message, so the first failed
					// picture ends all uploads.
					while (items.hasMoreElements() && validateResult == null) {
						
						if (stop)
							return;
						item = items.nextElement();
						
						try {
							if (item != null && item.getFileImagePath() != null) {
								File file = new File(item.getFileImagePath());
								if (file.exists()) {
									inp = new FileInputStream(file);
									outp = new ByteArrayOutputStream();
									
									int n = 0;
									
									// Copies the whole file into outp. read returns -1 at end of
									// file, which ends the loop.
									while ((n = inp.read(imageBuff)) > 0) {
										outp.write(imageBuff, 0, n);
									}
									WebData webData;
									String type = "";
									// A POI-creation survey is recognized by comparing its table
									// name with the localized new-POI title; that choice sets the
									// upload type to "poi" or "survey".
									if(currentSurvey.getTableName().equals(context.getString(R.string.title_new_poi))){
										type = "poi";
										webData = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/spring/upload",
												"image/jpeg", outp.toByteArray(),
												false, file,type);
									}
									else {
										type = "survey";
										webData = WebEngine.openHttpPostConnection("http://api.survey.example:8888/SolidSurveyRestServices/spring/upload",
												"image/jpeg", outp.toByteArray(),
												false, file,type);
									}
									
									try {
										value = WebEngine.readResponse(webData.is);
										
										// The reply is the server-side name for the picture.
										// String.replace substitutes it for every occurrence of
										// -_-variableName-_- in the request path; an empty reply
										// fails the picture.
										if (value != null && !value.equals("")) {
											key = "-_-" + item.getVariableName() + "-_-";
											requestPath = requestPath.replace(key, value);
										} else {
											validateResult = String.format(context.getString(R.string.error_send_picture_failed), item.getVariableName());
										}
									} catch (NotAuthenticatedException e) {
										
									}
									
								} else {
									// A picture whose file is gone ends the whole submission with
									// a toast, without queuing; the finally block still runs.
									intent = new Intent(SHOW_TOAST_ACTION);
									intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, String.format(context.getString(R.string.error_picture_not_found), item.getLabel()));
									context.sendBroadcast(intent);
									return;
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Log.e(TAGNAME, e.getMessage());
							// An unreadable file only produces a message. The IO and response-code
							// handlers below also mark the survey for the unsent queue.
							if (item != null)
								validateResult = String.format(context.getString(R.string.error_cannot_read_picture), item.getVariableName());
						} catch (IOException e) {
							e.printStackTrace();
							Log.e(TAGNAME, e.getMessage());
							if(item != null){
								validateResult = context.getString(R.string.error_connection_failed);
							}
							isSavedToUnsentTransaction = true;
						} catch (ResponseCodeException e ) {
							e.printStackTrace();
							Log.e(TAGNAME, e.getMessage());
							if (item != null)
								validateResult = String.format(context.getString(R.string.error_send_picture_failed), item.getVariableName());
							isSavedToUnsentTransaction = true;
						}
					}
					// validateResult != null artinya ada kendala mengirim gambar. request besar bisa di-skip
					if (validateResult == null) {
						// kirim request besar
						if(stop)
							return;
						
						// Reached only when every picture uploaded, so the request path now holds
						// the server names instead of placeholders.
						String response = null;
						
						WebData webData = null;
						try {
							webData = WebEngine.openHttpPostConnection(requestPath, "", true);
							try {
								response = WebEngine.readResponse(webData.is);
							} catch (NotAuthenticatedException e) {
								// On an authentication failure, one re-login is tried and the post
								// repeated once. A second authentication failure leaves response
								// null, which is treated below as a rejection rather than queued.
								int result = WebEngine.reLogin();
								if (result == 1) {
									webData = WebEngine.openHttpPostConnection(requestPath, "", true);
									
									try {
										response = WebEngine.readResponse(webData.is);
									} catch (NotAuthenticatedException e2) {
									}
								} else {
									validateResult = context.getString(R.string.error_sending_survey);
									isSavedToUnsentTransaction = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any error while posting, including during the retry, queues the
							// request instead of showing a rejection.
							validateResult = context.getString(R.string.error_sending_survey);
							isSavedToUnsentTransaction = true;
						}
						if (validateResult == null) {
							// if response ok
							if (response == null || (response != null && response.equals("0"))) {
								validateResult = context.getString(R.string.error_server_reject_survey);
							} else {
								// sukses kirim survey
								// kalau survey new poi dan poi-nya object-nya ada,
								// update object-nya
								
								String variableName;
								// For a table named exactly "poi", the submitted fields are copied
								// back into currentPoI. A latitude or longitude that is not
								// numeric makes parseDouble throw into the outer catch, which
								// skips the success broadcast.
								if(currentSurvey.getTableName().equals("poi")){
									if(currentPoI != null){
										Iterator<FormData> fIter = formData.iterator();
										// geo is the POI's own location object, changed in place
										// and set back after each coordinate.
										Geoposition geo = currentPoI.getLocation();
										while (fIter.hasNext()) {
											FormData fd = fIter.next();
											variableName = fd.getVariableName();
											if (variableName.equals("poi_name")) {
												currentPoI.setName(fd.getValue());
											} else if (variableName
													.equals("subdistrict")) {
												currentPoI.setSubDistrict(fd.getValue());
											} else if (variableName.equals("district")) {
												currentPoI.setCity(fd.getValue());
											} else if (variableName.equals("village")) {
												currentPoI.setVillage(fd.getValue());
											} else if (variableName.equals("street")) {
												currentPoI.setAddress(fd.getValue());
											} else if (variableName.equals("province")) {
												currentPoI.setProvince(fd.getValue());
											} else if (variableName.equals("latitude")) {
												geo.setLatitude(Double.parseDouble(fd
														.getValue()));
												currentPoI.setLocation(geo);
											}
											else if (variableName.equals("longitude")) {
												geo.setLongitude(Double.parseDouble(fd
														.getValue()));
												currentPoI.setLocation(geo);
											}
										}
									}
								}
								
								intent = new Intent(UPDATE_PROGRESS_ACTION);
								intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_SURVEY_SUCCESS);
								context.sendBroadcast(intent);
								// The POI is marked visited and saved only after a successful
								// post.
								if (currentPoI != null) {
									currentPoI.setVisited(true);
									db.updatePoI(currentPoI);
								}
							}
						}
					}
				}
				
				// if error when sending, schedule for sending this transaction url later
				String userName = AppMain.secPref.getString("AGENT_NAME", "");
				// isSavedToUnsentTransaction is set only inside the camera block, so cameraInputs
				// is non-null whenever this branch runs. The title is the new-POI title, the
				// survey name, or the POI's name with its subdistrict and city.
				if (isSavedToUnsentTransaction) {
					PendingReportDB pendingReportDB = PendingReportDB.getInstance(context);
					String title;
					if (currentPoI == null) {
						if (currentSurvey.getTableName().equals("poi"))
							title = "" + context.getString(R.string.title_new_poi);
						else
							title = "" + currentSurvey.getName();
					} else {
						title = currentPoI.getName() + " - " + currentPoI.getSubDistrict() + 
								", " + currentPoI.getCity();
					}
					UnsentReportItem unsent = new UnsentReportItem(
							title, requestPath);
					
					unsent.setExtraInfo(userName + " - " + DateUtil.toDateTimeString(new Date(), false));
					unsent.setSurvey(currentSurvey.getName());
					unsent.setTime(DateUtil.toDateTimeLong(new Date()));
					
					// Returns the new row id; only a positive id lets the pictures be attached and
					// the retry scheduled.
					long unsentId = pendingReportDB.addUnsentReport(unsent, "SUBMIT");
					if (unsentId > 0) {
						Enumeration<FormData> cameraItems = cameraInputs.elements();
						while (cameraItems.hasMoreElements()) {
							pendingReportDB.addUnsentPicture(unsentId, title, cameraItems.nextElement().getFileImagePath(),
									userName + " - " + DateUtil.toDateTimeString(new Date(), false),
									currentSurvey.getName(), DateUtil.toDateTimeLong(new Date()), "SUBMIT");
						}
						intent = new Intent(UPDATE_PROGRESS_ACTION);
						intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_SURVEY_SAVED_TO_UNSENT);
						context.sendBroadcast(intent);
						if (currentPoI != null) {
							currentPoI.setVisited(true);
							db.updatePoI(currentPoI);
						}
						// getInstance returns this same singleton. false schedules the replay 20
						// seconds out, unless a replay is already active.
						getInstance(context).sendUnsentTransaction(false);
					} else {
						intent = new Intent(SHOW_TOAST_ACTION);
						intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, context.getString(R.string.error_sending_and_save_survey));
						context.sendBroadcast(intent);
					}
				}
				else {
					// Without queuing, any message left from validation, picture upload or
					// rejection is shown as a toast.
					if (validateResult != null) {
						intent = new Intent(SHOW_TOAST_ACTION);
						intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, validateResult);
						context.sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage());
			} finally {
				// Runs on every exit, including the early returns. It clears the handle and then
				// pauses two seconds before closing streams.
				sendSurveyThread = null;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				
				// flush and close stream
				if (outp != null) {
					try {
						outp.flush();
						outp.close();
						inp.close();
					} catch (Exception e) {
						Log.e(TAGNAME, e.getMessage());
					}
				}
				
				try {
					System.gc();
				} catch (Exception e) {
					Log.e(TAGNAME, e.getMessage());
				}
				
			}
		}
				
		/**
		 * Produces {"tableName":..., "sla_type":..., "attribute":{variable: value}}. For numeric
		 * data types an empty value becomes 0, otherwise it is parsed: an INT field age with "42"
		 * gives "age":42. A photo keeps only its file name, so a path ending in IMG_1.jpg gives
		 * "IMG_1.jpg". Only JSONException is caught here, so a value that is not numeric
		 * propagates to run.
		 */
		private String buildJsonFromData() {
			JSONObject data = new JSONObject();
			try {
				// json elements
				data.put("tableName", currentSurvey.getTableName());
				// A null sla_type is sent as an empty string, so the key is always present.
				data.put("sla_type", currentSurvey.getSla_type() == null ? "" : currentSurvey.getSla_type());
				// json attribute
				JSONObject attributes = new JSONObject();
				Iterator<FormData> iter = formData.iterator();
				FormData formDataItem;
				
				while (iter.hasNext()) {
					formDataItem = iter.next();
					int type = formDataItem.getComponentDataType();
					
					// picture fields without a file are skipped
					if (formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO &&
						formDataItem.getFileImagePath() == null)
						continue;
					String v = formDataItem.getValue();
					
					switch (type) {
					case SurveyFormItem.DATA_TYPE_INT:
						if (v.equals("")) {
							attributes.put(formDataItem.getVariableName(), 0);
						} else {
							attributes.put(formDataItem.getVariableName(), 
									Integer.parseInt(v));
						}
						break;
					case SurveyFormItem.DATA_TYPE_LONG:
						if (v.equals("")) {
							attributes.put(formDataItem.getVariableName(), 0);
						} else {
							attributes.put(formDataItem.getVariableName(), 
									Long.parseLong(formDataItem.getValue()));
						}
						break;
					case SurveyFormItem.DATA_TYPE_DOUBLE:
						if (v.equals("")) {
							attributes.put(formDataItem.getVariableName(), 0);
						} else {
							attributes.put(formDataItem.getVariableName(), 
									Double.parseDouble(formDataItem.getValue()));
						}
						break;
					default:
						// if field is picture, get the filename only
						if (formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO &&
							formDataItem.getFileImagePath() != null) {
							File file = new File(formDataItem.getFileImagePath());
							
							v = file.getName();
							attributes.put(formDataItem.getVariableName(), v);
						} else {
							attributes.put(formDataItem.getVariableName(), v);
						}
					}
					
				}
				
				data.put("attribute", attributes);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			return data.toString();
		}
	}
		
	/**
	 * Sets the stop flags and clears both handles. A running thread still finishes its current
	 * network call before it notices the flag.
	 */
	public void cancelAuthentication() {
		if (checkUpdateThread != null)
			checkUpdateThread.stopThread();
		if (loginThread != null)
			loginThread.stopThread();
		checkUpdateThread = null;
		loginThread = null;
	}
	
	/**
	 * Broadcasts AUTHENTICATING (2) and replaces any running login, which is told to stop first so
	 * only the new one broadcasts a result.
	 */
	public void continueAuthentication() {
		Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
		intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_AUTHENTICATING);
		context.sendBroadcast(intent);
		if (loginThread != null)
			loginThread.stopThread();
		loginThread = new LoginThread();
		new Thread(loginThread).start();
	}
	
	public void refreshNewsData() {
		
		// Each call starts a new thread; nothing prevents overlapping refreshes.
		new Thread(new RefreshNewsThread()).start();
		
	}
	
	/**
	 * Waits two seconds, then syncs news. loadNews traps its own errors, so REFRESH_NEWS_DONE is
	 * broadcast even when the sync fails. The toast branch is reached only if something outside
	 * loadNews throws.
	 */
	private class RefreshNewsThread implements Runnable {
		
		@Override
		public void run() {
			Intent intent = null;
			try {
				Thread.sleep(2000);
				loadNews();
				
				intent = new Intent(UPDATE_PROGRESS_ACTION);
		    	intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_REFRESH_NEWS_DONE);
			} catch (Exception e) {
				intent = new Intent(SHOW_TOAST_ACTION);
				intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, context.getString(R.string.error_loading_news));
				Log.e(TAGNAME, e.getMessage());
			} finally {
				
				context.sendBroadcast(intent);
				System.gc();
			}
		}
		
	}
	
	/**
	 * The previous submission is only flagged to stop. It checks the flag at a few points, so it
	 * may still finish an upload or post while the new one runs.
	 */
	public void sendSurvey(Survey survey, PoIItem poiItem, ArrayList<FormData> formData, Hashtable<Integer, FormData> cameraInputs) {
		if (sendSurveyThread != null)
			sendSurveyThread.stopThread();
		sendSurveyThread = new SendSurveyThread(survey, poiItem, formData,
				cameraInputs);
		new Thread(sendSurveyThread).start();
	}
	
	
	/**
	 * Replaces any running tracking send, flagging the previous one to stop.
	 */
	public void sendTracking(){
		if (sendTrackingThread != null)
			sendTrackingThread.stopThread();
		sendTrackingThread = new SendTrackingThread();
		new Thread(sendTrackingThread).start();
	}

	/**
	 * Sends one location ping built from the stored last position. A literal "null" reply, or any
	 * error, stores the ping URL in PendingReportDB. Any other reply triggers an immediate replay
	 * when queued trackings exist.
	 */
	private class SendTrackingThread implements Runnable {
		
		boolean stop = false;
		
		public void stopThread() {
			stop = true;
		}
		
		@Override
		public void run() {
            try {
            	Log.i(TAGNAME, "Sending Tracking ");

            	String uri;
        		Date date = new Date();
        		// This location, read from the default preferences, appears only in the log line
        		// of the failure branch. The URL itself uses the secPref values below.
        		TrackLog currentLocation = new TrackLog(Double.parseDouble(prefs.getString(LAST_LATITUDE_PREFS, "360")), 
        		Double.parseDouble(prefs.getString(LAST_LONGITUDE_PREFS, "360")), date.getTime());
        		Double latitude = Double.parseDouble(AppMain.secPref.getString(LAST_LATITUDE_PREFS, "360"));
        		Double longitude = Double.parseDouble(AppMain.secPref.getString(LAST_LONGITUDE_PREFS, "360"));
        		// Long.MIN_VALUE is the value used when no login has stored an agent id yet.
        		long agentId = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", Long.MIN_VALUE);
        		
				uri =  "http://api.survey.example:8888/SolidSurveyRestServices/rest/location/track?userId=" + "%d" + "&longitude=" + "%f" + "&latitude=" + "%f" + "&timestamp=" + "%d";
				// %f follows the default locale, so with a comma decimal separator -6.2 becomes
				// "-6,200000". The replaceAll below turns it into "-6.200000". %d adds no
				// grouping, so the id and timestamp are unaffected.
				uri = String.format(uri, agentId, longitude, latitude, date.getTime());
				
				PendingReportDB pendingReportDB = new PendingReportDB(context);
				try {
					// remove "," from url to prevent bug when sending latitude & longitude
					uri = uri.replaceAll("\\,", ".");
					WebData webData = WebEngine.openHttpPostConnection(uri, "", true);
					String responseResult = WebEngine.readResponse(webData.is);
					// The server's literal text "null" is treated as not accepted, and the ping is
					// queued for replay.
					if(responseResult.equals("null")){
						pendingReportDB.addUnsentTracking(new UnsentReportItem(Long.toString(date.getTime()), uri));
						Log.e(TAGNAME, "Pending Tracking saved for " + agentId +  " : "+uri);
					}
					else {
						Log.e(TAGNAME, "Tracking sent for " + agentId +  " : "+ uri);
						
						if(pendingReportDB.getUnsentTrackings().size() != 0){
							Log.e(TAGNAME, "Schedule next sending unsent tracking");
							// true asks for an immediate run, but sendUnsentTransaction returns
							// early when a replay is already in progress.
							sendUnsentTransaction(true);
						} else {
							Log.e(TAGNAME, "All unsent trackings sent");
						}
					}
					
				} catch (Exception e) {
					Log.e("Tracking", e.getMessage(), e);
					// The failed ping is queued under its own timestamp as the item name, so the
					// replay can resend the same URL.
					pendingReportDB.addUnsentTracking(new UnsentReportItem(Long.toString(date.getTime()), uri));
					Log.e(TAGNAME, "Pending Tracking saved for " + agentId +  " : "+currentLocation.getLatitude() + ", " + currentLocation.getLongitude());
					
				}
				
				Thread.sleep(2000);
				
			} catch (Exception e) {

				Log.e(TAGNAME, e.getMessage());

			} finally {

				System.gc();
			}
			
		}
		
	}
	
	/**
	 * Only flags the running submission; the handle is cleared at once, so a later sendSurvey will
	 * not stop that thread again.
	 */
	public void cancelSendingLastSurvey() {
		if (sendSurveyThread != null)
			sendSurveyThread.stopThread();
		sendSurveyThread = null;
	}
	
	/**
	 * Returns at once while a replay has started and isDone is still false. Otherwise the old
	 * timer is cancelled, which drops a task that has not yet run, and a new task is scheduled at
	 * 0 ms or 20000 ms. Calling it again before a pending task starts therefore restarts the
	 * 20-second delay.
	 */
	public void sendUnsentTransaction(boolean immediately) {
		if (sendUnsentDataTimer != null && sendUnsentDataTimerTask != null &&
			sendUnsentDataTimerTask.isStarted() && !sendUnsentDataTimerTask.isDone())
			return;
		
		ActiveConfiguration.getInstance();
		if (sendUnsentDataTimer != null)
			sendUnsentDataTimer.cancel();
		sendUnsentDataTimer = new Timer();
		sendUnsentDataTimerTask = new SendUnsentTransactionTimerTask();
		if (immediately)
			sendUnsentDataTimer.schedule(sendUnsentDataTimerTask, 0);
		else
			sendUnsentDataTimer.schedule(sendUnsentDataTimerTask, 20000);
	}
	
	/**
	 * One replay run over queued reports and then queued trackings. started and startTime are set
	 * when run begins, and done when both phases finish.
	 */
	private class SendUnsentTransactionTimerTask extends TimerTask {

		private boolean started = false;
		private boolean done = false;
		private long startTime = 0;
		
		public boolean isStarted() {
			return started;
		}
		
		public boolean isDone() {
			// The timeout is read on each call from secPref, where loadConfiguration stores
			// sendingPeriod, with a default of 120. For example, 120 gives 120000 ms: a run
			// started 130 s ago and not done counts as done, so a stuck run cannot block new
			// schedules forever.
			int timeoutInMiliseconds = AppMain.secPref.getInt("sendingPeriod", 120) * 1000;
			return (done || (startTime != 0 && new Date().getTime()-startTime > timeoutInMiliseconds));
		}
		
		@Override
		public void run() {
			FileInputStream inp = null;
			ByteArrayOutputStream outp = null;
			try {
				// send all unsent transaction
				Log.e(TAGNAME, "Start sending unsent transaction");
				startTime = new Date().getTime();
				started = true;
				PendingReportDB pendingReportDB = PendingReportDB.getInstance(context);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// Reports are filtered by the agent name that LoginThread stored in the default
				// preferences.
				String userName = prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
				Long agentId = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", 0);
				ArrayList<UnsentReportItem> unsentItems = pendingReportDB.getUnsentReports(userName);

				String response, key = "";
				byte[] imageBuff = new byte[256];
				boolean withErrors = false;
				ArrayList<Long> successSendIds = new ArrayList<Long>();
				// Every report's request is appended before it is sent, whatever the outcome. The
				// buffer is written to a backup file only when at least one report succeeded.
				StringBuffer errorRequest = new StringBuffer();
				if (unsentItems.size() > 0) {
					Iterator<UnsentReportItem> iter = unsentItems.iterator();
					// withErrors ends the loop at the first run-level failure, leaving the
					// remaining reports for the next run.
					while (iter.hasNext() && !withErrors) {

						UnsentReportItem item = iter.next();
						String requestPath = item.getRequest();
						boolean pictureErrors = false;
						errorRequest.append(requestPath+"\n");
						ArrayList<UnsentReportImageItem> pictures = pendingReportDB.getUnsentPictures(item.getId());
						if (pictures.size() != 0) {
							Iterator<UnsentReportImageItem> iterPicture = pictures.iterator();
							UnsentReportImageItem pictureItem;
							while (iterPicture.hasNext() && !pictureErrors) {
								pictureItem = iterPicture.next();
								try {
									File file = new File(pictureItem.getFileLocation());
									Log.e(TAGNAME, "Lokasi Image =>"+ pictureItem.getFileLocation()+", check file : " + file.exists()); 
									//if file not exist then skip
									if(file.exists()){
										inp = new FileInputStream(file);
										outp = new ByteArrayOutputStream();
										
										int n = 0;
										
										while ((n = inp.read(imageBuff)) > 0) {
											outp.write(imageBuff, 0, n);
										}
										
										Log.e(TAGNAME, pictureItem.getName());
										
										// Picture items named with the new-POI title are uploaded
										// as "poi" and need an "OK" status, with no placeholder
										// replacement. Other pictures are uploaded as "survey",
										// and on "OK" the -_-name-_- placeholder built from the
										// item's name is replaced with the local file name.
										if(pictureItem.getName().equals(context.getString(R.string.title_new_poi))){
											response = sendImageHttp("http://api.survey.example:8888/SolidSurveyRestServices/spring/uploadBase64", outp, file,"poi",requestPath);
											pictureErrors = !response.equalsIgnoreCase("OK");
											Thread.sleep(100);
										}
										else {
											Log.e(TAGNAME, "Send image SURVEY");
											try {
												response = sendImageHttp("http://api.survey.example:8888/SolidSurveyRestServices/spring/uploadBase64", outp, file,"survey",requestPath);
												
												Thread.sleep(1000);
												
												if(response.equalsIgnoreCase("OK")){
													key = "-_-" + pictureItem.getName() + "-_-";
													requestPath = requestPath.replace(key, file.getName());
													pictureErrors = false;
												}
												else {
													pictureErrors = true;
												}
											} catch (Exception e) {
												Log.e(TAGNAME, "send Image",e);
											}
										}
									}
									
								} catch (IOException e) {
									// a missing picture does not stop the other reports
									if(!(e instanceof FileNotFoundException))
										withErrors = true;
									e.printStackTrace();
									// pictureErrors blocks this report's request. withErrors, set
									// above only for IOExceptions other than
									// FileNotFoundException, also ends the report loop and skips
									// the tracking phase.
									pictureErrors = true;
								} catch (Exception e) {
									Log.e(TAGNAME, "send Image", e);
									pictureErrors = true;
									withErrors = true;
								}
							}
						}
						// A report's request is posted only when all of its pictures uploaded or
						// were skipped as missing.
						if (!pictureErrors) {
							response = null;
							try {
								WebData webData = WebEngine.openHttpPostConnection(requestPath, "", true);
								Thread.sleep(1000);
								
								try {
									response = WebEngine.readResponse(webData.is);
									Log.e(TAGNAME, requestPath + " ==> " + response);
									if(response != null && response.length() != 0)
									{
										// A reply such as "ok|123" splits on the pipe into two
										// parts. Ticket 123, being greater than 1, is deleted
										// locally and RELOAD_TICKET is broadcast. A second part
										// that is not a number throws into the catch below, which
										// sets withErrors and leaves the report queued.
										String[] respons = response.split("\\|");
										if(respons.length >  1){
											Long ticketId = Long.parseLong(respons[1]);
											if(ticketId != null && ticketId > 1 )
											{
												Log.e(TAGNAME, "delete ticket " + ticketId);
												db.deleteTicket(ticketId);
												Intent reloadTicketIntent = new Intent("RELOAD_TICKET");
												context.sendBroadcast(reloadTicketIntent);
											}
										}
									}
									
								} catch (NotAuthenticatedException e) {
									Log.e(TAGNAME, "send unsent trx", e);
									// relogin
									int result = WebEngine.reLogin();
									if (result == 1) {
										WebData retryData = WebEngine.openHttpPostConnection(requestPath, "", true);
										try {
											response = WebEngine.readResponse(retryData.is);
										} catch (NotAuthenticatedException e2) {
											
										}
									} else {
										withErrors = true;
									}
								}
								// kalau response != 0, masukkan ke list yg sukses terkirim
								if (response != null && !response.equals("0")) {
									// Any non-null reply other than "0" counts as sent. A failure
									// broadcasts SEND_UNSEND_TRANSACTION_FAILED (14) for that item
									// and leaves its record for the next run.
									successSendIds.add(item.getId());
								} else {
									Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
									intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_UNSEND_TRANSACTION_FAILED);
									context.sendBroadcast(intent);
									
									Log.e(TAGNAME, "Error sending " + item.getId() + " - " + 
											item.getName() + ", response = " + response);
									Log.i(TAGNAME, "Error survey request =  " + item.getRequest());
								}
								
							} catch (Exception e) {
								Log.e(TAGNAME, e.getMessage(), e);
								withErrors = true;
							}
						}
					}
					
					// Sent rows are deleted only after the loop, together, followed by one
					// SEND_UNSEND_TRANSACTION_SUCCESS (13) broadcast.
					if (successSendIds.size() > 0 ) {

						if (errorRequest.length() != 0)
							writeBackup(errorRequest, agentId);

						for (Long sentId : successSendIds) {
							pendingReportDB.deleteUnsentReport(sentId);
						}
						Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
			        	intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_UNSEND_TRANSACTION_SUCCESS);
			        	context.sendBroadcast(intent);
					}
				}
				// tracking
				if (!withErrors) 
				{
					// Trackings are replayed only when the report phase ended without a run-level
					// error.
					Log.e(TAGNAME, "Start sending unsent tracking");
					successSendIds.clear();
					unsentItems = pendingReportDB.getUnsentTrackings();
					if (unsentItems.size() > 0) {
						Iterator<UnsentReportItem> iterTracking = unsentItems.iterator();
						while (iterTracking.hasNext() && !withErrors) {
							boolean trackingFailed = false;
							UnsentReportItem item = iterTracking.next();
			        		response = null;
							try {
								// Commas are replaced again because older queued URLs may still
								// hold locale-formatted coordinates.
								String url = item.getRequest().replaceAll("\\,", ".");
								Log.e("sendUnsentTransaction", url);
								WebData webData = WebEngine.openHttpPostConnection(url, "", true);
								try {
									response = WebEngine.readResponse(webData.is);
								} catch (NotAuthenticatedException e) {
									// relogin
									int result = WebEngine.reLogin();
									if (result == 1) {
										WebData retryData = WebEngine.openHttpPostConnection(item.getRequest(), "", true);
										try{
											response = WebEngine.readResponse(retryData.is);
										} catch (NotAuthenticatedException e2) {
											
										}
									} else {
										withErrors = true;
										trackingFailed = true;
									}
								}
								// A null reply or "0" only marks this tracking as failed. The loop
								// goes on with the next tracking, and the failed one stays queued.
								if (response != null) {
									// kalau response != 0, masukkan ke list yg sukses terkirim
									if (!response.equals("0"))
										successSendIds.add(item.getId());
									else {
										trackingFailed = true;
									}
								} else {
									trackingFailed = true;
								}
								if (trackingFailed ) {
									Log.e(TAGNAME, "Error sending tracking " + item.getId() + " - " + 
											item.getName() + ", response = " + response);
									Log.e(TAGNAME, "Error tracking request =  " + item.getRequest());
						        	
								}
							} catch (Exception e) {
								Log.e(TAGNAME, e.getMessage(), e);
								withErrors = true;
								
							}
						}
						// Only trackings that were accepted are removed from the queue.
						if (successSendIds.size() > 0 ) {
							for (Long sentId : successSendIds) {
								pendingReportDB.deleteUnsentTracking(sentId);
							}
						}
					}
				}
				// done is set before the leftover check, so the guard in sendUnsentTransaction
				// lets the call below schedule a fresh run 20 seconds out. A run repeats this way
				// for as long as reports, trackings or pictures remain.
				done = true;
				ArrayList<UnsentReportItem> unsentReports = pendingReportDB.getUnsentReports(userName);
				ArrayList<UnsentReportItem> unsentTrackings= pendingReportDB.getUnsentTrackings();
				ArrayList<UnsentReportImageItem> unsentPictures= pendingReportDB.getUnsentPictures (userName);
				if (unsentReports.size() != 0 || unsentTrackings.size() !=0 || unsentPictures.size() !=0) {
					Log.e(TAGNAME, "Schedule next sending unsent transaction");
					sendUnsentTransaction(false);
				} else {
					Log.e(TAGNAME, "All unsent reports and trackings sent");
				}
			}
			catch(Exception e){
				// An exception before done was set leaves done false, so new schedules are refused
				// until the sendingPeriod timeout has passed since startTime.
				Log.e(TAGNAME, e.getMessage());
			}finally {
				// flush and close stream
				if (outp != null) {
					try {
						outp.flush();
						outp.close();
						inp.close();
					} catch (Exception e) {
						Log.e(TAGNAME, e.getMessage());
					}
				}

				System.gc();
			}
		}
	
	}
	
	public void refreshRoute() {
		
		// Each call starts a new RefreshRouteThread.
		new Thread(new RefreshRouteThread()).start();
		
	}
	
	/**
	 * Fetches the agent's configuration and returns a message only when the reply is empty. Each
	 * value arrives as text and is parsed with Integer.parseInt, so a value that is not an integer
	 * throws NumberFormatException. When a key is absent these defaults apply: trackingPeriod 300,
	 * maxGeofence 250, sendingPeriod 120, archivePeriod 7, picturesPeriod 7, updatePoi 0.
	 * deltaLatestPosition has no default, and a missing one throws JSONException.
	 */
	private String loadConfiguration(Long id) throws IOException, ResponseCodeException, NotAuthenticatedException, NumberFormatException, JSONException {
		Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
		intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_GET_CONFIG);
		context.sendBroadcast(intent);
		int geofencingFlag = 0;
		boolean enabledGeofencing = false;
		int trackInterval = 0;
		int maxFencingPointCount = 0;
		int sendingPeriod = 120;
		String language = "IND";
		int periodBackup = 7;
		int maxPeriodPicture = 7;
		int updatePoi = 0;
		int updatePoiLatLon = 0;
		int officePoi = 0;
		int multiBranch = 0;
		WebData webData  = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/config/list_config_multi_branch?agentId=" + id, null);
		String response = WebEngine.readResponse(webData.is);
		if (!response.equals("")) {
			JSONObject configJo = new JSONObject(response);
			Log.e(TAGNAME,configJo.toString());
			
			if(configJo.has("enableGeoFancing")){
				geofencingFlag = Integer.parseInt(configJo.getString("enableGeoFancing")); 
			}
			// Only the value 1 enables geofencing; any other integer leaves it off.
			enabledGeofencing = geofencingFlag == 1;
			if(configJo.has("enableLanguage")){
				language = configJo.getString("enableLanguage");
			}
			else {
				language = "IND";
			}
			if(configJo.has("trackingPeriod")){
				trackInterval = Integer.parseInt(configJo.getString("trackingPeriod")); 
			}
			else {
				trackInterval = 300;
			}
			if(configJo.has("maxGeofence")){
				maxFencingPointCount = Integer.parseInt(configJo.getString("maxGeofence"));
			}
			else {
				maxFencingPointCount = 250;
			}
			
			Log.e(TAGNAME, "MAx GEO SETUP =>" +maxFencingPointCount);
			if(configJo.has("sendingPeriod")){
				sendingPeriod = Integer.parseInt(configJo.getString("sendingPeriod"));
			}
			else {
				sendingPeriod = 120;
			}
			if(configJo.has("officeId")){
				officePoi = Integer.parseInt(configJo.getString("officeId"));
			}
			
			if(configJo.has("multiBranch")){
				multiBranch = Integer.parseInt(configJo.getString("multiBranch"));
			}
			
			if(configJo.has("archivePeriod")){
				periodBackup = Integer.parseInt(configJo.getString("archivePeriod"));

			}
			else {
				periodBackup = 7;
			}
			
			if(configJo.has("picturesPeriod")){
				maxPeriodPicture = Integer.parseInt(configJo.getString("picturesPeriod"));
			}
			else {
				maxPeriodPicture = 7;
			}
			
			if(configJo.has("updatePoi")){
				updatePoi = Integer.parseInt(configJo.getString("updatePoi")) ;
			}
			else {
				updatePoi = 0;
			}
			
			if(configJo.has("updatePoiLatLong")){
				updatePoiLatLon = Integer.parseInt(configJo.getString("updatePoiLatLong")) ;
			}
			else {
				updatePoiLatLon = 0;
			}
			
			int deltaLatestPosition = Integer.parseInt(configJo.getString("deltaLatestPosition"));
			boolean enableGeofencingBool = geofencingFlag == 1;
			// Builds the shared ActiveConfiguration that LoginThread reads right after this method
			// returns.
			ActiveConfiguration.getInstance(
					trackInterval,
					deltaLatestPosition,
					maxFencingPointCount,
					enableGeofencingBool, sendingPeriod,
					language, periodBackup, maxPeriodPicture, updatePoi);
			// The same values are mirrored into secPref, where isDone and other readers look them
			// up.
			AppMain.secPref.put("trackingPeriod", trackInterval);
			AppMain.secPref.put("deltaLatestPosition", Integer.parseInt(configJo.getString("deltaLatestPosition")));
			// config geofencing
			AppMain.secPref.put("maxGeofence", maxFencingPointCount);
			AppMain.secPref.put("enableGeoFancing", enabledGeofencing);
			AppMain.secPref.put("archivePeriod", periodBackup);
			AppMain.secPref.put("picturesPeriod", maxPeriodPicture);
			AppMain.secPref.put("updatePoi", updatePoi);
			AppMain.secPref.put("sendingPeriod", sendingPeriod);
			AppMain.secPref.put("officeId", officePoi);
			AppMain.secPref.put("multiBranch", multiBranch);
			// The master configuration is kept as a single row with id 1. An existing row is
			// cleared through deleteAllConfig and then saved again with the new values.
			MasterConfig masterConf = db.getMasterConfig(1);
			if(masterConf != null){
				db.deleteAllConfig();
			}
			else
			{
				masterConf = new MasterConfig();
			}
			
			masterConf.setSend_period(sendingPeriod);
			masterConf.setTracking_period(trackInterval);
			masterConf.setGeo_max(maxFencingPointCount);
			masterConf.setEnable_geo(geofencingFlag);
			masterConf.setMultiBranch(multiBranch);
			masterConf.setArchive_max(periodBackup);
			masterConf.setPicture_max(maxPeriodPicture);
			masterConf.setUpdate_poi(updatePoi);
			masterConf.setUpdate_poi_latlon(updatePoiLatLon);
			masterConf.setId(1);
			db.addMasterConfig(masterConf);
			
			// With multiBranch non-zero, the office mapping list is downloaded. Each array element
			// is read through its string form and parsed again as an object before being stored.
			if(multiBranch != 0){
				WebData officeData = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/config/list_office?agentId=" + id, null);
				String responses = WebEngine.readResponse(officeData.is);
				if (!responses.equals("")) {
					JSONArray officeArry = new JSONArray(responses);
					int length = officeArry.length();
					for (int n = 0; n < length; n++) {
						JSONObject officeObj = new JSONObject(
								officeArry.getString(n));
						MappingOfficeAgent officeAgent = new MappingOfficeAgent();
						officeAgent.setMapBranchId(officeObj.getLong("id"));
						officeAgent.setAgentId(officeObj.getLong("agentId"));
						officeAgent.setOfficeId(officeObj.getLong("officeId"));
						db.addOfficeList(officeAgent);
					}
				}
			}
		} else {
			return context.getString(R.string.error_empty_configuration);
		}
		return null;
	}
	
	/**
	 * Syncs news against the list of ids the server returns. An empty list deletes all stored
	 * news, and an empty local store downloads every item's detail. Otherwise only unknown ids are
	 * downloaded, and stored ids missing from the list are deleted. For example, server ids [5, 7]
	 * with stored {3, 5} download 7 and delete 3. Every error is caught and logged here, so
	 * callers never see the declared exceptions.
	 */
	private void loadNews() throws IOException, ResponseCodeException, NotAuthenticatedException, JSONException {
		try{
		Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
		intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SYNC_NEWS);
		context.sendBroadcast(intent);
		WebData webData ;
		Hashtable<String, String> params = new Hashtable<String, String>();
		Long id;
		
		// The agent id is read from secPref with 0 as the default; loadRoute, loadWsid and
		// loadSurvey read it the same way.
		id = AppMain.secPref.getLong("AGENT_ID", 0);
		// news list
		webData = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/news/recent_new?agentId=" + id, null);
		String response = WebEngine.readResponse(webData.is);
		
		NewsItem dbNewsItem;
		Log.i(TAGNAME, "News List = " + response);
		// parse json from server
		if (!response.equals("")) {
			JSONArray newsList = new JSONArray(response);
			int listSize = newsList.length();
			// if news list empty, delete all news in db
			if (listSize == 0) {
				Log.i(TAGNAME, "Server says no News. Delete all saved News");
				db.deleteAllNews();
			} else {
				// check current saved news list in db
				ArrayList<NewsItem> savedNewsList = db.getNewsData();
				// Holds the server ids so that the delete pass further down can compare stored ids
				// against them.
				long[] listNewsFromServer = new long[listSize];
				// if db empty, just download all news
				if (savedNewsList.size() == 0) {
					Log.i(TAGNAME, "Our database is empty. Download all news");
					for (int i = 0; i < listSize; i++) {
						listNewsFromServer[i] = newsList.getLong(i);
						Log.i(TAGNAME, "Download news = " + listNewsFromServer[i]);
						params.clear();
						params.put("news_id", String.valueOf(listNewsFromServer[i]));
						// Each item's detail is fetched separately, by news_id, from the detail
						// endpoint.
						webData = WebEngine.openHttpGetConnection(Constants.uriNewsDetail, params);
						response = WebEngine.readResponse(webData.is);
						
						// get detail of news, id : news id
						JSONObject newsDetailJo = new JSONObject(response);
						String source = "";
						// A detail without a source is stored with the source "UMUM".
						if(newsDetailJo.has("source")){
						 source = newsDetailJo.getString("source");
						}
						else {
							source = "UMUM";
						}
						db.addNews(new NewsItem(listNewsFromServer[i], 
								newsDetailJo.getString("creation_date"),
								source,
								newsDetailJo.getString("description")));
					}
				} else {
					Log.i(TAGNAME, "Sync news data");
					// cocokkan dengan data di server, mana yang harus didownload
					for (int i = 0; i < listSize; i++) {
						listNewsFromServer[i] = newsList.getLong(i);
						// search news in db
						dbNewsItem = db.getNews(listNewsFromServer[i]);
						if (dbNewsItem == null) {
							Log.i(TAGNAME, "Download news = " + listNewsFromServer[i]);
							params.clear();
							params.put("news_id", String.valueOf(listNewsFromServer[i]));
							webData = WebEngine.openHttpGetConnection(Constants.uriNewsDetail, params);
							response = WebEngine.readResponse(webData.is);
							
							JSONObject newsDetailJo = new JSONObject(response);
							String source = "";
							if(newsDetailJo.has("source")){
							 source = newsDetailJo.getString("source");
							}
							else {
								source = "UMUM";
							}
							NewsItem newsItem = 
									new NewsItem(listNewsFromServer[i], newsDetailJo.getString("creation_date"),
											source,
											newsDetailJo.getString("description"));
							db.addNews(newsItem);
							
						}
					}
					// cari berita di db yang sudah tidak ada lagi dn hapus
					Iterator<NewsItem> iter = savedNewsList.iterator();
					// Ids to remove are collected first and deleted in a second pass, after the
					// comparison with the server list is complete.
					ArrayList<Long> deleteId = new ArrayList<Long>();
					boolean exist;
					long savedNewsId;
					while (iter.hasNext()) {
						savedNewsId = iter.next().getId();
						exist = false;
						for (int i = 0; i < listSize; i++) {
							if(savedNewsId == listNewsFromServer[i])
								exist = true;
						}
						if (!exist) {
							Log.i(TAGNAME, "Delete news = " + savedNewsId);
							deleteId.add(new Long(savedNewsId));
						}
					}
					Iterator<Long> deleteIter = deleteId.iterator();
					long newsId;
					while (deleteIter.hasNext()) {
						newsId = deleteIter.next().longValue();
						Log.i(TAGNAME, "Delete news = " + newsId);
						db.deleteNews(newsId);
					}
				}
			}
		}
		}catch (Exception e) {
			Log.i(TAGNAME, e.getMessage());
		}finally {
			System.gc();
		}
	}

	/**
	 * The routeId parameter is the highest stored route id and is left out when none is stored.
	 * Each returned POI is inserted only when its id is not stored yet. The fields id, route_id,
	 * poi_name, subdistrict, district, attributes1 and ticketId are required. A missing one throws
	 * into the catch, which keeps the POIs already inserted and skips the timestamp update.
	 */
	public void loadRoute(boolean isRefresh) throws IOException, ResponseCodeException, NotAuthenticatedException, JSONException {
		try{
		Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
		intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SYNC_ROUTE);
		context.sendBroadcast(intent);
		String last = "";
		Date now = Calendar.getInstance().getTime();
		String todayDateString = DateUtil.toDateString(now);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		last = settings.getString(PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY, "");
		StorageDB.getInstance(context).getPois();
		
		Long poiRoute = db.getPoiByMaxRouteId();
		String server_url = "http://api.survey.example:8888/SolidSurveyRestServices/rest/poi/route_new";
		Hashtable<String, String> params = new Hashtable<String,String>();
		WebData webData;
		Long agentId = AppMain.secPref.getLong("AGENT_ID", 0);
			
		// without a saved route the routeId parameter is left out
		if(poiRoute != null)
			params.put("routeId", String.valueOf(poiRoute));
		
		// agentId is always sent; when no login has stored one it defaults to 0.
		params.put("agentId", String.valueOf(agentId));
		
		webData = WebEngine.openHttpGetConnection(server_url,params);
		
		String response = WebEngine.readResponse(webData.is);

		if (!response.equals("")) {
			JSONArray routeListJo = new JSONArray(response);
			int listSize = routeListJo.length();
			for (int i = 0; i < listSize; i++) {
				JSONObject poiJo = routeListJo.getJSONObject(i);
				
				PoIItem poIItem = new PoIItem(
						poiJo.getLong("id"),
						poiJo.getLong("route_id"),
						poiJo.getString("poi_name"),
						poiJo.getString("subdistrict"),
						poiJo.getString("district"),
						poiJo.getString("attributes1"),
						poiJo.getLong("ticketId"));
				if (poiJo.has("village")) {
					poIItem.setVillage(poiJo
							.getString("village"));
				}

				if (poiJo.has("street")) {
					poIItem.setAddress(poiJo
							.getString("street"));							
				}

				if (poiJo.has("province")) {
					poIItem.setProvince(poiJo
							.getString("province"));							
				}
				if (poiJo.has("latitude")
						&& poiJo.has("longitude")) {
					Geoposition location = new Geoposition(
							poiJo.getDouble("latitude"),
							poiJo.getDouble("longitude"));
					poIItem.setLocation(location);
				}

				if (poiJo.has("visited")) {
					poIItem.setVisited(poiJo
							.getInt("visited") == 1 ? true
							: false);
				}
				
				if(poiJo.has("routeDate")){
					poIItem.setRouteDate(poiJo.getString("routeDate"));
				}
				
				// only add POIs not yet saved
				if (db.getPoiByPoiId(poiJo.getLong("id")) == null)
				{
					// Existing rows are left as they are, so their local state, such as visited,
					// is not overwritten by the server copy.
					db.addPoI(poIItem);
				}
			}
		}
		// The download date is written only after the whole list was parsed without error.
		SharedPreferences.Editor spe = settings.edit();
		spe.putString(PREFS_LAST_ROUTE_DOWNLOAD_TIMESTAMP_KEY, todayDateString);
		
		spe.commit();
		spe = null;
		
	}catch (Exception e) {
		Log.e(TAGNAME, e.getMessage());
	}finally {
		System.gc();
	}
}
	
	/**
	 * Incremental WSID sync. lastUpdate is the newest stored timestamp, or "0" when none is
	 * stored. Each returned entry updates the row with the same map_poi_id, or is added when no
	 * such row exists. All errors are logged here and never reach the caller.
	 */
	public void loadWsid(boolean isRefresh) throws IOException, ResponseCodeException, NotAuthenticatedException, JSONException {
		try{
		Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
		intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SYNC_WSID);
		context.sendBroadcast(intent);

		Long lastUpdate = db.getLastUpdateWsid();
		WebData webData;
		Hashtable<String, String> params = new Hashtable<String,String>();
		Log.e(TAGNAME, "Download Data WSID progress..");
		Long agentId = AppMain.secPref.getLong("AGENT_ID", 0);
			
		if(lastUpdate != null)
			params.put("lastUpdate", String.valueOf(lastUpdate));
		else
			params.put("lastUpdate", "0");
		
		params.put("agentId", String.valueOf(agentId));
		
		webData = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/option/wsid_list",params);
		
		String response = WebEngine.readResponse(webData.is);

		Log.e(TAGNAME, "Load WSID " + response);

		if (!response.equals("")) {
			JSONArray wsidListJo = new JSONArray(response);
			int listSize = wsidListJo.length();
			for (int i = 0; i < listSize; i++) {
				JSONObject wsidJo = wsidListJo.getJSONObject(i);
				
				Wsid wsid = new Wsid();
				wsid.setComp_id(wsidJo.getLong("comp_id"));
				wsid.setMap_poi_id(wsidJo.getLong("map_poi_id"));
				wsid.setPoi_id(wsidJo.getLong("poi_id"));
				wsid.setPoi_name(wsidJo.getString("poi_name"));
				wsid.setWsid(wsidJo.getString("wsid"));
				wsid.setStatus(wsidJo.getString("status"));
				wsid.setLast_updated(wsidJo.getLong("last_update"));
				if (db.getCountWsidById(wsid.getMap_poi_id()) > 0)
				{
					db.updateWsid(wsid);
				}else {
					db.addWsid(wsid);
				}

			}
		}

	}catch (Exception e) {
		Log.e(TAGNAME, e.getMessage(), e);
	}finally {
		System.gc();
	}
}
	/**
	 * Reloads the route and, on success, broadcasts REFRESH_NEWS_DONE (12), the same state the
	 * news refresh uses. loadRoute traps its own errors, so the route toast appears only when
	 * something outside it throws.
	 */
	private class RefreshRouteThread implements Runnable {
		
		@Override
		public void run() {
			Intent intent = null;
			try {
				loadRoute(true);
				intent = new Intent(UPDATE_PROGRESS_ACTION);
		    	intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_REFRESH_NEWS_DONE);
			} catch (Exception e) {
				intent = new Intent(SHOW_TOAST_ACTION);
				intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, context.getString(R.string.error_loading_route));
				Log.e(TAGNAME, e.getMessage());
			} finally {
				
				context.sendBroadcast(intent);
				System.gc();
			}
		}
		
	}
	
	
	/**
	 * Reads the survey list for the agent. An empty list deletes all surveys. Otherwise the stored
	 * surveys are read first and deleteAllSurvey runs, then each survey from the server is either
	 * added with its details or compared by id and version. WSID data is synced at the end, but
	 * only when no earlier step threw. Errors are logged and never reach the caller.
	 */
	public void loadSurvey(boolean isRefresh) throws IOException, ResponseCodeException, NotAuthenticatedException, JSONException {
		try{
			Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
			intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SYNC_SURVEYS);
			context.sendBroadcast(intent);
			Log.e(TAGNAME, "Download Data Survey progress..");
			Long id = AppMain.secPref.getLong("AGENT_ID", 0);
			
			String server_url = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/list_new" + "?agentId=" + id;
			
			WebData webData  = WebEngine.openHttpGetConnection(server_url, null, true);
			
			String response = WebEngine.readResponse(webData.is);
			if (!response.equals("")) {
				JSONArray surveyListJo = new JSONArray(response);
				int length = surveyListJo.length();
				
				if (length == 0) {
					db.deleteAllSurvey();
				} else {
					ArrayList<Survey> saved = db.getSurveys(null);
					Survey[] newSurvey = new Survey[length]; 
					// The stored surveys were read into saved just above, so the comparison below
					// can still use the old versions after this delete.
					db.deleteAllSurvey();
					for (int i = 0; i < length; i++) {
						JSONObject jo = surveyListJo.getJSONObject(i);
						String slaType = null;
						if(jo.has("sla_type")){
							slaType = jo.getString("sla_type");
						}
						newSurvey[i] = new Survey(
										new Long(jo.getLong("id")), jo
												.getString("description"), jo
												.getString("table_name"), jo
												.getInt("version"),
										jo.getString("type"),
										slaType);
					}
					// without saved surveys or on refresh, download all
					if (saved.size() == 0 || isRefresh) {
						// Runs when nothing was stored before or when isRefresh is true: every
						// survey is added and its detail downloaded.
						Log.e(TAGNAME, "Download data Detail Survey progress..");
						// download all
						for (int i = 0; i < length; i++) {
							db.addSurvey(newSurvey[i]);
							downloadSurveyDetail(newSurvey[i].getId());
						}
					} else {
						// periksa mana yang sudah usang
						boolean idMatch, versionMatch;
						// A survey whose id matches but whose version differs is deleted. A survey
						// is added and its detail downloaded whenever no stored survey matched
						// both its id and its version.
						for (int i = 0; i < length; i++) {
							idMatch = false;
							versionMatch = false;
							Iterator<Survey> iter = saved.iterator();
							Survey item;
							while (iter.hasNext() && !idMatch) {
								item = iter.next();
								if (item.getId() == newSurvey[i].getId()) {
									if (item.getVersion() == newSurvey[i].getVersion()) {
										versionMatch = true;
										idMatch = true;
									} else {
										db.deleteSurvey(item.getId());
									}
								}
							}
							if (!versionMatch) {
								db.addSurvey(newSurvey[i]);
								downloadSurveyDetail(newSurvey[i].getId());
							}
						}
						// cek kalau ada survey yg sudah dihapus
						Iterator<Survey> iter = saved.iterator();
						boolean match;
						long savedSurveyId;
						ArrayList<Long> deleteSurveys = new ArrayList<Long>();
						// Stored surveys whose id is absent from the server list are collected,
						// then deleted in a separate pass.
						while (iter.hasNext()) {
							savedSurveyId = iter.next().getId();
							match = false;
							for (int i = 0; i < length && !match; i++) {
								if (savedSurveyId == newSurvey[i].getId())
									match = true;
							}
							if (!match)
								deleteSurveys.add(new Long(savedSurveyId));
						}
						Iterator<Long> deleteIter = deleteSurveys.iterator();
						long surveyId;
						while (deleteIter.hasNext()) {
							surveyId = deleteIter.next().longValue();
							db.deleteSurvey(surveyId);
						}
					}
				}
			}
			loadWsid(false);
		}catch (Exception e) {
			Log.e(TAGNAME, e.getMessage());
		}finally {
			System.gc();
		}
	}
	
	/**
	 * Expects a one-element array; any other length stores nothing. read_only and mandatory are
	 * true only when the value is 1, and false when the key is absent. The questions are stored in
	 * one addSurveyFormItemList call after all are parsed, so a parse error stores none of them.
	 * Errors are logged and never reach the caller.
	 */
	public static void downloadSurveyDetail(long surveyId) throws IOException, ResponseCodeException, NotAuthenticatedException, JSONException {

		try{
			Long id = AppMain.secPref.getLong("AGENT_ID", 0);
			String server_url = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/detail_new";
			Hashtable<String,String> params = new Hashtable<String,String>();
			params.put("id", String.valueOf(surveyId));
			params.put("agentId", String.valueOf(id));
			WebData webData = WebEngine.openHttpGetConnection(server_url,params);
			String response = WebEngine.readResponse(webData.is);

			if (!response.equals("")) {
				JSONArray surveyDetailsJo = new JSONArray(response);
				
				ArrayList<SurveyFormItem> surveyFormItemList = new ArrayList<SurveyFormItem>();
				if (surveyDetailsJo.length() == 1) {
					JSONObject jo = surveyDetailsJo.getJSONObject(0);
					if (jo.has("question_list")) {
						JSONArray questionsJo = jo.getJSONArray("question_list");
						int questionCount = questionsJo.length();
						for (int j = 0; j < questionCount; j++) {
							JSONObject questionJo = questionsJo.getJSONObject(j);
							String slaType = null;
		    				if(questionJo.has("sla_type")){
		    					slaType = questionJo.getString("sla_type");
		    				}
							SurveyFormItem newItem = new SurveyFormItem(
									new Long(questionJo.getLong("id")),
									surveyId, questionJo
											.getString("name"),
									questionJo.getString("label"),
									questionJo.getInt("component_type_id"),
									questionJo.getInt("n_order"),
									questionJo.has("read_only") ? questionJo.getInt("read_only") == 1 : false,
									questionJo.has("mandatory")? (questionJo.getInt("mandatory") == 1) : false,
											slaType
									);
							if (questionJo.has("data_type_id"))
								newItem.setDataType(questionJo.getInt("data_type_id"));
							if (questionJo.has("max_length"))
								newItem.setMaxLength(questionJo.getInt("max_length"));
							if(questionJo.has("svc_source"))
								newItem.setOptionName(questionJo.getString("svc_source"));
							// Each option keeps its val, its lbl and its id. The question's
							// sla_type is set again on the item only when options are present.
							if (questionJo.has("option_list")) {
								JSONArray options = questionJo.getJSONArray("option_list");
								int optionCount = options.length();
								OptionItem option;
								ArrayList<OptionItem> optItems = new ArrayList<OptionItem>();
								for (int k = 0; k < optionCount; k++) {
									JSONObject optionJo = options.getJSONObject(k);
									option =	new OptionItem(
											optionJo.getString("val"), optionJo
													.getString("lbl"), new Long(optionJo
													.getLong("id")));
									optItems.add(option);
									Log.e(TAGNAME, "Option list => " +optionJo.toString());
								}
								newItem.setOptions(optItems);
							     if(slaType != null)
							     {
							    	 newItem.setSla_Type(slaType);
							     }

							}
							surveyFormItemList.add(newItem);
						}
						db.addSurveyFormItemList(surveyFormItemList);
					}
				}
			}

		}catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}finally {
			System.gc();
		}
	}
	
	/**
	 * Bulk form of downloadSurveyDetail. The reply is an object whose "data" string holds an array
	 * of surveys, each carrying its own id. All their questions are gathered into one list and
	 * stored in a single call. Elements without question_list contribute nothing.
	 */
	public static void downloadSurveyDetailNew(String surveyIds){
		try{
			Long id = AppMain.secPref.getLong("AGENT_ID", 0);
			String server_url = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/detail_new_bulk";
			Hashtable<String,String> params = new Hashtable<String,String>();
			params.put("id", String.valueOf(surveyIds));
			params.put("agentId", String.valueOf(id));
			WebData webData = WebEngine.openHttpGetConnection(server_url,params);
			String responses = WebEngine.readResponse(webData.is);
			if (!responses.equals("")) {
				JSONObject resultJo = new JSONObject(responses);
				String responseJa = resultJo.getString("data");
				JSONArray surveyDetailsJo = new JSONArray(responseJa);
				ArrayList<SurveyFormItem> surveyFormItemList = new ArrayList<SurveyFormItem>();
				Log.e(TAGNAME, "Total array " + surveyDetailsJo.length());
				for(int n = 0; n < surveyDetailsJo.length(); n++){
					JSONObject jo = (JSONObject)surveyDetailsJo.get(n);
					Long surveyId = jo.getLong("id");
					Log.e(TAGNAME, "id  "+surveyId);
					Log.e(TAGNAME, "objectList => " +jo.toString());
					if (jo.has("question_list")) {
						Log.e(TAGNAME, "id  "+surveyId + " masuk ");
						JSONArray questionsJo = jo.getJSONArray("question_list");
						int questionCount = questionsJo.length();
						for (int j = 0; j < questionCount; j++) {
							JSONObject questionJo = questionsJo.getJSONObject(j);
							String slaType = null;
		    				if(questionJo.has("sla_type")){
		    					slaType = questionJo.getString("sla_type");
		    				}
							SurveyFormItem newItem = new SurveyFormItem(
									new Long(questionJo.getLong("id")),
									surveyId, questionJo
											.getString("name"),
									questionJo.getString("label"),
									questionJo.getInt("component_type_id"),
									questionJo.getInt("n_order"),
									questionJo.has("read_only") ? questionJo.getInt("read_only") == 1 : false,
									questionJo.has("mandatory")? (questionJo.getInt("mandatory") == 1) : false,
											slaType
									);
							if (questionJo.has("data_type_id"))
								newItem.setDataType(questionJo.getInt("data_type_id"));
							if (questionJo.has("max_length"))
								newItem.setMaxLength(questionJo.getInt("max_length"));
							if(questionJo.has("svc_source"))
								newItem.setOptionName(questionJo.getString("svc_source"));
							if (questionJo.has("option_list")) {
								JSONArray options = questionJo.getJSONArray("option_list");
								int optionCount = options.length();
								OptionItem option;
								ArrayList<OptionItem> optItems = new ArrayList<OptionItem>();
								for (int k = 0; k < optionCount; k++) {
									JSONObject optionJo = options.getJSONObject(k);
									option =	new OptionItem(
											optionJo.getString("val"), optionJo
													.getString("lbl"), new Long(optionJo
													.getLong("id")));
									optItems.add(option);
								}
								newItem.setOptions(optItems);
							     if(slaType != null)
							     {
							    	 newItem.setSla_Type(slaType);
							     }

							}
							surveyFormItemList.add(newItem);
						}
					}
				}
				db.addSurveyFormItemList(surveyFormItemList);
			}

		}catch (JSONException e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}finally {
			System.gc();
		}
	}
	
	/**
	 * Saves the survey data as an unsent report and schedules sending it to the server.
	 */
	public void saveDataToDB(Survey currentSurvey, PoIItem currentPoI, ArrayList<FormData> formData, 
			Hashtable<Integer, FormData> cameraInputs, Hashtable<Integer, FormData> audioInputs, Long surveyId, 
			String ticketFlag, String phoneType, String type, Long unsentKey, Date startDate) {
			// cameraInputs and audioInputs must be non-null because elements() is called on them
			// directly. The record is stored in PendingReportDB instead of being posted, and
			// replay is left to the timer task.
			ActiveConfiguration.getInstance();
			
			Iterator<FormData> iter = formData.iterator();
			FormData item = null;
			Intent intent = new Intent(UPDATE_PROGRESS_ACTION);
			intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_FORM_VALIDATION);
			String validateResult = null;
			String missingFile = null;
			try {
				
				// validate form values
				while (iter.hasNext() && validateResult == null) {
					// Validation stops at the first field that reports a message.
					item = iter.next();
					validateResult = item.validate();
				}
				
				// Every camera and audio file path is checked. If several are missing, only the
				// last missing path ends up in the message.
				Enumeration<FormData> cameraItems = cameraInputs.elements();
				Enumeration<FormData> audio = audioInputs.elements();
				if (cameraItems != null) {
					while (cameraItems.hasMoreElements()) {
						item = cameraItems.nextElement();
						if(item != null  && item.getFileImagePath() != null ){
							File file = new File(item.getFileImagePath());
							if(!file.exists()){
								missingFile = item.getFileImagePath()+" tidak ditemukan.";
							}
						}
					}
				}
				
				if (audio != null) {
					while (audio.hasMoreElements()) {
						item = audio.nextElement();
						if(item != null  && item.getFileImagePath() != null ){
							File file = new File(item.getFileImagePath());
							if(!file.exists()){
								missingFile = item.getFileImagePath()+" tidak ditemukan.";
							}
						}
					}
				}
				
				// A validation message takes priority over a missing file, and either one ends the
				// save with a toast.
				if (validateResult != null) {
					intent = new Intent(SHOW_TOAST_ACTION);
					intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, validateResult);
					context.sendBroadcast(intent);
					return;
				} 
				else if (missingFile != null) {
					intent = new Intent(SHOW_TOAST_ACTION);
					intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, missingFile);
					context.sendBroadcast(intent);
					return;
				}
				else{
					// Without a POI the ticket id is 0.
					Long ticketId = currentPoI != null ? currentPoI.getTicketId() : 0;
					String jsonToSend = buildJsonFromData(currentSurvey, formData, ticketId,surveyId,startDate,currentPoI);
					String requestPath = "";
					Log.e(TAGNAME, "jsonData => " + jsonToSend.toString());
					
					requestPath = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/saveNew?json="+ URLEncoder.encode(jsonToSend);
					int isTicket = 0;
					// Only "Y", in any case, switches to the ticket endpoint and marks the save as
					// a ticket.
					if(ticketFlag != null){
			    		if(ticketFlag.equalsIgnoreCase("Y")){
			    			requestPath = "http://api.survey.example:8888/SolidSurveyRestServices/rest/survey/save_ticket?json="+ URLEncoder.encode(jsonToSend);
			    			isTicket = 1;
			    		}
			    	}
					
					PendingReportDB pendingReportDB = PendingReportDB.getInstance(context);
					String title;
					Long rowId = 0L;
					
					if (currentPoI == null) {
						if (currentSurvey.getTableName().equals("poi"))
							title = "" + context.getString(R.string.title_new_poi);
						else
							title = "" + currentSurvey.getName();
					} else {
						title = currentPoI.getName() + " - " + currentPoI.getSubDistrict() + 
								", " + currentPoI.getCity();
					}
					
					String userName = AppMain.secPref.getString("AGENT_NAME", "");
					UnsentReportItem unsent = new UnsentReportItem(
							title, requestPath);
					
					unsent.setExtraInfo(userName + " - " + DateUtil.toDateTimeString(new Date(), false));
					unsent.setSurvey(currentSurvey.getName());
					unsent.setTime(DateUtil.toDateTimeLong(new Date()));
					
					// "INSERT" adds a new row. Any other type rewrites the draft at unsentKey and
					// reuses that key as the row id for the attachments.
					if (type.equalsIgnoreCase("INSERT"))
						rowId = pendingReportDB.addUnsentReport(unsent, phoneType);
					else
					{
						pendingReportDB.updateUnsentDraft(unsent, phoneType, unsentKey);
						rowId = unsentKey;
					}
					
					if (rowId > 0) {
						
						Enumeration<FormData> camera = cameraInputs.elements();
						Enumeration<FormData> audios = audioInputs.elements();
						if(camera != null){
							while (camera.hasMoreElements()) {
								FormData fd = camera.nextElement();
								// Audio files are stored through the same picture table as the
								// camera files, all under the same row id.
								pendingReportDB.addUnsentPicture(rowId, title,fd.getFileImagePath(),
										userName + " - " + DateUtil.toDateTimeString(new Date(), false),
										currentSurvey.getName(), DateUtil.toDateTimeLong(new Date()), phoneType);
							}
						} 
						if(audios != null){
							while (audios.hasMoreElements()) {
								FormData fd = audios.nextElement();
								pendingReportDB.addUnsentPicture(rowId, title,fd.getFileImagePath(),
										userName + " - " + DateUtil.toDateTimeString(new Date(), false),
										currentSurvey.getName(), DateUtil.toDateTimeLong(new Date()), phoneType);
							}
						}
						Iterator<FormData> forms = formData.iterator();
						FormData formDataItem;
						while (forms.hasNext()) {
							formDataItem = forms.next();
							// For a ticket, any field whose value is OPEN or CLOSE marks the
							// ticket TEMP in the local store.
							if(formDataItem.getValue().equalsIgnoreCase("OPEN") || formDataItem.getValue().equalsIgnoreCase("CLOSE"))
							{
								if(isTicket == 1){
									db.updateTicketTemp(ticketId, "TEMP");
								}
							}
						}
						
						Intent reloadTicketIntent = new Intent("RELOAD_TICKET");
	        			context.sendBroadcast(reloadTicketIntent);
						
						intent = new Intent(UPDATE_PROGRESS_ACTION);
						intent.putExtra(UPDATE_PROGRESS_STATE_EXTRA, PROGRESS_STATE_SEND_SURVEY_SAVED_TO_UNSENT);
						context.sendBroadcast(intent);
						// POIs are marked visited only for non-ticket saves; a ticket save leaves
						// the visited flag as it is.
						if (currentPoI != null && isTicket == 0) {
							currentPoI.setVisited(true);
							db.updatePoI(currentPoI);
						}
						
						// Schedules the replay 20 seconds out, unless a replay is already active.
						getInstance(context).sendUnsentTransaction(false);
					}
				
					intent = new Intent(SHOW_TOAST_ACTION);
					// Sent after the progress broadcast. A positive row id shows SUBMIT_SUCCESS;
					// otherwise the sending-error message is shown.
					intent.putExtra(SHOW_TOAST_MESSAGE_EXTRA, context.getString(rowId > 0 ? R.string.SUBMIT_SUCCESS : R.string.error_sending_survey));
					context.sendBroadcast(intent);
				}
			} catch (Exception e) {
				printError(e, "SaveDataToDB");
				Log.e(TAGNAME, "SaveDataToDB", e);
			}
			
	}
		
		/**
		 * Adds ticketId, surveyId and slaType to the top level. org.json's put with a null value
		 * removes the key, so a null sla_type is left out. Each field can write several keys, and
		 * later puts overwrite earlier ones under the same name. Numeric parse errors are not
		 * caught here and reach the caller's catch.
		 */
		private String buildJsonFromData(Survey currentSurvey, ArrayList<FormData> formData, Long ticketId,Long surveyId,Date startDate, PoIItem poIItem) {
			JSONObject data = new JSONObject();
			try {
				// json elements
				data.put("tableName", currentSurvey.getTableName());
				data.put("ticketId", ticketId);
				data.put("surveyId", surveyId);
				data.put("slaType", currentSurvey.getSla_type());
				// json attribute
				JSONObject attributes = new JSONObject();
				Iterator<FormData> iter = formData.iterator();
				FormData formDataItem;
				
				while (iter.hasNext()) {
					formDataItem = iter.next();
					int type = formDataItem.getComponentDataType();
					
					// picture fields without a file are skipped
					if (formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO &&
						formDataItem.getFileImagePath() == null)
						continue;
					// A combo value of OPEN, CLOSE or NEW goes to "status", and for SLA surveys it
					// updates the local ticket. The visit notes are read from attributes, so they
					// are used only if a notes field came earlier in formData; otherwise "-" is
					// stored. Other combo values that resolve to a non-zero SLA id add slaName and
					// slaId.
					if(formDataItem.getComponentType() == SurveyFormItem.TYPE_COMBOBOX )
					{
						if(formDataItem.getValue().equalsIgnoreCase("OPEN") || formDataItem.getValue().equalsIgnoreCase("CLOSE") || formDataItem.getValue().equalsIgnoreCase("NEW")){
							attributes.put("status", formDataItem.getValue());
							if(currentSurvey.getSla_type() != null && currentSurvey.getSla_type().length() != 0)
							{
								if(attributes.has("visit_notes"))
								{
									db.updateTicket(ticketId, formDataItem.getValue(), attributes.getString("visit_notes"));
								}
								else 
								{
									db.updateTicket(ticketId, formDataItem.getValue(), "-");
								}
							}
						}
						else
						{
							Long masterId = 0L;
							
							if(formDataItem.getValue() != null){
								masterId = formDataItem.getSlaTypeId(formDataItem.getValue());
							}
							
							if(masterId == null || masterId == 0)
							{
								attributes.put(formDataItem.getVariableName(), formDataItem.getValue());
							}
							else 
							{
								attributes.put("slaName", formDataItem.getValue());
								attributes.put("slaId", masterId);
							}
							
						}
					}
					
					// WSID fields are written under their variable name here. The generic branch
					// below writes the same value again under the same name.
					if (formDataItem.getComponentType() == SurveyFormItem.TYPE_WSID) {
						Log.e(TAGNAME, "formDataItem.getVariableName()  "+formDataItem.getVariableName() +", formDataItem.getValue() "+formDataItem.getValue());
						attributes.put(formDataItem.getVariableName(), formDataItem.getValue());
					}
					// A text field whose lowercased label contains one of these words is copied
					// into visit_notes, keterangan and catatan. A label starting with "wsid" is
					// copied into "wsid".
					if(formDataItem.getComponentType() == SurveyFormItem.TYPE_TEXTFIELD || formDataItem.getComponentType()== SurveyFormItem.TYPE_TEXTAREA)
					{
						String lblName = formDataItem.getLabel().toLowerCase().trim();
						if(lblName.contains("keterangan*") || lblName.contains("notes") || lblName.contains("remark")  || lblName.contains("catatan"))
						{
							attributes.put("visit_notes", formDataItem.getValue());
							attributes.put("keterangan", formDataItem.getValue());
							attributes.put("catatan", formDataItem.getValue());
						}
						
						if(lblName.startsWith("wsid")) {
							attributes.put("wsid", formDataItem.getValue());
						}
					}
					// Photo fields without a file were skipped above, so this branch always sees a
					// file path. In the default case it stores only the file name.
					if(formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO){
						if(formDataItem.getFileImagePath() != null){
							String v = formDataItem.getValue();
							switch (type) {
							case SurveyFormItem.DATA_TYPE_INT:
								if (v.equals("")) {
									attributes.put(formDataItem.getVariableName(), 0);
								} else {
									attributes.put(formDataItem.getVariableName(), 
											Integer.parseInt(v));
								}
								break;
							case SurveyFormItem.DATA_TYPE_LONG:
								if (v.equals("")) {
									attributes.put(formDataItem.getVariableName(), 0);
								} else {
									attributes.put(formDataItem.getVariableName(), 
											Long.parseLong(formDataItem.getValue()));
								}
								break;
							case SurveyFormItem.DATA_TYPE_DOUBLE:
								if (v.equals("")) {
									attributes.put(formDataItem.getVariableName(), 0);
								} else {
									attributes.put(formDataItem.getVariableName(), 
											Double.parseDouble(formDataItem.getValue()));
								}
								break;
							default:
								// if field is picture, get the filename only
								if (formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO &&
									formDataItem.getFileImagePath() != null) {
									File file = new File(formDataItem.getFileImagePath());
									
									v = file.getName();
									attributes.put(formDataItem.getVariableName(), v);
								} else {
									attributes.put(formDataItem.getVariableName(), v);
								}
							}
						}
					}
					else
					{
						// Every field that is not a photo, including combo, WSID and text fields,
						// also gets its own variable-name key here. An empty numeric value becomes
						// 0.
						String v = formDataItem.getValue();
						switch (type) {
						case SurveyFormItem.DATA_TYPE_INT:
							if (v.equals("")) {
								attributes.put(formDataItem.getVariableName(), 0);
							} else {
								attributes.put(formDataItem.getVariableName(), 
										Integer.parseInt(v));
							}
							break;
						case SurveyFormItem.DATA_TYPE_LONG:
							if (v.equals("")) {
								attributes.put(formDataItem.getVariableName(), 0);
							} else {
								attributes.put(formDataItem.getVariableName(), 
										Long.parseLong(formDataItem.getValue()));
							}
							break;
						case SurveyFormItem.DATA_TYPE_DOUBLE:
							if (v.equals("")) {
								attributes.put(formDataItem.getVariableName(), 0);
							} else {
								attributes.put(formDataItem.getVariableName(), 
										Double.parseDouble(formDataItem.getValue()));
							}
							break;
						default:
							if (formDataItem.getComponentType() == SurveyFormItem.TYPE_PHOTO &&
								formDataItem.getFileImagePath() != null) {
								File file = new File(formDataItem.getFileImagePath());
								
								v = file.getName();
								attributes.put(formDataItem.getVariableName(), v);
							} else {
								attributes.put(formDataItem.getVariableName(), v);
							}
						}
						
					}
					// Signature fields are stored by file name, replacing the value written by the
					// generic branch.
					if(formDataItem.getComponentType() == SurveyFormItem.TYPE_SIGNATURE && formDataItem.getFileImagePath() != null){
						File file = new File(formDataItem.getFileImagePath());
						String v = file.getName();
						attributes.put(formDataItem.getVariableName(), v);
					
					}
					// elapsed time since startDate as h:mm:ss
					if(formDataItem.getComponentType() == SurveyFormItem.TYPE_TIMER)
					{
						// Timer fields hold the elapsed time since startDate as h:mm:ss. For
						// example, 3725000 ms is 3725 s, giving seconds 5 written as "05", minutes
						// 62 % 60 = 2 written as "02", and hours 1, so the result is "1:02:05".
						// Hours wrap at 24 and are not zero-padded.
						long timeMiliSeconds = new Date().getTime() - startDate.getTime();
						
						long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMiliSeconds) % 60;
						String sec = (String.valueOf(seconds));
						if(seconds < 10)
							sec = "0" + (String.valueOf(seconds));
						
						long minutes = TimeUnit.MILLISECONDS.toSeconds(timeMiliSeconds) / 60;
						long minute = minutes % 60;
						String min = String.valueOf(minute);
						if(minute < 10)
							min = "0" + String.valueOf(minute);
						
						long hours = (TimeUnit.MILLISECONDS.toSeconds(timeMiliSeconds) / 60) / 60; 
				        long hour = hours % 24;
				        String hr = String.valueOf(minute);
				        if(hour < 10)
				        	hr = String.valueOf(hour);
				        
						String total = hour + ":" + min + ":" + sec;
						
						attributes.put(formDataItem.getVariableName(), total);
						Log.e(TAGNAME, formDataItem.getVariableName()+" ==> "+total);
					}
				}
				
				data.put("attribute", attributes);
			}
			catch (JSONException e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
			
			return data.toString();
		}
		
		
		/**
		 * Deletes the files of expired sent pictures from disk, then removes those picture rows
		 * and the expired archived reports, using the picture and archive periods from the
		 * configuration. Finally it prunes old zip backups.
		 */
		private void clearExpiredArchiveAndPictures(ActiveConfiguration config) {
			PendingReportDB pendingReportDB = PendingReportDB.getInstance(context);
			Date nowDate = new Date();

			String userName = PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							"id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
			
			// get expired files from db
			ArrayList<UnsentReportImageItem> expiredPictureFiles = pendingReportDB
					.getSentPicturesExpired(config.getPicturesPeriod(),
							DateUtil.toDateTimeLong(nowDate), userName);

			// for each, delete the pictures frm disk
			if (expiredPictureFiles != null) {
				Iterator<UnsentReportImageItem> iter = expiredPictureFiles
						.iterator();
				while (iter.hasNext()) {
					File file = new File(iter.next()
							.getFileLocation());
					// The return value of delete is not checked, so a file that cannot be deleted
					// still has its row removed below.
					file.delete();
				}
			}

			// remove expired from db
			pendingReportDB.deleteSentPicturesExpired(
					config.getPicturesPeriod(),
					DateUtil.toDateTimeLong(nowDate));
			pendingReportDB.deleteSentReportsExpired(config.getArchivePeriod(),
					DateUtil.toDateTimeLong(nowDate));
			deleteFileBackup(config.getArchivePeriod(),
					DateUtil.toDateTimeLong(nowDate));
		}
		
		/**
		 * The cutoff is fixed at 15 days before the current time and does not depend on the
		 * arguments. Run on the 20th, it deletes backup zips last modified before the same time on
		 * the 5th.
		 */
		private void deleteFileBackup(int period, Long now) {
			List<File> backupFiles;
			try {
				SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
				// backups older than 15 days are deleted
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.DATE, -15);
				backupFiles = getListFiles(new File(FUtils.path(context)));
				if (backupFiles != null) {
					for (File fz : backupFiles)
						if(new Date(fz.lastModified()).before(calendar.getTime()))
							fz.delete();
				}
			} catch (Exception e) {
				Log.e(TAGNAME , e.getMessage(), e);
			}
		}
		
		/**
		 * Collects .zip files from the whole folder tree. A folder that listFiles cannot read,
		 * where it returns null, contributes nothing.
		 */
		private List<File> getListFiles(File parentDir) {
			ArrayList<File> inFiles = new ArrayList<File>();
			File[] files = parentDir.listFiles();
			if(files!=null){
				for (File file : files) {
					if (file.isDirectory()) {
						inFiles.addAll(getListFiles(file));
					} else {
						if (file.getName().endsWith(".zip")) {
							inFiles.add(file);
						}
					}
				}
			}
			return inFiles;
		}
		/**
		 * Posts the picture as base64 JSON, together with its file name, its flag and the request
		 * it belongs to. The result is the status inside the response object, so a reply of
		 * {"response":{"status":"OK"}} gives "OK". Any error returns "FAILED". A new client is
		 * created and shut down for each call.
		 */
		public String sendImageHttp(String urlStr, ByteArrayOutputStream outp,File file,String flag,String requestPath) {
			HttpClient httpClient = new DefaultHttpClient();

			String result = "FAILED";
			try {
				HttpPost post = new HttpPost(urlStr);
				String filename = file.getName();
				String photo_base64 = imageToString(outp);
				JSONObject json = new JSONObject();

				json.put("filename", filename);
				json.put("flag", flag);
				json.put("picture", photo_base64);
				json.put("submitRequestUrl", requestPath);
				
				StringEntity se = new StringEntity(json.toString());
				post.setEntity(se);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				final String response = httpClient.execute(post,
						new BasicResponseHandler());
				JSONObject resJ = new JSONObject(response);
				resJ = resJ.getJSONObject("response");
				result = resJ.getString("status");
				Log.e("response","status : "+result+" response"+response);
			} catch (IOException e) {
				Log.e("sendImageHttp", e.getMessage(), e);
			}catch (Exception e) {
				Log.e("sendImageHttp", e.getMessage(), e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return result;
		}
		
		public String imageToString(ByteArrayOutputStream outp) {
			String pic = null;
			try {
				byte[] imageBytes = outp.toByteArray();
				// Base64.DEFAULT inserts line breaks into the encoded text. Closing a
				// ByteArrayOutputStream has no effect, so the caller's later close is harmless.
				pic = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				
			} catch (Exception e) {
				Log.e("convertBitmapToString", e.getMessage(), e);
			} finally {
				if (outp != null) {
					try {
						outp.flush();
						outp.close();
					} catch (IOException e) {
						Log.e("convertBitmapToString", e.getMessage(), e);
					}
				}

			}
			return pic;
		}
		
		
		private void writeBackup(StringBuffer buffer, long agentId){
			FileWriter writer = null;
			try{
				// The name joins the date, the time and the agent id, with the formatters
				// inherited through SystemParam. The text file is then zipped into the same
				// folder, and deleteFileBackup removes such zip files after 15 days.
				String namaFile = yyyyMMdd.format(new Date())+"_"+shortime.format(new Date())+"_"+agentId+".txt";
				File error = new File(FUtils.path(context) + "/"+namaFile);
				writer = new FileWriter(error);
				writer.append(buffer.toString());
				writer.flush();
				writer.close();
				// already closed
				writer = null;
				ZipUtil.zip(FUtils.path(context), namaFile, namaFile+".zip");
			} catch (Exception e){
				Log.e("writeBackup", e.getMessage(), e);
			} finally {
				if (writer != null){
					try {
						writer.flush();
						writer.close();
					} catch (IOException e) {
						Log.e(TAGNAME, e.getMessage(), e);
					}
				}
			}
		}
		
		/**
		 * Raises FLAG_PROGRESS while it runs. The finally block always resets the flag to 0 and
		 * broadcasts STOP_PROGRESS, even on failure. Every returned POI is stored as a master POI.
		 * The method returns null when the server sends an empty array or any step throws.
		 */
		public ArrayList<MasterPoi> getMasterPoiAll(Long merchantId) {
			StringBuffer sb = new StringBuffer();
			AppMain.secPref.put("FLAG_PROGRESS", 1);
			
			ArrayList<MasterPoi> poiList = null;
			try {
				// The agent id is attached as its own query parameter after an empty name value.
				String agentId = "&agentId=" + AppMain.secPref.getLong("AGENT_ID", 0);
				WebData data = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name=" + agentId, null, true);
				Thread.sleep(1000);
				String response = WebEngine.readResponse(data.is);
				sb.append(response);
				Log.e(TAGNAME, sb.toString());
				JSONArray resultJA = new JSONArray(sb.toString());
				
				if(resultJA.length() > 0){
					poiList = new ArrayList<MasterPoi>();
					for(int n = 0; n < resultJA.length(); n++){
						JSONObject jo = resultJA.getJSONObject(n);
						MasterPoi poi =  new MasterPoi(jo.getLong("id"),
								jo.getString("poi_name"),
								jo.getString("subdistrict"),
								jo.getString("district"),
								jo.getString("attributes1"));
						if (jo.has("village")) {
							poi.setVillage(jo.getString("village"));
						}

						if (jo.has("street")) {
							poi.setAddress(jo.getString("street"));							
						}

						if (jo.has("province")) {
							poi.setProvince(jo.getString("province"));							
						}
						if (jo.has("latitude") && jo.has("longitude")) {
							Geoposition location = new Geoposition(
									jo.getDouble("latitude"),
									jo.getDouble("longitude"));
							poi.setLocation(location);
						}
						db.addMasterPoI(poi);
					}
				}
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			} finally {
				AppMain.secPref.put("FLAG_PROGRESS", 0);
				final Intent intent = new Intent("STOP_PROGRESS");
				context.sendBroadcast(intent);
				Log.e(TAGNAME, "Data POI completed");
			}
			return poiList;
		}
		
		/**
		 * Matches the class name exactly against the running services that ActivityManager
		 * reports.
		 */
		public boolean isServiceRunning(Class<?> serviceClass) {
	        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (serviceClass.getName().equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	        return false;
	    }
		
		/**
		 * Starts the service when no running one matches the class name, ignoring case. The return
		 * value tells whether it was already running, so false means a start was just requested.
		 */
		public boolean serviceRunning(Context ctx,Class<?> serviceCls) {
	        boolean exists = false;
	        ActivityManager activityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : activityMgr.getRunningServices(Integer.MAX_VALUE)) {
	            if (serviceCls.getName().equalsIgnoreCase(service.service.getClassName())) {
	                exists = true;
	            }
	        }
	        if(!exists){
	           ctx.startService(new Intent(ctx,serviceCls));
	        }

	        return exists;
	    }
		
		/**
		 * Downloads the full master POI list with an empty name on an AsyncTask and stores each
		 * entry. Nothing is broadcast and no progress flag is set, unlike getMasterPoiAll.
		 */
		public void getMasterPoiTask(){
			AsyncTask<String, Integer, String> delayTask = new AsyncTask<String, Integer, String>(){
				@Override
				protected String doInBackground(String... param) {
					
					Log.e(TAGNAME, "GET DATA POI .. Processsing.");
					try {
						String name = URLEncoder.encode("");
						
						WebData data = WebEngine.openHttpGetConnection("http://api.survey.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name=" + name, null, true);
						String response = WebEngine.readResponse(data.is);
						JSONArray resultJA = new JSONArray(response);
						if(resultJA.length() > 0){
							
							for(int n = 0; n < resultJA.length(); n++){
								JSONObject jo = resultJA.getJSONObject(n);
								MasterPoi poi =  new MasterPoi(jo.getLong("id"),
										jo.getString("poi_name"),
										jo.getString("subdistrict"),
										jo.getString("district"),
										jo.getString("attributes1"));
								if (jo.has("village")) {
									poi.setVillage(jo.getString("village"));
								}

								if (jo.has("street")) {
									poi.setAddress(jo.getString("street"));							
								}

								if (jo.has("province")) {
									poi.setProvince(jo.getString("province"));							
								}
								if (jo.has("latitude") && jo.has("longitude")) {
									Geoposition location = new Geoposition(
											jo.getDouble("latitude"),
											jo.getDouble("longitude"));
									poi.setLocation(location);
								}
								db.addMasterPoI(poi);
							}
						}
					} catch (Exception ex){
						Log.e(TAGNAME, ex.getMessage(), ex);
					} finally {
						
						Log.e(TAGNAME, "GET DATA POI .. finish.");
					}
					return null;
				}
			};
			delayTask.execute(null,null,null);
			
		}
		
		
		/**
		 * Apps with FLAG_SYSTEM set are left out by the filter. From the rest, only apps flagged
		 * as games or large-heap are listed, each on its own line as "[package Flag Game: Yes
		 * Large Heap : No]".
		 */
		public static StringBuffer infoApps(Context ctx){
			final PackageManager pm = ctx.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			StringBuffer mailBuf = new StringBuffer();
			try {
				List<ApplicationInfo> filterList = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo appInfo : packages) {
					if((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1){
						filterList.add(appInfo);
					}
					else if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
						continue;
					}
					else
					{
						filterList.add(appInfo);
					}
				}
				
				if(filterList.size() > 0){
					for (ApplicationInfo appInfo : filterList) {
						int gameFlag =  appInfo.flags & ApplicationInfo.FLAG_IS_GAME;
						String isGame = "No";
						String isLargeHeap = "No";
						if(gameFlag == ApplicationInfo.FLAG_IS_GAME){
							isGame = "Yes";
						}
						
						int largeHeapFlag = appInfo.flags &  ApplicationInfo.FLAG_LARGE_HEAP;
						if(largeHeapFlag == ApplicationInfo.FLAG_LARGE_HEAP){
							isLargeHeap = "Yes";
						}
						if(isGame.equalsIgnoreCase("Yes") || isLargeHeap.equalsIgnoreCase("Yes"))
						{
							String pk = "["+appInfo.packageName + " Flag Game: "+isGame+" Large Heap : "+isLargeHeap+"]";
							mailBuf.append("\n");
							mailBuf.append(pk);
						}
					}
					
				}
			} catch (Exception e) {
				Log.e("AutoMail",e.getMessage(), e);
			}
			return mailBuf;
		}
		
		/**
		 * Mails the full stack trace through AutoSendEmail. The subject names the stored agent
		 * name, or the device id when no name is stored.
		 */
		public void printError(Exception ex, String title){
			final StringWriter result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			String error = result.toString();
			String subject = "StackTrace " +title+" User : "+AppMain.secPref.getString("AGENT_NAME", deviceId);
			AutoSendEmail.sendMail(context, subject, error);
		}
		
		/**
		 * Writes fixed mail-sender settings into secPref; the ctx argument is not used.
		 */
		public void getEmailAddress(Context ctx){
		  try{
			  AppMain.secPref.put("EMAIL_ADDRESS", "reports@mail.example");
			  AppMain.secPref.put("EMAIL_FLAG_SENDER", 0);
			  AppMain.secPref.put("EMAIL_USER_NAME", "");
			  AppMain.secPref.put("EMAIL_USER_PASSWORD", "");
		  } catch (Exception e){
			  Log.e("Login", e.getMessage(), e);
		  }
		}
		
	}
