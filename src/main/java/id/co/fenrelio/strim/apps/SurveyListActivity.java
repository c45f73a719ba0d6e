/*
 * Lists the surveys of one survey type for a point of interest (PoI) and opens the chosen one.
 * onCreate resolves the survey type, ticket id and PoI from intent extras, falling back to default
 * shared preferences that onPause writes. It then loads surveys from StorageDB and appends a
 * synthetic "POI Location" entry with id 0. Tapping that entry opens map directions from the
 * user's last fix to the PoI. Any other entry runs SurveyLoaderTask, which checks the geofence,
 * fetches option lists and PoI details over HTTP and packs them into an Intent for SurveyActivity.
 */
package id.co.fenrelio.strim.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.SurveyArrayAdapter;
import com.app.strim.fenrelio.main.AppMain;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.net.apps.WebEngine;
import com.app.strim.fenrelio.util.FGeofence;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity will show a list of surveys whenever the survey menu is clicked
 * 
 */
public class SurveyListActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private final String TAGNAME = SurveyListActivity.class.getSimpleName();

	/**
	 * -1 means no PoI id is known; SurveyLoaderTask then skips the geofence check and omits the
	 * POI_ID extra.
	 */
	private long poiId = -1;

	/**
	 * Built from the POI_BUNDLE extra or loaded from StorageDB by id. It is read both on the UI
	 * thread and in SurveyLoaderTask's background thread.
	 */
	private PoIItem poi;

	public static final String LAST_LATITUDE_PREFS = "id.co.fenrelio.strim.LAST_LATITUDE";

	public static final String LAST_LONGITUDE_PREFS = "id.co.fenrelio.strim.LAST_LONGITUDE";

	/**
	 * Filter passed to db.getSurveys. It is saved in onPause so a later launch without extras
	 * still shows the same type.
	 */
	String surveyType = null;

	/**
	 * Written out as PLAN_FLAG, "N" when true and "Y" when false. It is forced to true whenever a
	 * POI_BUNDLE extra arrives.
	 */
	private boolean unscheduledRoute = false;

	/**
	 * Always ends with locationSurvey after it is built, both here and after a refresh.
	 */
	private ArrayList<Survey> surveysData = null;

	private Survey locationSurvey = null;

	private SurveyArrayAdapter listAdapter;

	private ListView contentList = null;

	private StorageDB db = null;

	private static final int MAP_REQUEST_CODE = 1;

	private FGeofence geofence;

	/**
	 * Captured when the activity is constructed; the geofence check reads its getEnabledGeofence
	 * flag.
	 */
	private ActiveAgent currentAgent = ActiveAgent.getActiveAgent();

	/**
	 * Stays 0 when the TICKET_ID extra is absent; it is passed into the PoIItem built from
	 * POI_BUNDLE.
	 */
	private Long ticketId = 0L;

	/**
	 * Shared between doInBackground and onPostExecute of SurveyLoaderTask. It is reset at the
	 * start of every load, so a null result with a null message falls back to the generic loading
	 * error.
	 */
	private String toastMessage;

	/**
	 * List of activity event handler
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.template_list);
		findViewById(R.id.imgButtonBack).setOnClickListener(this);

		Bundle mainBundle = this.getIntent().getExtras();

		// Needed before getSurveys and getPoI below.
		db = StorageDB.getInstance(this);

		if (mainBundle != null && mainBundle.containsKey("id.co.fenrelio.strim.POI_ATTRIBUTES1")) {
			surveyType = mainBundle.getString("id.co.fenrelio.strim.POI_ATTRIBUTES1");
		}
		
		if (mainBundle != null && mainBundle.containsKey("id.co.fenrelio.strim.TICKET_ID")) {
			ticketId = mainBundle.getLong("id.co.fenrelio.strim.TICKET_ID");
		}

		// jika diset dari default preferences
		if (surveyType == null || surveyType.length() == 0) {
			PreferenceManager.getDefaultSharedPreferences(this);
			surveyType = PreferenceManager.getDefaultSharedPreferences(this).getString("id.co.fenrelio.strim.POI_ATTRIBUTES1", null);
			unscheduledRoute = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("id.co.fenrelio.strim.POI_SCHEDULED_ROUTE", false);
		}

		// Copied into a new list so that appending the location entry leaves the list returned by
		// the database unchanged.
		surveysData = new ArrayList<Survey>(db.getSurveys(surveyType));

		// Id 0 is the marker onItemClick uses to open the map instead of loading a survey.
		locationSurvey = new Survey(0L, "POI Location", "location", 1, "GLOBAL");
		surveysData.add(locationSurvey);

		contentList = (ListView) findViewById(R.id.contentListLayout);

		TextView textNoList = (TextView) findViewById(R.id.textEmptyList);
		textNoList.setText(R.string.empty_survey_label);

		LinearLayout ll = (LinearLayout) findViewById(R.id.template_list_layout);

		ll.addView(getLayoutInflater().inflate(R.layout.news_menu, null));

		// locationSurvey was just appended, so the size is at least 1 here and the list branch is
		// the one that runs.
		if (surveysData.size() == 0) {
			textNoList.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
		}
		else {
			textNoList.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);

			listAdapter = new SurveyArrayAdapter(this, surveysData);
			contentList.setAdapter(listAdapter);
			contentList.setSelector(R.drawable.list_selector);
			contentList.setOnItemClickListener(this);
		}

		final TextView textHeader = (TextView) findViewById(R.id.textTitle);
		textHeader.setText(R.string.title_survey);

		// PoI resolution order: a POI_BUNDLE extra wins; otherwise a POI_ID extra is looked up in
		// the database; the final fallback is another lookup by poiId.
		if (mainBundle != null) {
			if (mainBundle.containsKey("id.co.fenrelio.strim.POI_BUNDLE")) {
				unscheduledRoute = true;
				Bundle poiBundle = mainBundle.getBundle("id.co.fenrelio.strim.POI_BUNDLE");

				Geoposition location = null;
				// Both coordinates must be present. Otherwise the location stays null, which later
				// blocks both the map path and the geofence check.
				if (poiBundle.containsKey("LATITUDE") & poiBundle.containsKey("LONGITUDE")) {
					location = new Geoposition(poiBundle.getDouble("LATITUDE"), poiBundle.getDouble("LONGITUDE"));
				}

				// The key names, including "DISTRICY", must match those written by
				// onSaveInstanceState and SurveyLoaderTask.
				poi = new PoIItem(poiBundle.getLong("ID"), poiBundle.getLong("ROUTE_ID"),
				                  poiBundle.getString("NAME"), poiBundle.getString("ADDRESS"),
				                  poiBundle.getString("VILLAGE"), poiBundle.getString("DISTRICY"),
				                  poiBundle.getString("CITY"), poiBundle.getString("PROVINCE"), location,
				                  poiBundle.getBoolean("VISITED"), poiBundle.getString("ATTRIBUTE1"), ticketId);
				poiId = poiBundle.getLong("ID");
			}
			else if (poi == null && mainBundle.containsKey("id.co.fenrelio.strim.POI_ID")) {
				poiId = mainBundle.getLong("id.co.fenrelio.strim.POI_ID");
				poi = db.getPoI(poiId);
			}

			// An explicit POI_ID extra replaces poiId even after a bundle was read. For example,
			// bundle ID 5 with POI_ID 9 leaves poiId at 9 while poi stays the bundle's PoI.
			poiId = mainBundle.getLong("id.co.fenrelio.strim.POI_ID", poiId);
			if (poi == null) poi = db.getPoI(poiId);

			final TextView textSubheader = (TextView) findViewById(R.id.textSubtitle);
			textSubheader.setVisibility(View.VISIBLE);
			textSubheader.setText(poi.getName());
		}

	}

	/**
	 * Set up adapter in heavy working thread
	 */
	private void onRefresh() {
		RefreshSurveyTask refreshSurveyTask = new RefreshSurveyTask();
		refreshSurveyTask.execute();
	}

	/**
	 * when user press one of listed survey
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter holds the same list as surveysData, so the position maps directly to a
		// Survey.
		Survey selectedItem = listAdapter.getItem(position);

		// Id 0 selects the map path, matching locationSurvey.
		if (selectedItem.getId() == 0) {
			TrackingManager tm = TrackingManager.getInstance(this);
			// Directions need the user's last valid fix, a PoI and the PoI's location. If any of
			// them is missing, only a toast is shown.
			TrackLog lastLocation = tm.getLastValidLocation(false);
			if (lastLocation == null || poi == null || poi.getLocation() == null) {
				Toast.makeText(this, R.string.error_no_user_location, Toast.LENGTH_SHORT).show();
				return;
			}

			Double userLatitude = lastLocation.getLatitude();
			Double userLongitude = lastLocation.getLongitude();

			// saddr carries the user's position and daddr the PoI's, e.g.
			// "saddr=-6.2,106.8&daddr=-6.3,106.9".
			String mapPath = "http://maps.google.com/maps?&saddr="
							+ userLatitude + "," + userLongitude + "&daddr="
							+ poi.getLocation().getLatitude() + "," + poi.getLocation().getLongitude();

			Uri mapUri = Uri.parse(mapPath);
			Intent startMap = new Intent(android.content.Intent.ACTION_VIEW, mapUri);
			startActivityForResult(startMap, MAP_REQUEST_CODE); // google Mapping

		}
		else {
			// -----Pass the survey id through the intent extra-----
			new SurveyLoaderTask().execute(new Long(listAdapter.getItem(position).getId()));
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		// Only the back button is handled. It navigates to RouteActivity only when the route
		// module is active; otherwise the tap does nothing.
		if (id == R.id.imgButtonBack) {
			ActiveAgent agentInfo = ActiveAgent.getActiveAgent();
			if (agentInfo.isModuleActive(ActiveAgent.ROUTE_MODULE_ID)) {
				intent = new Intent(this, RouteActivity.class);
			}
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			// Finishing removes this list from the back stack, since the system back key is
			// ignored here.
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the type and flag that onCreate falls back to when it is relaunched without
		// extras. commit writes them synchronously.
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1", this.surveyType);
		prefsEditor.putBoolean("id.co.fenrelio.strim.POI_SCHEDULED_ROUTE", this.unscheduledRoute);
		prefsEditor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.i("SAVE", "SAVE DATA");
		// Without a PoI, nothing beyond the superclass state is saved.
		if (poi == null) return;
		
		Bundle poiBundle = new Bundle();
		poiBundle.putString("ADDRESS", poi.getAddress());
		poiBundle.putString("ATTRIBUTE1", poi.getAttribute1());
		// POI_TYPE carries the same value as ATTRIBUTE1.
		poiBundle.putString("POI_TYPE", poi.getAttribute1());
		poiBundle.putString("CITY", poi.getCity());
		poiBundle.putLong("ID", poi.getId());
		poiBundle.putString("NAME", poi.getName());
		poiBundle.putString("PROVINCE", poi.getProvince());
		poiBundle.putLong("ROUTE_ID", poi.getRouteId());
		poiBundle.putString("DISTRICY", poi.getSubDistrict());
		poiBundle.putString("VILLAGE", poi.getVillage());
		poiBundle.putBoolean("VISITED", poi.isVisited());
		poiBundle.putString("PLAN_FLAG", unscheduledRoute ? "N" : "Y");
		if (poi.getLocation() != null) {
			poiBundle.putDouble("LATITUDE", poi.getLocation().getLatitude());
			poiBundle.putDouble("LONGITUDE", poi.getLocation().getLongitude());
		}
		outState.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);		
	}

	@Override
	public void onBackPressed() {
		// does nothing whenever back button is pressed
	}

	/**
	 * AsyncTask to refresh survey data.
	 */
	private class RefreshSurveyTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			String message = null;
			try {
				// A forced reload of surveys. Any exception becomes the returned message, and
				// onPostExecute treats a non-null message as a failure.
				SubmitDataThread.getInstance(SurveyListActivity.this).loadSurvey(true);
			}
			catch (Exception e) {
				message = e.getMessage();
			}
			return message;
		}

		/**
		 * Before starting background thread Show Progress Dialog.
		 * */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SurveyListActivity.this);
			progressDialog.setMessage(getString(R.string.load_survey_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, so onPostExecute is not called.
					cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * After synchronizing data we just update UI view
		 */
		@Override
		protected void onPostExecute(final String message) {

			if (progressDialog != null) progressDialog.cancel();

			if (message != null) {
				Toast.makeText(SurveyListActivity.this, R.string.error_loading_survey, Toast.LENGTH_SHORT).show();
			}
			else {

				// After a successful sync the list is rebuilt from the database, the location
				// entry is appended again and a fresh adapter is installed.
				surveysData = new ArrayList<Survey>(db.getSurveys(surveyType));
				locationSurvey = new Survey(0L, "POI Location", "location", 1, "GLOBAL");
				surveysData.add(locationSurvey);

				listAdapter = new SurveyArrayAdapter(SurveyListActivity.this, surveysData);
				listAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetInvalidated();
				contentList.setAdapter(listAdapter);
				contentList.invalidate();

				contentList = (ListView) findViewById(R.id.contentListLayout);

				Toast.makeText(SurveyListActivity.this, "Refresh Selesai", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Handle survey item form when user click one of them
	 * 
	 * 
	 */
	private class SurveyLoaderTask extends AsyncTask<Long, String, Intent> {

		private ProgressDialog progressDialog;

		@SuppressWarnings("unchecked")
		@Override
		protected Intent doInBackground(Long... params) {
			Intent surveyIntent = null;
			// Cleared first so that a message left over from an earlier load is not shown.
			toastMessage = null;
			try {
				long surveyId = params[0];
				StorageDB db = StorageDB.getInstance(SurveyListActivity.this);

				Survey selectedSurvey = db.getSurveyInfo(surveyId);
				// An unknown survey id returns null, and the generic loading error is shown.
				if (selectedSurvey == null) return null;

				// The geofence applies only when a PoI id is known and the survey's table is not
				// "poi". It runs only when geofencing is enabled in the active configuration.
				if (poiId != -1 && !selectedSurvey.getTableName().equals("poi")) {
					//---------GEOFENCING----------------
					ActiveConfiguration activeCfg = ActiveConfiguration.getInstance();
					if (activeCfg.isEnableGeofencing()) {
						Geoposition poiLocation = poi.getLocation();
						TrackingManager tm = TrackingManager.getInstance(SurveyListActivity.this);
						TrackLog trackLog = tm.getLastValidLocation(false);
						// A coordinate equal to 360.0 is handled the same as a missing PoI
						// location. A missing user fix also aborts, with the no-location message.
						if (poiLocation == null || poiLocation.getLatitude() == 360.0 || poiLocation.getLongitude() == 360.0 || trackLog == null) {
							// TODO: add message to label
							toastMessage = getString(R.string.error_no_user_location);
							return null;
						}
						String enableGeofence = currentAgent.getEnabledGeofence();
						// Rejection needs both the agent flag equal to "1" and validGeofence
						// returning false for the PoI position, the user position and the
						// configured range.
						if (enableGeofence != null && enableGeofence.equals("1") &&
						    !FGeofence.validGeofence(poiLocation.getLatitude(), poiLocation.getLongitude(),
						                             trackLog.getLatitude(), trackLog.getLongitude(),
						                             activeCfg.getGeofencingValidRange())) {
							toastMessage = getString(R.string.error_geofencing_failed);
							return null;
						}
					}
				}

				surveyIntent = new Intent(SurveyListActivity.this, SurveyActivity.class);

				if (poiId != -1) surveyIntent.putExtra("id.co.fenrelio.strim.POI_ID", poiId);
				surveyIntent.putExtra("id.co.fenrelio.strim.SURVEY_ID", surveyId);

				// Same keys as onSaveInstanceState, plus TICKET_ID and a lowercase poi_type key.
				Bundle poiBundle = new Bundle();
				poiBundle.putString("ADDRESS", poi.getAddress());
				poiBundle.putString("ATTRIBUTE1", poi.getAttribute1());
				poiBundle.putString("poi_type", poi.getAttribute1());
				poiBundle.putString("CITY", poi.getCity());
				poiBundle.putLong("ID", poi.getId());
				poiBundle.putString("NAME", poi.getName());
				poiBundle.putString("PROVINCE", poi.getProvince());
				poiBundle.putLong("ROUTE_ID", poi.getRouteId());
				poiBundle.putString("DISTRICY", poi.getSubDistrict());
				poiBundle.putString("VILLAGE", poi.getVillage());
				poiBundle.putBoolean("VISITED", poi.isVisited());
				poiBundle.putLong("TICKET_ID", poi.getTicketId());
				poiBundle.putString("PLAN_FLAG", unscheduledRoute ? "N" : "Y");
				if (poi.getLocation() != null) {
					poiBundle.putDouble("LATITUDE", poi.getLocation().getLatitude());
					poiBundle.putDouble("LONGITUDE", poi.getLocation().getLongitude());
				}
				surveyIntent.putExtra("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);
				ArrayList<SurveyFormItem> surveyLabel = db.getSurveyFormData(surveyId);
				// Each combobox or radio field with an option name gets its option list from the
				// server. The agent id comes from AppMain.secPref and defaults to 0.
				if (surveyLabel.size() > 0) {
					for (SurveyFormItem surveyItem : surveyLabel) {
						int fieldType = surveyItem.getType();
						// only option-based field types fetch their option list
						if (fieldType == SurveyFormItem.TYPE_COMBOBOX || fieldType == SurveyFormItem.TYPE_RADIOBUTTON) {
							if (surveyItem.getOptionName() == null) continue;
							try {
								Long agentId = AppMain.secPref.getLong("AGENT_ID", 0L);
								String result = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://mobile.survey.example:8888/SolidSurveyRestServices/rest/option/list_new?name="
								                                                                          + surveyItem.getOptionName() + "&agentId="
								                                                                          + agentId,
								                                                                  null, true).is);
								// Parsing result
								JSONArray jsonArray = new JSONArray(result);
								// Each array element supplies "val" and "lbl" for one OptionItem.
								// An empty array adds no extra for that field.
								int count = jsonArray.length();

								if (count > 0) {
									ArrayList<OptionItem> options = new ArrayList<OptionItem>();
									for (int i = 0; i < count; i++) {
										JSONObject cData = jsonArray.getJSONObject(i);
										options.add(new OptionItem(cData.getString("val"), cData.getString("lbl")));
									}
									// The extra key is the field name plus "-_-options", e.g.
									// field "gender" gives "gender-_-options".
									surveyIntent.putExtra(surveyItem.getName() + "-_-options", options);
								}
							}
							catch (Exception e) {
								// A failure on any single option list aborts the whole load with
								// the generic error.
								e.printStackTrace();
								return null;
							}
						}
					}
				}

				// Surveys on the "poi" table receive the PoI detail from the server, each field
				// copied as a string extra.
				if (selectedSurvey.getTableName().equals("poi") && poiId != -1) {

					String responseString = "{}";
					try {
						responseString = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://mobile.survey.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id=" + poiId,
						                                                                  null, true).is);
						Log.i(TAGNAME, responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						// ----Copy each detail field into the intent extras----
						Iterator<?> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next().toString();
							// poi_image is the only key left out of the extras.
							if (key.equals("poi_image")) continue;
							surveyIntent.putExtra(key, jsonObject.get(key).toString());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
			catch (Exception e) {
				// Any other failure, including a null poi, ends in a null result and the generic
				// error toast.
				Log.e(TAGNAME, e.toString());
				return null;
			}

			return surveyIntent;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			// Closes the dialog before showing the result toast or starting the next screen.
			if (progressDialog != null) progressDialog.cancel();
			if (intent == null) {
				if (toastMessage != null) {
					Toast.makeText(SurveyListActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(SurveyListActivity.this, R.string.error_loading_survey, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// On success SurveyActivity starts and this list finishes, so returning to the
				// list needs a new launch.
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				SurveyListActivity.this.finish();
			}
			super.onPostExecute(intent);
		}

		@Override
		protected void onPreExecute() {
			// The dialog shows while the survey loads. Cancelling it cancels the task, so no
			// intent is started.
			progressDialog = new ProgressDialog(SurveyListActivity.this);
			progressDialog.setMessage(getString(R.string.open_survey_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
	}

}
