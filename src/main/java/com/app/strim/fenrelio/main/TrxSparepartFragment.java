/*
 * Lists the current agent's spare-part transactions from local storage, switching to an info text
 * when there are none, and offers menu actions to refresh or start a new transaction. getData
 * rebuilds the list when the view is created, on every resume and when a "RELOAD_TRX_SPAREPART"
 * broadcast arrives. That receiver is registered in onResume and unregistered in onPause, so the
 * two calls must stay paired. Two background tasks prepare navigation. SurveyLoaderTask validates
 * a survey and its POI, runs a geofence check, fetches option lists and POI detail over HTTP, and
 * builds a SurveyFragment. SearchLoaderTask searches POIs by name, stores them locally and opens a
 * SurveyListFragment. Errors reach the user through the shared toastMessage field or go to the
 * log.
 */
package com.app.strim.fenrelio.main;

import androidx.core.content.ContextCompat;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.TrxSparepartAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.TrxSparepart;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.net.apps.RestService;
import id.co.fenrelio.strim.net.apps.WebEngine;
import id.co.fenrelio.strim.util.apps.ConnectionUtil;
import com.app.strim.fenrelio.util.FGeofence;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrxSparepartFragment extends BaseFragment implements
		RestService.OnTaskCompleted, SystemParam {

	/**
	 * Taken from the container in onCreateView; the adapter and every toast use it, so nothing
	 * that needs it may run before the view is created.
	 */
	private Context context;
	private String TAGNAME = "SparepartFragment";
	private TrxSparepartAdapter listAdapter = null;
	private ArrayList<TrxSparepart> dataList = null;
	private TextView tvInfo;
	private ListView contentList;
	public ConnectionUtil conUtil;
	private StorageDB dao = null;
	/**
	 * Written in SurveyLoaderTask.doInBackground and read in its onPostExecute; null there means
	 * the generic loading error is shown instead.
	 */
	private String toastMessage;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// container must be non-null here, otherwise this throws before any view is inflated.
		context = container.getContext();
		dao = StorageDB.getInstance(getActivity());
		View rootView = inflater.inflate(R.layout.trxsparepart_list, container,
				false);
		tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
		contentList = (ListView) rootView.findViewById(R.id.contentList);
		setHasOptionsMenu(true);

		contentList.setVisibility(View.VISIBLE);
		tvInfo.setVisibility(View.GONE);
		// Resets this flag to 0 each time the list is shown; the create action sets it to 1 just
		// before opening AddSparepartActivity.
		AppMain.secPref.put("SCREEN_TRX_SPAREPART", 0);

		// Together with the getData call in onResume, the list is loaded twice when the fragment
		// first appears.
		getData();

		return rootView;
	}
	@Override
	public void onResume() {
		// Registered as not exported, so only broadcasts sent from inside the app reach it;
		// onPause unregisters it, and unregistering a receiver that is not registered throws.
		ContextCompat.registerReceiver(getActivity(), reload,
				new IntentFilter("RELOAD_TRX_SPAREPART"), ContextCompat.RECEIVER_NOT_EXPORTED);
		getData();
		super.onResume();

	}
	@Override
	public void onPause() {
		if (reload != null)
			getActivity().unregisterReceiver(reload);
		super.onPause();
	}

	/**
	 * Reloads the data, then swaps in a brand-new instance of this fragment, which inflates the
	 * view and queries storage again from scratch.
	 */
	BroadcastReceiver reload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				getData();
				((MainActivity) getActivity())
						.replaceContent(new TrxSparepartFragment());
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}

		}
	};

	/**
	 * Filters only by agent id, with 0 when none is stored. A null or empty result shows tvInfo
	 * instead of the list. Otherwise a new adapter is built on every call rather than refreshing
	 * the old one. Any exception is only logged, so the views keep their previous state.
	 */
	private void getData() {
		try {
			this.dataList = dao.getTrxSparePartList(null,
					AppMain.secPref.getLong("AGENT_ID", 0L));
			if (this.dataList == null || this.dataList.size() == 0) {
				contentList.setVisibility(View.GONE);
				tvInfo.setVisibility(View.VISIBLE);
			} else {
				contentList.setVisibility(View.VISIBLE);
				tvInfo.setVisibility(View.GONE);
				this.listAdapter = new TrxSparepartAdapter(this.context,
						this.dataList);
				contentList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				contentList.invalidateViews();
			}
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_trxsparepart, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Reloads from local storage only; no network request is made here.
		case R.id.action_refresh:
			try {
				getData();
				Toast.makeText(this.context, "Refresh", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
			return true;
		case R.id.menu_create_trx:
			AppMain.secPref.put("SCREEN_TRX_SPAREPART", 1);
			Intent mIntent = new Intent(getActivity(), AddSparepartActivity.class);
			startActivity(mIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Packs the POI into a nested bundle under the POI_BUNDLE key beside the ticket flags. poi
	 * must be non-null; a null poi throws inside the try, which is caught and logged, so no
	 * navigation happens.
	 */
	private void openSurveyListFragment(Long poiId, Long ticketId,
			MasterPoi poi, String poiTicketType) {
		SurveyListFragment fragment = new SurveyListFragment();
		try {

			Bundle bundle = new Bundle();
			bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
			bundle.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1",
					poi.getAttribute1());
			bundle.putString("id.co.fenrelio.strim.POI_PLAN", "N");
			bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");
			bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
			bundle.putString("id.co.fenrelio.strim.POI_TICKET_TYPE", poiTicketType);

			Bundle poiBundle = new Bundle();
			poiBundle.putString("ADDRESS", poi.getAddress());
			poiBundle.putString("ATTRIBUTE1", poi.getAttribute1());
			poiBundle.putString("CITY", poi.getCity());
			poiBundle.putLong("ID", poi.getId());
			poiBundle.putString("NAME", poi.getName());
			poiBundle.putString("PROVINCE", poi.getProvince());
			poiBundle.putString("DISTRICY", poi.getSubDistrict());
			poiBundle.putString("VILLAGE", poi.getVillage());
			poiBundle.putLong("TICKET_ID", ticketId);

			// LATITUDE and LONGITUDE are added only when the POI has a location, so the receiving
			// screen must treat them as optional.
			if (poi.getLocation() != null) {
				poiBundle.putDouble("LATITUDE", poi.getLocation().getLatitude());
				poiBundle.putDouble("LONGITUDE", poi.getLocation().getLongitude());
			}

			bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);
			fragment.setArguments(bundle);
			((MainActivity) getActivity()).replaceContent(fragment);
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}


	@Override
	public void onTaskCompleted(Object result) {

	}

	/**
	 * The ids come from the constructor; the execute() parameters are ignored. Returns the
	 * prepared fragment, or null with toastMessage set when a check fails.
	 */
	class SurveyLoaderTask extends AsyncTask<Long, String, Fragment> {
		private Long poiId = 0L;
		private Long surveyId = 0L;
		private Long ticketId = 0L;
		private ProgressDialog progressDialog;

		public SurveyLoaderTask(Long poiId, Long surveyId, Long ticketId) {
			this.poiId = poiId;
			this.surveyId = surveyId;
			this.ticketId = ticketId;
		}

		@Override
		protected Fragment doInBackground(Long... params) {
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			// Cleared first so a message left from an earlier run cannot show up for this one.
			toastMessage = null;
			Long agentId = AppMain.secPref.getLong("AGENT_ID", 0L);
			try {

				Survey survey = dao.getSurveyInfo(surveyId);
				MasterPoi masterPoi = dao.getMasterDataPoi(poiId);
				if (survey != null) {
					if (masterPoi != null) {
						// Check geo fancing
						boolean enableGeoFencing = AppMain.secPref.getBoolean(
								"enableGeoFancing", true);
						ActiveConfiguration activeConfig = ActiveConfiguration
								.getInstance();
						int distance = AppMain.secPref.getInt("maxGeofence",
								250);
						// The location check runs only when poiId is not -1, the survey's table is
						// not "poi" and the active configuration enables geofencing. The stored
						// enableGeoFancing flag, default true, then decides only whether the
						// distance comparison runs. The earlier checks for missing coordinates
						// still apply either way.
						if (poiId != -1L
								&& (!survey.getTableName().equals("poi") && activeConfig
										.isEnableGeofencing())) {
							Geoposition dest = new Geoposition(
									masterPoi.getLat(), masterPoi.getLon());

							TrackLog userLocation = TrackingManager.getInstance(
									getActivity()).getLastValidLocation(false);
							// 360 marks a POI without known coordinates
							if (dest.getLatitude() == 360
									|| dest.getLongitude() == 360
									|| userLocation == null) {
								// A POI with unknown coordinates takes priority: if both the POI
								// coordinates and the user location are missing, the POI error is
								// shown.
								if (dest.getLatitude() == 360
										|| dest.getLongitude() == 360) {
									toastMessage = getString(R.string.error_poi_location);
								} else {
									toastMessage = getString(R.string.error_no_user_location);
								}
								return null;
							}

							if (enableGeoFencing) {
								// Compares the POI and the last valid user position against
								// maxGeofence, which falls back to 250 when nothing is stored.
								boolean valid = FGeofence.validGeofence(dest
										.getLatitude(), dest.getLongitude(),
										userLocation.getLatitude(), userLocation
												.getLongitude(), distance);
								if (!valid) {
									toastMessage = getString(R.string.error_geofencing_failed);
									return null;
								}
							}
						}

					} else {
						toastMessage = getString(R.string.error_ticket_poi_not_found);
						return null;
					}
					// Created only after every check above has passed. From here on, an exception
					// caught by the outer handler still returns this fragment with whatever the
					// bundle holds so far.
					fragment = new SurveyFragment();

					// masterPoi is always non-null at this point, because the null case already
					// returned.
					if (masterPoi != null) {
						bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
					}

					bundle.putLong("id.co.fenrelio.strim.SURVEY_ID",
							surveyId);
					bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
					bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");

					Bundle poiBundle = new Bundle();
					poiBundle.putString("ATTRIBUTE1", masterPoi.getAttribute1());
					poiBundle.putString("poi_type", masterPoi.getAttribute1());
					poiBundle.putString("CITY", masterPoi.getCity());
					poiBundle.putLong("ID", masterPoi.getId());
					poiBundle.putString("NAME", masterPoi.getName());
					poiBundle.putString("PROVINCE", masterPoi.getProvince());
					poiBundle.putString("DISTRICY", masterPoi.getSubDistrict());
					poiBundle.putString("VILLAGE", masterPoi.getVillage());
					poiBundle.putLong("TICKET_ID", ticketId);
					poiBundle.putString("PLAN_FLAG", "Y");
					// A null address is stored as an empty string so the receiver always gets a
					// value.
					poiBundle.putString("ADDRESS",
							masterPoi.getAddress() == null ? "" : masterPoi
									.getAddress());

					// Prefers the Geoposition object and falls back to the raw getLat/getLon
					// values, which may be the 360 marker when coordinates are unknown.
					if (masterPoi.getLocation() != null) {
						poiBundle.putDouble("LATITUDE", masterPoi.getLocation()
								.getLatitude());
						poiBundle.putDouble("LONGITUDE", masterPoi.getLocation()
								.getLongitude());
					} else {
						poiBundle.putDouble("LATITUDE", masterPoi.getLat());
						poiBundle.putDouble("LONGITUDE", masterPoi.getLon());
					}

					bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);

					ArrayList<SurveyFormItem> quizlist = dao
							.getSurveyFormData(surveyId);

					// Only option-type items are processed. Each one with an option name costs one
					// HTTP request, and the results go into the bundle under "<item
					// name>-_-options".
					if (quizlist.size() > 0) {
						for (SurveyFormItem formItem : quizlist) {
							// combo box, WSID and radio button items carry option lists
							if (formItem.getType() == SurveyFormItem.TYPE_COMBOBOX
									|| formItem.getType() == SurveyFormItem.TYPE_WSID
									|| formItem.getType() == SurveyFormItem.TYPE_RADIOBUTTON) {
								if (formItem.getOptionName() != null) {
									try {
										String rs = WebEngine
												.readResponse(WebEngine
														.openHttpGetConnection(
																"http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/option/list_new?name="
																		+ formItem
																				.getOptionName()
																		+ "&agentId="
																		+ agentId, null,
																true).is);

										JSONArray jarray = new JSONArray(rs);
										int len = jarray.length();
										if (len > 0) {
											ArrayList<OptionItem> options = new ArrayList<OptionItem>();
											Log.e(TAGNAME, "formItem.getSlaType() "
													+ formItem.getSla_Type());
											for (int i = 0; i < len; i++) {
												JSONObject obj = jarray
														.getJSONObject(i);
												// Items without an SLA type get 0L as the option id.
												// Items with one take the id from the JSON "id"
												// field, which must then be present or the whole
												// task fails.
												if (formItem.getSla_Type() == null) {
													options.add(new OptionItem(obj
															.getString("val"), obj
															.getString("lbl"),
															0L));
												} else {
													formItem.setSla_Type(formItem
															.getSla_Type());

													options.add(new OptionItem(obj
															.getString("val"), obj
															.getString("lbl"), obj
															.getLong("id")));
												}
											}
											bundle.putParcelableArrayList(
													formItem.getName()
															+ "-_-options", options);
										}
									} catch (Exception e) {
										Log.e(TAGNAME, e.getMessage(), e);
										return null;
									}
								} else {
									// A WSID item without an option name is filled from the
									// locally stored WSIDs of this POI. The WSID string serves as
									// both value and label, and the POI mapping id serves as the
									// option id.
									if (formItem.getType() == SurveyFormItem.TYPE_WSID) {
										ArrayList<OptionItem> options = new ArrayList<OptionItem>();
										ArrayList<Wsid> wsidList = dao
												.getMasterWsid(poiId);
										for (Wsid wsid : wsidList) {
											options.add(new OptionItem(wsid
													.getWsid(), wsid.getWsid(),
													wsid.getMap_poi_id()));
										}
										bundle.putParcelableArrayList(
												formItem.getName()
														+ "-_-options",
												options);

									}
								}
							}
						}
					}

					// For "poi" surveys, every field of the server's POI detail is copied into the
					// bundle as a string under its own key. poi_image is skipped.
					if (survey.getTableName().equals("poi")) {
						if (poiId != -1) {
							try {
								String rs = WebEngine
										.readResponse(WebEngine
												.openHttpGetConnection(
														"http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id="
																+ poiId, null, true).is);
								Log.e(TAGNAME, rs);
								JSONObject poiDetail = new JSONObject(rs);

								Iterator<?> keys = poiDetail.keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									if (key.equals("poi_image"))
										continue;
									String s = poiDetail.get(key).toString();
									bundle.putString(key, s);
								}

							} catch (Exception e) {
								Log.e(TAGNAME, e.getMessage(), e);
								return null;
							}
						}
					}

				} else {
					// An unknown survey returns null without a message, so the generic loading
					// error toast appears.
					return null;
				}
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}

			if (fragment != null)
				fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		protected void onPostExecute(Fragment result) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// A null result shows toastMessage when a check set one, otherwise a generic error; a
			// non-null result replaces the screen with the survey.
			if (result == null) {
				if (toastMessage != null)
					Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(context, R.string.error_loading_survey,
							Toast.LENGTH_SHORT).show();
			} else {
				((MainActivity) getActivity()).replaceContent(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
			// onPostExecute, so no navigation happens.
			progressDialog = new ProgressDialog(getActivity());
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

	}

	/**
	 * props[0] is the search name. doInBackground returns a non-null string even after an error,
	 * so onPostExecute always tries to open the list.
	 */
	private class SearchLoaderTask extends AsyncTask<String, Integer, String> {
		private Long poiId;
		private Long ticketId;
		private MasterPoi poi = null;
		private String poiTicketType = null;

		public SearchLoaderTask(Long poiId, Long ticketId, String poiTicketType) {
			this.poiId = poiId;
			this.ticketId = ticketId;
			this.poiTicketType = poiTicketType;
		}

		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... props) {
			try {
				// props[0] is the POI name to search for
				Long agentId = AppMain.secPref.getLong("AGENT_ID", 0L);
				// The name is appended raw to the query. For example, "ABC" with agent 7 becomes
				// "ABC&agentId=7".
				String query = props[0] + "&agentId=" + agentId;

				// The special value "STRIM" sends an empty name, so only the agent id filters the
				// search.
				if (props[0].equals("STRIM")) {
					query = "&agentId=" + agentId;
				}

				String rs = WebEngine.readResponse(WebEngine.openHttpGetConnection(
						"http://api.fieldsurvey.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="
								+ query, null, true).is);
				JSONArray jarray = new JSONArray(rs);
				if (jarray.length() > 0) {
					Log.e("SEARCH RESULT", rs);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);

						Log.i("SEARCH RESULT " + i, object.toString());

						// id, poi_name, subdistrict, district and attributes1 are required fields;
						// a missing one throws, and the remaining results are not stored.
						MasterPoi poi = new MasterPoi(object.getLong("id"),
								object.getString("poi_name"),
								object.getString("subdistrict"),
								object.getString("district"),
								object.getString("attributes1"));
						if (object.has("village"))
							poi.setVillage(object.getString("village"));

						if (object.has("street"))
							poi.setAddress(object.getString("street"));

						if (object.has("province"))
							poi.setProvince(object.getString("province"));

						// A location is set only when both coordinates are present.
						if (object.has("latitude")
								&& object.has("longitude")) {
							poi.setLocation(new Geoposition(object
									.getDouble("latitude"), object
									.getDouble("longitude")));
						}
						// Each result is saved locally, so the getMasterDataPoi lookup in
						// onPostExecute can find the POI.
						dao.addMasterPoI(poi);
					}

				}

			} catch (Exception e) {
				Log.e(TAGNAME, "Error", e);
			}
			return "Data completed";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (result != null) {
					// Reads the POI back from local storage rather than from the search result. If
					// it is absent, openSurveyListFragment receives null, and its catch logs the
					// error.
					poi = dao.getMasterDataPoi(poiId);

					openSurveyListFragment(poiId, ticketId, poi, poiTicketType);
				}
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Sedang menggambil data Transaksi");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					SearchLoaderTask.this.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
	}
	
	
	
}
