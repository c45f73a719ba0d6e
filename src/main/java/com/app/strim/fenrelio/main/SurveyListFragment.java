/*
 * Lists the surveys available for a point of interest and opens the one chosen. onActivityCreated
 * reads the fragment arguments, falling back to default shared preferences saved by onPause. It
 * then builds either the regular survey list plus a location entry, or the SLA survey list for
 * ticket visits. setContent binds that list and rebuilds the current PoIItem from the arguments or
 * from StorageDB. Tapping the location entry opens a maps route; any other entry runs
 * SurveyLoaderTask, which checks for a mock location and the geofence, gathers option lists and
 * POI detail from the web service, and hands a configured SurveyFragment to MainActivity.
 */
package com.app.strim.fenrelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.SurveyArrayAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MasterConfig;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.net.apps.NotAuthenticatedException;
import id.co.fenrelio.strim.net.apps.ResponseCodeException;
import id.co.fenrelio.strim.net.apps.WebEngine;
import com.app.strim.fenrelio.util.FGeofence;
import id.co.fenrelio.strim.util.apps.TrackingManager;
import id.co.fenrelio.strim.util.apps.Util;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle callbacks and the two AsyncTasks, so values set on the
 * UI thread (poi, poiId, tempLocation, poiPlan) are what the background loader reads.
 */
@SuppressLint("NewApi")
public class SurveyListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SystemParam, LocationListener {
	public static final String LAST_LATITUDE_PREFS = "id.co.fenrelio.strim.LAST_LATITUDE";
	public static final String LAST_LONGITUDE_PREFS = "id.co.fenrelio.strim.LAST_LONGITUDE";
	/**
	 * Request code for the maps route activity started from onItemClick.
	 */
	private static final int MAP_REQUEST_CODE = 1;
	private Activity activity;
	private Bundle bundle;
	private final String TAGNAME = "SurveyListFragment";
	private ListView contentList;
	private FGeofence geofence;
	/**
	 * -1 means no POI is selected; SurveyLoaderTask then skips the geofence check and leaves
	 * POI_ID out of the survey arguments.
	 */
	private long poiId = -1;
	private PoIItem poi;
	private ArrayList<PoIItem> poiList = null;
	private StorageDB db;
	private SurveyArrayAdapter listAdapter;
	public LocationManager locationManager;
	public Criteria criteria;
	public String bestProvider;
	public double latitude;
	public double longitude;
	String surveyType = null;
	 /**
	  * "N" makes the loader read the POI from master data via getMasterDataPoi; any other value
	  * reads it through getPoiByPoiId. onActivityCreated overwrites this default from the
	  * arguments.
	  */
	 String poiPlan = "Y";
	 /**
	  * Request code for the system location settings screen opened from the GPS-disabled dialog.
	  */
	 private final int GPS_SETTING_REQUEST_ID = 1002;
	 /**
	  * Set to true whenever the arguments carry a POI bundle. It is persisted in onPause and
	  * written inverted as PLAN_FLAG by onSaveInstanceState.
	  */
	 private boolean unscheduledRoute = false;
	 /**
	  * Written by SurveyLoaderTask.doInBackground and read by onPostExecute to explain why no
	  * fragment was returned.
	  */
	 private String toastMessage;
	 private ArrayList<Survey> surveysData = null;
	 private Survey locationSurvey = null;
	 /**
	  * 0 means no specific ticket, which loads every SLA survey instead of filtering by ticket
	  * type.
	  */
	 private Long ticketId = 0l;
	 /**
	  * "N" selects the regular survey list; any other value selects SLA surveys.
	  */
	 private String poiTicket = "N";
	 private String poiTicketType = null;
	 /**
	  * Last known fix captured on the UI thread in onItemClick before the loader starts; when it
	  * is null, the loader stops.
	  */
	 Location tempLocation = null;
	 boolean isMock = false;
	 /**
	  * SDK level parsed once at view creation; it picks the mock-location detection method in
	  * SurveyLoaderTask.
	  */
	 private int api;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			this.activity=getActivity(); 
			view = inflater.inflate(R.layout.listview_main, container, false);
			setHasOptionsMenu(true);
			// Build.VERSION.SDK is a string, so it is parsed to an int for the comparisons with
			// Build.VERSION_CODES.
			api=Integer.valueOf(android.os.Build.VERSION.SDK);
			// Prompts the user when GPS is off, before any survey can be opened.
			checkGpsEnable();
		} catch (Exception e) {
			// Any failure here is only logged, and the returned view may then be null.
			Log.e(TAGNAME, e.getMessage(), e);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			db = StorageDB.getInstance(activity);
			
			// Arguments are required; without them the getString call below throws, the catch logs
			// it, and the list is never loaded.
			bundle = getArguments();
			surveyType = bundle.getString("id.co.fenrelio.strim.POI_ATTRIBUTES1");
			poiPlan = bundle.getString("id.co.fenrelio.strim.POI_PLAN");
			poiTicket = bundle.getString("id.co.fenrelio.strim.POI_TICKET");
			ticketId = bundle.getLong("id.co.fenrelio.strim.TICKET_ID");
			poiTicketType = bundle.getString("id.co.fenrelio.strim.POI_TICKET_TYPE");
			
			((TextView) activity.findViewById(R.id.textTitle)).setText(R.string.title_survey);
			
			// When the arguments carry no survey type, the type and route flag saved by onPause
			// are restored instead.
			if (surveyType == null || surveyType.length() == 0) {
				PreferenceManager.getDefaultSharedPreferences(activity);
				surveyType = PreferenceManager.getDefaultSharedPreferences(activity).getString("id.co.fenrelio.strim.POI_ATTRIBUTES1", null);
				unscheduledRoute = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("id.co.fenrelio.strim.POI_SCHEDULED_ROUTE", false);
			}
			
			// poiTicket comes straight from the arguments, so a missing key throws here. Regular
			// visits get the surveys for the type plus a synthetic entry with id 0, which
			// onItemClick treats as the map route.
			if(poiTicket.equals("N")) {
				Log.e(TAGNAME," poiTicket "+poiTicket);
				surveysData = new ArrayList<Survey>(db.getSurveys(surveyType));
				locationSurvey = new Survey(0, "POI Location", "location", 1, "GLOBAL");
				surveysData.add(locationSurvey);
			} else {
				Log.e(TAGNAME,"poiTicketType "+poiTicketType+" - "+ticketId);
				// A real ticket filters SLA surveys by its type; ticketId 0 loads them all.
				if(ticketId != 0l) {
					surveysData = db.getSurveySla(poiTicketType);
				} else {
					surveysData = db.getSurveySlaAll();
				}
			}
			
			db = StorageDB.getInstance(activity);
			// The list view is looked up through the activity, which only works once onCreateView
			// has inflated the layout.
			contentList = (ListView) getActivity().findViewById(R.id.listview);
			
			setContent();
			setHasOptionsMenu(true);
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			setContent();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
		
	}

	/**
	 * Binds surveysData to the list, hiding it when empty, then resolves poi from the arguments.
	 * The adapter is created only once, so repeated onResume calls reuse it until
	 * RefreshSurveyTask replaces it.
	 */
	private void setContent() {
		try {

			contentList.setVisibility(ListView.VISIBLE);

			if (surveysData == null || surveysData.size() == 0) {
				contentList.setVisibility(ListView.GONE);

			} else {
				if (listAdapter == null) {
					listAdapter = new SurveyArrayAdapter(getActivity(), surveysData);
					listAdapter.notifyDataSetChanged();
				}
				contentList.setAdapter(listAdapter);
				contentList.invalidate();
				contentList.setOnItemClickListener(this);

				// A full POI bundle takes precedence; the POI_ID branch only builds a POI when
				// none has been set yet.
				if (bundle != null) {
					if (bundle.containsKey("id.co.fenrelio.strim.POI_BUNDLE")) {
						unscheduledRoute = true;
						Bundle poiBundle = bundle.getBundle("id.co.fenrelio.strim.POI_BUNDLE");

						Geoposition location = null;
						if (poiBundle.containsKey("LATITUDE") & poiBundle.containsKey("LONGITUDE")) {
							location = new Geoposition(poiBundle.getDouble("LATITUDE"), poiBundle.getDouble("LONGITUDE"));
						}
						
						Log.e(TAGNAME,"Data LatLong : "+poiBundle.getDouble("LATITUDE")+" "+poiBundle.getDouble("LATITUDE")+
								" POI ID "+poiBundle.getLong("ID"));
						
						this.poiId = poiBundle.getLong("ID");
						
						poi = new PoIItem(poiBundle.getLong("ID"), poiBundle.getLong("ROUTE_ID"), poiBundle.getString("NAME"), poiBundle.getString("ADDRESS"),
								poiBundle.getString("VILLAGE"), poiBundle.getString("DISTRICY"), poiBundle.getString("CITY"), poiBundle.getString("PROVINCE"),
								location, poiBundle.getBoolean("VISITED"), poiBundle.getString("ATTRIBUTE1"),ticketId);
						
						// A 0,0 coordinate pair counts as missing, so coordinates come from master
						// data first and otherwise from the locally stored POI.
						if(poiBundle.getDouble("LATITUDE") == 0 && poiBundle.getDouble("LONGITUDE") == 0) {
							MasterPoi masterPoi = db.getMasterDataPoi(poiId);
							
							if(masterPoi!=null)
							{
								poi.setLon(masterPoi.getLon());
								poi.setLat(masterPoi.getLat());
							}
							else
							{
								PoIItem storedPoi=db.getPoI(poiId);
								
								poi.setLon(storedPoi.getLon());
								poi.setLat(storedPoi.getLat());
							}
						} else {
							poi.setLon(poiBundle.getDouble("LONGITUDE"));
							poi.setLat(poiBundle.getDouble("LATITUDE"));
						}
					} else if (poi == null && bundle.containsKey("id.co.fenrelio.strim.POI_ID")) {
						poiId = bundle.getLong("id.co.fenrelio.strim.POI_ID");
						
						MasterPoi masterPoi = db.getMasterDataPoi(poiId);
						poi = new PoIItem();
						
						if(masterPoi.getLon()!=null)
							poi.setLon(masterPoi.getLon());
						if(masterPoi.getLat()!=null)
							poi.setLat(masterPoi.getLat());

						if (poi.getLocation() == null) {
							Geoposition pos = new Geoposition(poi.getLat(), poi.getLon());
							poi.setLocation(pos);
						}
					}

					// The POI_ID key always has the last word; Bundle.getLong yields 0 when that
					// key is absent, so poiId then becomes 0.
					poiId = bundle.getLong("id.co.fenrelio.strim.POI_ID");
				}
			}
		} catch (Exception e) {
			// Only the message is logged here, not the stack trace.
			Log.e(TAGNAME, e.getMessage());
		}
	}

	/**
	 * Entry id 0 opens maps directions from the last tracked position to poi, which needs both a
	 * tracked position and a resolved poi. Every other entry captures a fix and starts
	 * SurveyLoaderTask.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listAdapter.getItem(position).getId() == 0) {
			
			TrackLog tLog = TrackingManager.getInstance(activity).getLastValidLocation(false);
			
			Double startLat = tLog.getLatitude();
			Double startLong = tLog.getLongitude();
			
			double desLat = poi.getLat();
			double desLong = poi.getLon();
			String uri = "http://maps.google.com/maps?&saddr=" + startLat + "," + startLong + "&daddr=" + desLat + "," + desLong;

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			startActivityForResult(intent, MAP_REQUEST_CODE);
		} else {
			
			// getLocation assigns locationManager, which the next line needs.
			getLocation();
			// GPS is tried first; the network provider is the fallback when GPS has no last known
			// fix.
			tempLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (tempLocation == null) {
				tempLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			new SurveyLoaderTask().execute(listAdapter.getItem(position).getId());
		}

	}

	/**
	 * Persists the survey type and route flag so that onActivityCreated can restore them when the
	 * arguments lack a type.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1", surveyType);
		editor.putBoolean("id.co.fenrelio.strim.POI_SCHEDULED_ROUTE", unscheduledRoute);
		editor.commit();
	}

	/**
	 * Packs poi using the same keys that setContent reads from a POI bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("SAVE", "SAVE DATA");
		if (poi != null) {
			Bundle poiBundle = new Bundle();
			poiBundle.putString("ADDRESS", poi.getAddress());
			poiBundle.putString("ATTRIBUTE1", poi.getAttribute1());
			poiBundle.putString("POI_TYPE", poi.getAttribute1());
			poiBundle.putString("CITY", poi.getCity());
			poiBundle.putLong("ID", poi.getId());
			poiBundle.putString("NAME", poi.getName());
			poiBundle.putString("PROVINCE", poi.getProvince());
			poiBundle.putLong("ROUTE_ID", poi.getRouteId());
			poiBundle.putString("DISTRICY", poi.getSubDistrict());
			poiBundle.putString("VILLAGE", poi.getVillage());
			poiBundle.putBoolean("VISITED", poi.isVisited());
			// Inverted flag: an unscheduled route is saved as "N" and a scheduled one as "Y".
			poiBundle.putString("PLAN_FLAG", unscheduledRoute ? "N" : "Y");
			poiBundle.putLong("TICKET_ID", ticketId);

			// Coordinates are written only when the POI has a location object.
			if (poi.getLocation() != null) {
				poiBundle.putDouble("LATITUDE", poi.getLocation().getLatitude());
				poiBundle.putDouble("LONGITUDE", poi.getLocation().getLongitude());
			}
			outState.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh action re-downloads the survey definitions and rebuilds the list.
		if (item.getItemId() == R.id.action_refresh) {
			new RefreshSurveyTask().execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Downloads survey definitions off the UI thread. It returns null on success and the exception
	 * message on failure, so any non-null result means an error.
	 */
	private class RefreshSurveyTask extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		@Override
		protected String doInBackground(String... params) {
			try {
				SubmitDataThread.getInstance(activity).loadSurvey(true);
				
				return null;
			} catch (Exception e) {
				return e.getMessage();
			}
			 
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(getString(R.string.load_survey_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and AsyncTask then calls onCancelled
					// instead of onPostExecute.
					RefreshSurveyTask.this.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if(result!=null)
			{
				Toast.makeText(activity, R.string.error_loading_survey, Toast.LENGTH_SHORT).show();
			} else {
				// Rebuilds the regular list including the id 0 location entry, and replaces the
				// adapter so that setContent keeps the new one.
				surveysData = new ArrayList<Survey>(db.getSurveys(surveyType));
				locationSurvey = new Survey(0, "POI Location", "location", 1, "GLOBAL");
				surveysData.add(locationSurvey);
				listAdapter = new SurveyArrayAdapter(getActivity(), surveysData);
				contentList.setVisibility(ListView.VISIBLE);
				listAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetInvalidated();
				contentList.setAdapter(listAdapter);
				contentList.invalidate();
				Toast.makeText(activity, "Refresh Selesai", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Validates the visit and builds the survey screen in the background. It returns a
	 * SurveyFragment with its arguments, or null with toastMessage set to say why. The steps run
	 * in order: POI lookup, mock check, geofence, arguments, option lists, POI detail.
	 */
	class SurveyLoaderTask extends AsyncTask<Long, String, Fragment> {
		private ProgressDialog progressDialog;

		@Override
		protected Fragment doInBackground(Long... params) {
			SurveyFragment result = null;
			Bundle bundle = new Bundle();
			// Cleared so that a message from an earlier run is not shown again.
			toastMessage = null;
			PoIItem poiRemote = null;
			MasterPoi masterRemote=null;
			boolean isAllow = false;
			long surveyId;
			String agent_name = AppMain.secPref.getString("AGENT_NAME", "");
			try {
				surveyId = params[0];
				StorageDB db = StorageDB.getInstance(activity);
				Survey survey = db.getSurveyInfo(surveyId);
				String namePoi=null;
				
				// Master data is used for unplanned visits and the planned POI otherwise. A null
				// lookup throws here, is caught below, and ends in the generic error toast.
				if(poiPlan.equalsIgnoreCase("N"))
				{
					masterRemote=db.getMasterDataPoi(poiId);
					namePoi=masterRemote.getName();
				}
				else
				{
					poiRemote =db.getPoiByPoiId(poiId);
					namePoi=poiRemote.getName();
				}
				
				// Without a fix captured in onItemClick, the loader stops with a fixed wait
				// message.
				if(tempLocation != null)
				{
					// Location.isFromMockProvider only exists from API 18 (JELLY_BEAN_MR2), so
					// older devices use Util.getDetectFake.
					if(api<Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						isMock = Util.getDetectFake(getActivity());
					} else if(api>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
						isMock = tempLocation.isFromMockProvider();
					}	
				} else {
					toastMessage = "Anda baru merubah ke System GPS Provide. Mohon ditunggu dalam 10 detik.";					
					return null; 
				}
									
				// A mock location broadcasts the agent name, the current timestamp and the POI
				// name, then refuses to open the survey.
				if(isMock) {
					Log.e("FAKE GPS :: ","Found FAKE GPS "+isMock);
					Intent i = new Intent("AUTO_SEND_EMAIL");
		        	i.putExtra("agentName", agent_name);
		        	i.putExtra("datetime", SystemParam.yyyyMMddHHmmss.format(new Date()));
		        	i.putExtra("poi", namePoi);
		        	getActivity().sendBroadcast(i);
		        	toastMessage = getString(R.string.error_fake_gps);
		        	return null;
				} 
				
				if (survey != null) {
					
					// Without master config 1 the geofence stays disabled; with it, geo_max
					// replaces the default accuracy of 250.
					MasterConfig masterConfig = db.getMasterConfig(1);
					
					boolean enable_geo=false;
					int accuracy = 250;
					if(masterConfig!=null) {
						enable_geo=true;
						accuracy = masterConfig.getGeo_max();
					}
					
					Double radius = Double.parseDouble(String.valueOf(accuracy));
					
					// The geofence applies only to non-"poi" surveys that have a selected POI, and
					// only when the config's enable_geo equals 1.
					if (poiId != -1 && !survey.getTableName().equals("poi") && poi != null && enable_geo && masterConfig.getEnable_geo() == 1) {
						
						TrackLog tLog = TrackingManager.getInstance(activity).getLastValidLocation(false);
						// 360 marks a missing coordinate, the same default that saveArray writes.
						// A missing tracked position also stops the load.
						if (poi == null || poi.getLon() == null || poi.getLat() == null || 
								poi.getLat() == 360 || poi.getLon() == 360 || tLog == null) {
							
							toastMessage = getString(R.string.error_no_user_location);
							return null;
							
						} else {							
							
							if (enable_geo) {
								// The configured accuracy is passed as the allowed limit between
								// the POI and the last tracked position.
								isAllow = FGeofence.validGeofence(poi.getLat(), poi.getLon(), tLog.getLatitude(), tLog.getLongitude(), accuracy);
								
								if (!isAllow) {
									toastMessage = getString(R.string.error_geofencing_failed);
									return null;
								}
							}
						}
					}

					// From here on the survey is allowed and its arguments are assembled.
					result = new SurveyFragment();

					// POI_ID is omitted when no POI is selected.
					if (poiId != -1) {
						bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
					}
					bundle.putLong("id.co.fenrelio.strim.SURVEY_ID", surveyId);
					bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
					bundle.putString("id.co.fenrelio.strim.POI_TICKET", poiTicket);
					
					Bundle poiBundle = new Bundle();
					// The POI bundle is copied from whichever source was loaded at the top.
					// Master-data POIs get ROUTE_ID 0 and VISITED false.
					if(poiPlan.equalsIgnoreCase("N"))
					{
						
						poiBundle.putString("ADDRESS", masterRemote.getAddress());
						poiBundle.putString("ATTRIBUTE1", masterRemote.getAttribute1());
						poiBundle.putString("poi_type", masterRemote.getAttribute1());
						poiBundle.putString("CITY",masterRemote.getCity());
						poiBundle.putLong("ID", masterRemote.getId());
						poiBundle.putString("NAME", masterRemote.getName());
						poiBundle.putString("PROVINCE", masterRemote.getProvince());
						poiBundle.putLong("ROUTE_ID", 0l);
						poiBundle.putString("DISTRICY", masterRemote.getSubDistrict());
						poiBundle.putString("VILLAGE",masterRemote.getVillage());
						poiBundle.putBoolean("VISITED", false);
						poiBundle.putLong("TICKET_ID", ticketId);
						poiBundle.putString("PLAN_FLAG", poiPlan);
						
						// The location object is preferred; the lat/lon getters are the fallback.
						if (masterRemote.getLocation() != null) {
							poiBundle.putDouble("LATITUDE", masterRemote.getLocation().getLatitude());
							poiBundle.putDouble("LONGITUDE", masterRemote.getLocation().getLongitude());
						}
						else
						{
							poiBundle.putDouble("LATITUDE", masterRemote.getLat());
							poiBundle.putDouble("LONGITUDE", masterRemote.getLon());
						}
						
					}
					else
					{
						poiBundle.putString("ADDRESS", poiRemote.getAddress());
						poiBundle.putString("ATTRIBUTE1", poiRemote.getAttribute1());
						poiBundle.putString("poi_type", poiRemote.getAttribute1());
						poiBundle.putString("CITY", poiRemote.getCity());
						poiBundle.putLong("ID", poiRemote.getId());
						poiBundle.putString("NAME", poiRemote.getName());
						poiBundle.putString("PROVINCE",poiRemote.getProvince());
						poiBundle.putLong("ROUTE_ID", poiRemote.getRouteId());
						poiBundle.putString("DISTRICY", poiRemote.getSubDistrict());
						poiBundle.putString("VILLAGE", poiRemote.getVillage());
						poiBundle.putBoolean("VISITED", poiRemote.isVisited());
						poiBundle.putLong("TICKET_ID", ticketId);
						poiBundle.putString("PLAN_FLAG", poiPlan);
						
						// The same location preference applies to planned POIs.
						if (poiRemote.getLocation() != null) {
							poiBundle.putDouble("LATITUDE", poiRemote.getLocation().getLatitude());
							poiBundle.putDouble("LONGITUDE", poiRemote.getLocation().getLongitude());
						}
						else
						{
							poiBundle.putDouble("LATITUDE", poiRemote.getLat());
							poiBundle.putDouble("LONGITUDE", poiRemote.getLon());
						}
					}
									
					bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);
					
					//END POI Bundle
					
					//====================GET SPINNER DATA=====================//
					//Get Spinner Data
					ArrayList<SurveyFormItem> forms = db.getSurveyFormData(surveyId);
					
					// Only form types 2, 3 and 13 carry option lists.
					if (forms.size() > 0) {
						for (SurveyFormItem formItem : forms) {
							int type = formItem.getType();
							// form types that carry option lists
							if (type == 2 || type == 13 || type == 3) {
								Log.e("SurveyListFragment", "formItem.getOptionName() "+ formItem.getOptionName());
								
								// Options with a name are fetched from the web service, one
								// request per form item. Any failure aborts the whole load with a
								// null result.
								if (formItem.getOptionName() != null) {
									
									long agentId = AppMain.secPref.getLong("AGENT_ID", 0);
									String url = "http://mobile.fieldsurvey.example:8888/SolidSurveyRestServices/rest/option/list_new?name="+ formItem.getOptionName()+"&agentId="+agentId;
									
									try {
										String jsonData = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);
										Log.e("SurveyListFragment",formItem.getOptionName()+" result "+jsonData);
										JSONArray arr = new JSONArray(jsonData);
										int len = arr.length();
										
										if (len > 0) {
											ArrayList<OptionItem> opts = new ArrayList<OptionItem>();
											for (int i = 0; i < len; i++) {
												JSONObject obj = arr.getJSONObject(i);
												// SLA-typed items keep the server id of each option;
												// other items use 0.
												if(formItem.getSla_Type() == null) {
													opts.add(new OptionItem(obj.getString("val"), obj.getString("lbl"), 0l));
												} else {
													opts.add(new OptionItem(obj.getString("val"), obj.getString("lbl"), obj.getLong("id")));
												}
												
											}
											// Options are stored under the field name plus
											// "-_-options", for example a field "bank" becomes
											// "bank-_-options", and only when the list is
											// non-empty.
											bundle.putParcelableArrayList(formItem.getName() + "-_-options", opts);
										}
									} catch (Exception e) {
										Log.e("SurveyListFragment", e.getMessage(), e);
										return null;
									}
									
								} else if (type == 13) {
									
									// Type 13 without an option name lists the WSIDs stored
									// locally for this POI, using each WSID as both value and
									// label.
									ArrayList<Wsid> listWsid = db.getMasterWsid(poiId);
									ArrayList<OptionItem> opts = new ArrayList<OptionItem>();
									for (Wsid wsid : listWsid) {
										opts.add(new OptionItem(wsid.getWsid(), wsid.getWsid(), wsid.getMap_poi_id()));
									}
									bundle.putParcelableArrayList(formItem.getName() + "-_-options", opts);
								}
							}
						}
					}
					
					//====================END GET SPINNER DATA ======================//
					
					if (survey.getTableName().equals("poi") && poiId!=-1) {
						
						// For a "poi" survey, every detail key except poi_image is copied into the
						// arguments as a string. A failed fetch aborts the load.
						try {
							String url = "http://mobile.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id="+poiId;
							String jsonData = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);
							Log.e("SurveyListFragment", jsonData);
							JSONObject jObj = new JSONObject(jsonData);
							Iterator<?> jKey = jObj.keys();
							
							while (jKey.hasNext()) {
								String key = jKey.next().toString();
								if (key.equals("poi_image"))
									continue;
								
								bundle.putString(key, jObj.get(key).toString());
							}

						} catch (Exception e) {
							Log.e(TAGNAME, e.getMessage(), e);
							return null;
						}
						
					} 
					// Arguments are attached here only after every step has succeeded.
					result.setArguments(bundle);
				}
			} catch (Exception e) {
				// When the fragment already exists, it is still returned with whatever arguments
				// were collected; otherwise the result stays null.
				Log.e(TAGNAME, e.getMessage(), e);
				if (result != null) {
					result.setArguments(bundle);
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(getString(R.string.open_survey_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					SurveyLoaderTask.this.cancel(true);
				}
			});
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Fragment result) {

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// A specific reason from doInBackground is preferred over the generic loading error.
			if (result == null) {
				if (toastMessage != null) {
					Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.error_loading_survey, Toast.LENGTH_SHORT).show();
				}
			} else {
				((MainActivity) getActivity()).replaceContent(result);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches every POI for the agent with an empty name filter, fills poiList, and caches it
	 * through saveArray. It returns the cached JSON when at least one POI came back and null
	 * otherwise. On a JSON error poiList is left empty; on network, response-code or
	 * authentication errors it is set to null.
	 */
	public String getPoiAll() {
		try {
			
			long agentId = AppMain.secPref.getLong("AGENT_ID", 0);

			String url = "http://mobile.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name=" + "&agentId=" + agentId;

			String response = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);

			JSONArray jArray = new JSONArray(response);

			poiList = new ArrayList<PoIItem>();
			if (jArray.length() > 0) {
				Log.e("SEARCH RESULT", response);

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					Log.i("SEARCH RESULT " + i, json_data.toString());
					// id, route_id, poi_name, subdistrict, district and attributes1 are required;
					// a missing key throws JSONException.
					PoIItem poiItem = new PoIItem(json_data.getLong("id"), json_data.getLong("route_id"), json_data.getString("poi_name"),

					json_data.getString("subdistrict"), json_data.getString("district"), json_data.getString("attributes1"));

					// The remaining fields are optional and set only when present.
					if (json_data.has("village")) {
						poiItem.setVillage(json_data.getString("village"));
					}
					if (json_data.has("street")) {
						poiItem.setAddress(json_data.getString("street"));
					}
					if (json_data.has("province")) {
						poiItem.setProvince(json_data.getString("province"));
					}
					if (json_data.has("latitude") && json_data.has("longitude")) {
						Geoposition pos = new Geoposition(json_data.getDouble("latitude"), json_data.getDouble("longitude"));

						poiItem.setLocation(pos);
					}
					if (json_data.has("visited")) {
						int visited = json_data.getInt("visited");
						// Only the value 1 counts as visited.
						poiItem.setVisited(visited == 1);
					}
					poiList.add(poiItem);

				}

				return saveArray();

			}

		} catch (JSONException e) {
			Log.e(TAGNAME, "Error", e);
			poiList = new ArrayList<PoIItem>();
		} catch (ConnectException e) {
			Log.e("SEARCH ROUTE", "Error", e);
			poiList = null;
		} catch (IOException e) {
			Log.e("SEARCH ROUTE", "Error", e);
			poiList = null;
		} catch (ResponseCodeException e) {
			Log.e("SEARCH ROUTE", "Error", e);
			poiList = null;
		} catch (NotAuthenticatedException e) {
			Log.e("SEARCH ROUTE", "Error", e);
			poiList = null;
		}

		return null;
	}

	/**
	 * Serializes poiList into a JSON array and stores it under "poiList" in AppMain.secPref. It
	 * returns the string, or null if serialization fails, which includes a null poiList.
	 */
	public String saveArray() {

		String poiString = null;

		try {

			JSONArray jArray = new JSONArray();
			JSONObject jObj;
			JSONObject jObjLoc;
			for (PoIItem poi : poiList) {
				jObj = new JSONObject();
				jObj.put("id", poi.getId());
				jObj.put("routeId", poi.getRouteId());
				jObj.put("name", poi.getName());
				// Null text fields are written as empty strings, so every key is always present.
				jObj.put("address", poi.getAddress() == null ? "" : poi.getAddress());
				jObj.put("village", poi.getVillage() == null ? "" : poi.getVillage());
				jObj.put("subDistrict", poi.getSubDistrict() == null ? "" : poi.getSubDistrict());
				jObj.put("city", poi.getCity() == null ? "" : poi.getCity());
				jObj.put("province", poi.getProvince() == null ? "" : poi.getProvince());

				poi.getLocation();

				jObjLoc = new JSONObject();
				// A missing coordinate is written as the string "360", and coordinates appear both
				// nested under location and flat as lat/lon.
				jObjLoc.put("latitude", poi.getLat() == null ? "360" : poi.getLat());
				jObjLoc.put("longitude", poi.getLon() == null ? "360" : poi.getLon());

				jObj.put("location", jObjLoc);
				jObj.put("isVisited", poi.getIsVisited());
				jObj.put("attribute1", poi.getAttribute1() == null ? "" : poi.getAttribute1());
				jObj.put("poi_type", poi.getPoi_type() == null ? "" : poi.getPoi_type());
				jObj.put("routeStatus", poi.getRouteStatus());
				jObj.put("lat", poi.getLat() == null ? "360" : poi.getLat());
				jObj.put("lon", poi.getLon() == null ? "360" : poi.getLon());

				jArray.put(jObj);
			}

			poiString = jArray.toString();
			AppMain.secPref.put("poiList", poiString);

		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}

		return poiString;
	}

	@SuppressWarnings("unused")
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double earthRadius = 3958.75;
		double diffLat = Math.toRadians(lat2 - lat1);
		double diffLng = Math.toRadians(lon2 - lon1);
		double a = Math.sin(diffLat / 2) * Math.sin(diffLat / 2) + Math.sin(diffLng / 2) * Math.sin(diffLng / 2) * Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadius * c;
	}
	
	/**
	 * Shows an OK dialog linking to the location settings when GPS is off, and returns the
	 * tracking manager either way.
	 */
	private TrackingManager checkGpsEnable() {
		// check if GPS enabled
		TrackingManager tm = TrackingManager.getInstance(getActivity());
		if (tm != null) {
			try {
				if (!tm.isGPSEnabled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.error_gps_disabled);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTING_REQUEST_ID);
						}
					});
					builder.create();
					builder.show();
				}
			} catch (final Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
		return tm;
	}
	
	/**
	 * Provider state changes are ignored; only onLocationChanged acts.
	 */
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
	 * One-shot listener: it unregisters on the first update and stores that fix in
	 * latitude/longitude.
	 */
	@Override
	public void onLocationChanged(Location location) {

		locationManager.removeUpdates(this);
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	/**
	 * Picks the best enabled provider with default Criteria and uses its last known fix. With no
	 * fix, it requests updates every 100 ms with no minimum distance until onLocationChanged
	 * removes them.
	 */
	protected void getLocation() {
		if (isLocationEnabled(getActivity())) {
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			// Getting the name of the provider that meets the criteria

			criteria = new Criteria();

			bestProvider = locationManager.getBestProvider(criteria, true);

			// Getting last known location from the best provider

			Location location = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);

			if (location != null) {

				Log.e("TAG", "GPS is on");
				latitude = location.getLatitude();
				longitude = location.getLongitude();

			} else if (bestProvider != null) {

				locationManager.requestLocationUpdates(bestProvider, 100, 0, this);

			}

		}

	}
	
	/**
	 * Always returns true, so getLocation never skips on this check.
	 */
	public static boolean isLocationEnabled(Context context) {
		return true;
	}

}
