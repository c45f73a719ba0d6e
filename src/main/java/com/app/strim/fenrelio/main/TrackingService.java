/*
 * Runs background work driven by two repeating alarms: STRIM.TRACKING_WAKE starts a GPS request
 * and sends tracking data, and REFRESH_TICKET asks the server for open tickets. Requests go
 * through RestService with this service as its listener, and onTaskCompleted stores the replies in
 * StorageDB and broadcasts reloads. A ticket reply sends SEND_TRX_SPAREPART, which posts the
 * spare-part transactions still INPROGRESS, and the reply to that post marks the successful ones
 * SENT. Receivers are registered in onCreate and onStartCommand and unregistered in onDestroy.
 */
package com.app.strim.fenrelio.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Sparepart;
import id.co.fenrelio.strim.model.apps.Ticket;
import id.co.fenrelio.strim.model.apps.TicketDetail;
import id.co.fenrelio.strim.model.apps.TicketPartResponse;
import id.co.fenrelio.strim.model.apps.TrxSparepart;
import id.co.fenrelio.strim.net.apps.RestService;
import id.co.fenrelio.strim.util.apps.StrimLocationListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingService extends Service implements
		RestService.OnTaskCompleted, SystemParam {

	private AlarmManager alarmmanager;
	private LocationManager locationManager;
	private final String TAGNAME = "TrackingService";
	/**
	 * Current location listener; the previous one is cancelled before each tracking wake creates a
	 * new one.
	 */
	private StrimLocationListener listener = null;
	private IntentFilter filter = new IntentFilter("STRIM.TRACKING_WAKE");

	/**
	 * Static, so each PendingIntent is created once per process in setAlarm and reused by later
	 * service instances.
	 */
	static PendingIntent trackPIntent;
	static PendingIntent ticketPIntent;
	/**
	 * These actions must match the filters of trackingReceiver and refreshTicket, which receive
	 * the alarm broadcasts.
	 */
	Intent trackingIntent = new Intent("STRIM.TRACKING_WAKE");
	Intent ticketIntent = new Intent("REFRESH_TICKET");
	/**
	 * Its listener is set to this service in onCreate.
	 */
	private RestService rest = new RestService();
	private StorageDB dao = null;

	public TrackingService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// BroadcastReveiver to receive the event of Local Alarm Manager
	BroadcastReceiver trackingReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			try {

				if (listener != null)
					listener.cancel();

				Log.e(TAGNAME, "Tracking progress running..");
				//
				// Request location update
				//
				listener = new StrimLocationListener(TrackingService.this,
						locationManager, true);
				// GPS updates with a minimum of 3000 ms and 50 metres between fixes.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 3000, 50, listener);
				
				

				// Tracking data is sent straight after the request, without waiting for the new
				// listener's first fix.
				SubmitDataThread.getInstance(TrackingService.this)
						.sendTracking();

			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};

	BroadcastReceiver refreshTicket = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				Log.e(TAGNAME, "get Ticket...");
				// Body for an open-ticket query: agentId from secure preferences (0 when unset),
				// status OPEN and lastTicket 0.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("agentId",
						AppMain.secPref.getLong("AGENT_ID", 0));
				jsonObject.put("ticketStatus", "OPEN");
				jsonObject.put("lastTicket", 0);

				// onTaskCompleted handles the reply by matching the action name ACTION_GET_TICKET.
				rest.restRequestService(context,
						"TICKET", "ACTION_GET_TICKET",
						jsonObject, TAGNAME,
						null, null);
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};

	BroadcastReceiver refreshSparePart = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				Log.e(TAGNAME, "get Sparepart...");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("agentId",
						AppMain.secPref.getLong("AGENT_ID", 0));

				rest.restRequestService(context,
						"SPAREPART", "ACTION_GET_SPAREPART",
						jsonObject, TAGNAME,
						null, null);
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};

	/**
	 * Posts the agent name, date and point from the intent's extras. A missing extra is null, and
	 * JSONObject.put with a null value leaves that key out.
	 */
	BroadcastReceiver autoSendEmail = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {

				String agentName = intent.getStringExtra("agentName");
				String datetime = intent.getStringExtra("datetime");
				String poi = intent.getStringExtra("poi");

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("petugas", agentName);
				jsonObject.put("datetime", datetime);
				jsonObject.put("poi", poi);

				rest.restRequestService(context,
						"METHOD_SEND_EMAIL", 
						"ACTION_SEND_EMAIL" , jsonObject,
						TAGNAME, null, null);

			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};

	
	BroadcastReceiver sendSparepart = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {

				Log.e(TAGNAME, "proces sendSparepart...");
				JSONObject jsonObject = new JSONObject();
				JSONArray data = new JSONArray();
				
				// Only transactions still INPROGRESS for the current agent are collected.
				ArrayList<TrxSparepart> tkt_part_list = dao.getTrxSparePartList(
						"INPROGRESS",
						AppMain.secPref.getLong("AGENT_ID", 0));

				// Nothing is posted when no transactions are pending.
				if (tkt_part_list != null && tkt_part_list.size() > 0) {
					for (TrxSparepart s : tkt_part_list) {
						JSONObject item = new JSONObject();
						item.put("agentId",
								AppMain.secPref.getLong("AGENT_ID",
										0));
						item.put("poiId", s.getPoiId());
						item.put("partId", s.getPartId());
						item.put("partQty", s.getQty());
						item.put("partPrice", s.getPrice());
						item.put("trxId", s.getTrxId());
						item.put("ticketId", s.getTicketId());
						// Logs the coordinates of each transaction before they are added to the
						// request.
						Log.e(TAGNAME, "LATITUDE => " + s.getLatitude() + ", LONGITUDE " + s.getLongitude());
						item.put("latitude", s.getLatitude());
						item.put("longitude", s.getLongitude());
						item.put("transdate", s.getCreatedDate());

						data.put(item);
					}

					// All pending transactions go out in one request as the data array.
					jsonObject.put("data", data);

					rest.restRequestService(context,
							"SPAREPART", "ACTION_SEND_SPAREPART", jsonObject,
							TAGNAME, null, null);
				}

			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		Settings.System.putInt(getContentResolver(),
				Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_NEVER);

		ContextCompat.registerReceiver(this, trackingReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		ContextCompat.registerReceiver(this, refreshTicket, new IntentFilter(
				"REFRESH_TICKET"), ContextCompat.RECEIVER_NOT_EXPORTED);

		ContextCompat.registerReceiver(this, refreshSparePart,
				new IntentFilter("REFRESH_SPAREPART"),
				ContextCompat.RECEIVER_NOT_EXPORTED);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Must be set before any request is made so that replies reach onTaskCompleted.
		rest.listener = this;
		dao = StorageDB.getInstance(getApplicationContext());

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	/**
	 * Registers the receivers and reschedules both alarms on every start. START_NOT_STICKY means
	 * the system does not recreate the service after killing it unless a new start command is
	 * pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {

			ContextCompat.registerReceiver(this, trackingReceiver, filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);

			ContextCompat.registerReceiver(this, refreshSparePart, new IntentFilter(
					"REFRESH_SPAREPART"), ContextCompat.RECEIVER_NOT_EXPORTED);

			ContextCompat.registerReceiver(this, refreshTicket, new IntentFilter(
					"REFRESH_TICKET"), ContextCompat.RECEIVER_NOT_EXPORTED);

			// sendSparepart and autoSendEmail are registered only here, not in onCreate.
			ContextCompat.registerReceiver(this, sendSparepart, new IntentFilter(
					"SEND_TRX_SPAREPART"), ContextCompat.RECEIVER_NOT_EXPORTED);

			ContextCompat.registerReceiver(this, autoSendEmail, new IntentFilter(
					"AUTO_SEND_EMAIL"), ContextCompat.RECEIVER_NOT_EXPORTED);

			setAlarm();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Schedules both repeating alarms, with their first broadcast due immediately. For example,
	 * with a tracking interval of 60 the tracking alarm repeats every 60000 ms, and with
	 * sendingPeriod 120 the ticket alarm repeats every 180000 ms.
	 */
	private void setAlarm() {
		try {
			Log.e(TAGNAME,
					"onStartCommand SET ALARM  CALLL................................");
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// Interval in seconds; it defaults to 60 when the preference is missing.
			int delay = pref.getInt("id.co.fenrelio.strim.PREFS_TRACK_INTERVAL",
					60);
			Log.e(TAGNAME, "Interval service " + delay);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// sendingPeriod plus 60 seconds, capped at 180. For example, 60 gives 120 seconds,
			// while 120 (the default) and 300 both give 180 seconds.
			int ticketDelay = AppMain.secPref.getInt("sendingPeriod", 120) + 60;
			if (ticketDelay > 180) {
				ticketDelay = 180;
			}

			// Both requests use code 0, but their intents have different actions, so they stay two
			// separate PendingIntents. Android 12 and later require a mutability flag, hence
			// FLAG_IMMUTABLE.
			if (trackPIntent == null)
				trackPIntent = PendingIntent.getBroadcast(this, 0,
						trackingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			if (ticketPIntent == null)
				ticketPIntent = PendingIntent.getBroadcast(this, 0,
						ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

				// Setting a repeating alarm again with the same PendingIntent replaces the earlier
				// one, so repeated starts do not stack alarms. ELAPSED_REALTIME_WAKEUP wakes the
				// device to deliver the broadcast.
				alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), (1000 * delay),
						trackPIntent);

				alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), (1000 * ticketDelay),
						ticketPIntent);

			} else {

				alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), 1000 * delay,
						trackPIntent);
				alarmmanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), 1000 * ticketDelay,
						ticketPIntent);
			}
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy() {

		if (trackingReceiver != null)
			unregisterReceiver(trackingReceiver);

		if (refreshSparePart != null)
			unregisterReceiver(refreshSparePart);

		if (refreshTicket != null)
			unregisterReceiver(refreshTicket);

		if (autoSendEmail != null)
			unregisterReceiver(autoSendEmail);

		if (sendSparepart != null)
			unregisterReceiver(sendSparepart);

		// Stops the last location listener so that no GPS updates outlive the service.
		if (listener != null) {
			listener.cancel();
		}

		Toast.makeText(getApplicationContext(), "Service tracking stop..", Toast.LENGTH_SHORT).show();
		Log.e(TAGNAME, "Service stopped");

		super.onDestroy();
	}

	/**
	 * Dispatches on the reply's action field. Data is stored only when RestService.status is
	 * SUCCESS and data is non-empty. RELOAD_TICKET is broadcast after every reply that gets past
	 * the cast and the action read, whatever its status.
	 */
	@Override
	public void onTaskCompleted(Object responseObject) {

		try {
			JSONObject jsonObject = (JSONObject) responseObject;

			String action = jsonObject.getString("action");
			String jsonData = null;
			if (jsonObject.has("data"))
				jsonData = jsonObject.getString("data");

			// RestService.status is a static field read here, not a value taken from this reply
			// object.
			if (RestService.status.equalsIgnoreCase("SUCCESS")
					&& jsonData != null && jsonData.length() != 0) {
				if (action.equalsIgnoreCase("ACTION_GET_TICKET")) {

					JSONArray jsonArray = new JSONArray(jsonData);
					Ticket ticket = null;

					// Open tickets are deleted before the new list is saved, so the stored open
					// set follows the server's list.
					dao.deleteTicketByStatus("OPEN");

					Log.e(TAGNAME, "ticket Save...");
					for (int i = 0; i < jsonArray.length(); i++) {

						ticket = new ObjectMapper().readValue(jsonArray
								.get(i).toString(), Ticket.class);

						// A ticket whose id is already stored, for example one saved earlier under
						// another status, is skipped rather than added twice.
						if (dao.getTicket(ticket.ticketId) == null) {
							dao.addTicket(ticket);
							Log.e(TAGNAME, "ticket add ..." + ticket.ticketDesc);
						}

						ticket = null;
					}

					//
					// Proses pengiriman yang masih berstatus in progress
					//
					sendBroadcast(new Intent("SEND_TRX_SPAREPART"));

				} else if (action.equalsIgnoreCase("ACTION_GET_SPAREPART")) {
					JSONArray jsonArray = new JSONArray(jsonData);
					Sparepart part = null;

					// The whole spare-part catalogue is replaced, and RELOAD_SPAREPART below tells
					// screens to reread it.
					dao.deleteSparepartAll();

					for (int i = 0; i < jsonArray.length(); i++) {

						part = new ObjectMapper().readValue(jsonArray.get(i)
								.toString(), Sparepart.class);

						dao.addSparePart(part);

						part = null;
					}

					sendBroadcast(new Intent("RELOAD_SPAREPART"));

				} else if (action.equalsIgnoreCase("ACTION_GET_TICKET_DETAIL")) {
					JSONArray jsonArray = new JSONArray(jsonData);
					TicketDetail ticketDetail = null;

					for (int i = 0; i < jsonArray.length(); i++) {
						ticketDetail = new ObjectMapper().readValue(jsonArray
								.get(i).toString(), TicketDetail.class);
					}
				} else if (action.equalsIgnoreCase("ACTION_SEND_SPAREPART")) {
					JSONArray jsonArray = new JSONArray(jsonData);
					TicketPartResponse tkt_part = null;

					for (int i = 0; i < jsonArray.length(); i++) {
						tkt_part = new ObjectMapper().readValue(jsonArray
								.get(i).toString(), TicketPartResponse.class);

						// Only rows reported SUCCESS are marked SENT; the rest stay INPROGRESS and
						// are posted again after the next ticket refresh.
						if (tkt_part.getStatus().equals("SUCCESS")) {
							dao.updateStatusTrxSparePart(
									"SENT",
									tkt_part.getTrxId());

							Thread.sleep(10);

						}
					}

				} else if (action.equalsIgnoreCase("ACTION_SEND_EMAIL")) {
					Log.e(TAGNAME, "Sukses kirim email");
				}

			}

			// Screens are told to reread tickets even when the reply failed or held no data.
			sendBroadcast(new Intent("RELOAD_TICKET"));

		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

}
